/*
 * An action carrying a device mac, a device pid and the list of data points meant for that device.
 * Like the other action types it can take over another instance of the same class through update
 * and produce a copy through clone, which clones each non-null data point.
 */
package cn.aldevia.sdk.core.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class XLinkTriggerDataPointAction implements XLinkTriggerAction {

    //设备mac
    private String mDeviceMac;

    //设备pid
    private String mDevicePid;

    //数据点数据
    private List<XLinkCoreDataPoint> mDataPoints;

    /**
     * Stores the list reference as given; it may be null.
     */
    public XLinkTriggerDataPointAction(String deviceMac, String devicePid, List<XLinkCoreDataPoint> dataPoints) {
        mDeviceMac = deviceMac;
        mDevicePid = devicePid;
        mDataPoints = dataPoints;
    }

    public XLinkTriggerDataPointAction setDeviceMac(String deviceMac) {
        this.mDeviceMac = deviceMac;
        return this;
    }

    public XLinkTriggerDataPointAction setDevicePid(String devicePid) {
        this.mDevicePid = devicePid;
        return this;
    }

    public XLinkTriggerDataPointAction setDataPoints(List<XLinkCoreDataPoint> dataPoints) {
        this.mDataPoints = dataPoints;
        return this;
    }

    public String getDevicePid() {
        return mDevicePid;
    }

    public List<XLinkCoreDataPoint> getDataPoints() {
        return mDataPoints;
    }

    public String getDeviceMac() {
        return mDeviceMac;
    }


    /**
     * Returns false unless action is an XLinkTriggerDataPointAction, null included; otherwise
     * overwrites all three fields, sharing the data point list with action when autoClone is
     * false.
     */
    @Override
    public boolean update(XLinkTriggerAction action, boolean autoClone) {
        if (XLinkTriggerDataPointAction.class.isInstance(action)) {
            XLinkTriggerDataPointAction _oldAction = this;
            XLinkTriggerDataPointAction _newAction = (XLinkTriggerDataPointAction) action;
            _newAction = autoClone ? _newAction.clone() : _newAction;
            _oldAction.mDeviceMac = _newAction.mDeviceMac;
            _oldAction.mDevicePid = _newAction.mDevicePid;
            _oldAction.mDataPoints = _newAction.mDataPoints;
            return true;
        }
        return false;
    }

    @Override
    public @NotNull XLinkTriggerDataPointAction clone() {
        // The copy starts with a null list, so a null or empty source list stays null rather than
        // empty; null data points are skipped, so a list of one data point and one null clones to
        // a single entry.
        XLinkTriggerDataPointAction xLinkTriggerAction = new XLinkTriggerDataPointAction(mDeviceMac,mDevicePid,null);
        if (mDataPoints != null && mDataPoints.size() > 0) {
            List<XLinkCoreDataPoint> dataPoints = new ArrayList<>(mDataPoints.size());
            for (XLinkCoreDataPoint dp : mDataPoints) {
                if (dp != null) {
                    dataPoints.add(dp.clone());
                }
            }
            xLinkTriggerAction.mDataPoints = dataPoints;
        }
        return xLinkTriggerAction;
    }

    @Override
    public String toString() {
        return "{" +
                "deviceMac:" + mDeviceMac +
                ",devicePid:" + mDevicePid +
                ",dps:" + (mDataPoints != null ? Arrays.toString(mDataPoints.toArray()) : "null") +
                "}";
    }

    @Override
    public int getActionType() {
        return ACTION_TYPE_DATAPOINT;
    }
}
