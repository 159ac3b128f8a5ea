/*
 * Single callback delivering updated data points for a device type given as a non-null string,
 * unlike the int type in CloudDataListener, and an optional device id.
 */
package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataPointUpdateCallback {

    /**
     * 点更新
     */
    void onDataPointsUpdated(@NotNull String deviceType, @Nullable String deviceId, Collection<XLinkCoreDataPoint> dataPoints);
}
