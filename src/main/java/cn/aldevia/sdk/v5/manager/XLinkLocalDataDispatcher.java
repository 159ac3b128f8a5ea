/*
 * Forwards data points received over the local network to XLinkDataPointManager for the given
 * device, through an enum singleton.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;

import java.util.List;

/**
 * 局域网设备数据更新的分发中心.
 */
public enum XLinkLocalDataDispatcher {
    INSTANCE;

    private static final String TAG = "XLinkLocalDataDispatcher";

    public static XLinkLocalDataDispatcher getInstance() {
        return INSTANCE;
    }

    public void handleSyncFromLocal(XDevice xDevice, List<XLinkDataPoint> xLinkDataPoints) {
        // Null devices and empty lists are dropped; the list itself must not be null.
        if (xDevice != null && xLinkDataPoints.size() != 0) {
            XLinkDataPointManager.getInstance().updateDataPoints(xDevice, -1, xLinkDataPoints);
        }
    }

}
