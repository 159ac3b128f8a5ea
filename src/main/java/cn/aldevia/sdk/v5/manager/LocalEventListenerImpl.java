/*
 * Receives data point updates from the core layer, finds the matching inner device by MAC address,
 * and passes the converted points to the local data dispatcher.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.java.mqtt.DataPointUpdateCallback;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.v5.internal.codec.ProtocolCodec;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalEventListenerImpl implements DataPointUpdateCallback {

    private static final String logTag = "LocalEventListenerImpl";

    @Override
    public void onDataPointsUpdated(@NotNull String uniqueDeviceId, @Nullable String macAddress, Collection<XLinkCoreDataPoint> dps) {
        XLinkInnerDevice xLinkInnerDevice = XLinkDeviceManager.getInstance().getInnerDevice(macAddress);
        // Updates for unknown devices, or for devices without a local connection, are dropped
        // without logging.
        if (xLinkInnerDevice != null && xLinkInnerDevice.isLocalConnected()) {
            XLog.d(logTag, "device local dps update:" + macAddress);

            // Core data points are converted to SDK XLinkDataPoint objects before dispatch.
            List<XLinkDataPoint> XLinkDataPoints = ProtocolCodec.toDataPoints(dps);
            XLinkLocalDataDispatcher.getInstance().handleSyncFromLocal(xLinkInnerDevice.getDeviceHolder(), XLinkDataPoints);
        }
    }
}
