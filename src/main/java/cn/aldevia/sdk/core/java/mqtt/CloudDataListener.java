/*
 * Listener for cloud-related data: system events, event notifications and batches of data points
 * keyed by an int device type and a device id that may be null.
 */
package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreEventNotify;
import cn.aldevia.sdk.core.model.XLinkCoreSysEvent;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface CloudDataListener {

    void onSysEvent(XLinkCoreSysEvent event);

    void onEventNotify(XLinkCoreEventNotify eventNotify);

    /**
     * 上云的消息
     */
    void onDataPointUpdateCloud(int deviceType, @Nullable String deviceId, List<XLinkCoreDataPoint> dataPoints);
}
