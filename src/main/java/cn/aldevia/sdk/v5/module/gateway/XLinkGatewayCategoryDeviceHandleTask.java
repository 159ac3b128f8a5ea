/*
 * Changes which devices belong to a gateway category, or reads that membership back, over the
 * local link or the cloud. The XLinkSendPolicyTask base chooses the path by calling doLocal or
 * doCloud, and both go through dispatchAction to build one add, remove or list sub-task. The
 * sub-task's listener updates the category's MAC-to-product-id map in place, then returns that
 * same category object as this task's result. A sub-task error is passed to setError unchanged,
 * and onStart checks the parameters before any of this runs.
 */
package cn.aldevia.sdk.v5.module.gateway;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudCategoryAddDeviceTask;
import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudCategoryGetDeviceListTask;
import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudCategoryRemoveDeviceTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalCategoryAddDeviceTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalCategoryGetDeviceListTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalCategoryRemoveDeviceTask;
import cn.aldevia.sdk.core.java.model.gateway.CategoryDeviceInfo;
import cn.aldevia.sdk.core.model.XLinkCategory;
import cn.aldevia.sdk.core.model.XLinkCategoryDeviceInfo;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.XLinkSendPolicyTask;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class XLinkGatewayCategoryDeviceHandleTask extends XLinkSendPolicyTask<XLinkCategory> {
    private static final String TAG = "XLinkGatewayCategoryDeviceHandleTask";

    /**
     * Serves as both input and output: its id names the category on the gateway, and its device
     * map is edited and then returned as the result.
     */
    private XLinkCategory mCategory;
    /**
     * Used only by ADD and REMOVE, both in the request and when updating the map afterwards;
     * SYNC_LIST ignores it.
     */
    private List<XDevice> mTargetDevices;
    private HandleDeviceCategoryAction mAction;

    public XLinkGatewayCategoryDeviceHandleTask(Builder builder) {
        super(builder);
        mCategory = builder.mCategory;
        mTargetDevices = builder.mTargetDevices;
        mAction = builder.mAction;
    }

    @Override
    public void onStart(Task<XLinkCategory> task) {
        super.onStart(task);
        // Target devices are required only when the action is not SYNC_LIST, because a sync needs
        // just the category id. This check runs first, so an ADD with neither targets nor category
        // reports 400405, not 400602.
        if (mAction != HandleDeviceCategoryAction.SYNC_LIST && mTargetDevices == null) {
            setError(new XLinkCoreException("target device is null", 400405));
            return;
        }
        if (mCategory == null) {
            setError(new XLinkCoreException("param category is null", 400602));
            return;
        }

    }

    @Override
    protected Task doLocal(@NotNull XLinkCoreDevice device) {
        return dispatchAction(device, mAction, true);
    }

    @Override
    protected Task doCloud(@NotNull XLinkCoreDevice device) {
        return dispatchAction(device, mAction, false);
    }

    private Task dispatchAction(XLinkCoreDevice device, @NotNull HandleDeviceCategoryAction action, boolean isFromLocal) {
        XLog.d(TAG, action + "device into category=" + mCategory.getName() + " from gateway = " + device.getDeviceTag());
        // Any action value not listed below falls to default, which builds no sub-task and returns
        // null.
        switch (action) {
            case ADD:
                return doAdd(isFromLocal);
            case REMOVE:
                return doRemove(isFromLocal);
            case SYNC_LIST:
                return doSyncList(isFromLocal);
            default:
                return null;
        }
    }

    /**
     * Chooses between the local and cloud builders and fills both the same way: the gateway from
     * getDevice() (the device argument is only used for logging), the category id, the target
     * list, and a listener tagged ADD.
     */
    private Task doAdd(boolean isFromLocal) {
        return (isFromLocal ?
                XLinkGatewayLocalCategoryAddDeviceTask.newBuilder()
                .setCoreDevice(getDevice())
                .setCategoryId(mCategory.getCategoryId())
                .setTargetDevices(mTargetDevices).setListener(new CategoryDeviceModifyTaskListener(HandleDeviceCategoryAction.ADD)) :
                XLinkGatewayCloudCategoryAddDeviceTask.newBuilder()
                .setCoreDevice(getDevice())
                .setCategoryId(mCategory.getCategoryId())
                .setTargetDevices(mTargetDevices).setListener(new CategoryDeviceModifyTaskListener(HandleDeviceCategoryAction.ADD))
        ).build();
    }

    private Task doRemove(boolean isFromLocal) {
        return (isFromLocal ?
                XLinkGatewayLocalCategoryRemoveDeviceTask.newBuilder()
                .setCoreDevice(getDevice())
                .setCategoryId(mCategory.getCategoryId())
                .setTargetDevices(mTargetDevices).setListener(new CategoryDeviceModifyTaskListener(HandleDeviceCategoryAction.REMOVE)) :
                XLinkGatewayCloudCategoryRemoveDeviceTask.newBuilder()
                .setCoreDevice(getDevice())
                .setCategoryId(mCategory.getCategoryId())
                .setTargetDevices(mTargetDevices).setListener(new CategoryDeviceModifyTaskListener(HandleDeviceCategoryAction.REMOVE))
        ).build();
    }

    /**
     * Sends only the category id, and uses a listener that expects a list of CategoryDeviceInfo
     * rather than the Integer that add and remove return.
     */
    private Task doSyncList(boolean isFromLocal) {
        return (isFromLocal ?
                XLinkGatewayLocalCategoryGetDeviceListTask.newBuilder()
                .setCoreDevice(getDevice())
                .setCategoryId(mCategory.getCategoryId()).setListener(new CategoryDeviceSyncListener()) :
                XLinkGatewayCloudCategoryGetDeviceListTask.newBuilder()
                .setCoreDevice(getDevice())
                .setCategoryId(mCategory.getCategoryId()).setListener(new CategoryDeviceSyncListener())
        ).build();
    }

    /**
     * Adds new entries to the category's map after a successful add. checkIfDeviceMapExist is
     * called with true before any write, whereas the remove handler passes false and uses the
     * result only as a guard.
     */
    private void handleAddDeviceResult(Integer integer) {
        mCategory.checkIfDeviceMapExist(true);
        for (XDevice device : mTargetDevices) {
            String macAddress = device.getMacAddress();
            // A MAC that is already mapped keeps its product id. Example: map {A→p1} with targets
            // A(p2), B(p3) becomes {A→p1, B→p3}.
            if (!mCategory.getDeviceMacPidMap().containsKey(macAddress)) {
                mCategory.getDeviceMacPidMap().put(macAddress, device.getProductId());
            }
        }
    }

    private void handleRemoveDeviceResult(Integer integer) {
        // If the check reports no map, there is nothing to remove and the loop is skipped.
        // Removing a MAC that is not in the map has no effect.
        if (mCategory.checkIfDeviceMapExist(false)) {
            for (XDevice device : mTargetDevices) {
                mCategory.getDeviceMacPidMap().remove(device.getMacAddress());
            }
        }
    }

    /**
     * The map is rebuilt from the gateway's list, so entries it no longer lists are dropped. An
     * empty list empties the map.
     */
    private void handleSyncDeviceListResult(List<XLinkCategoryDeviceInfo> list) {
        mCategory.checkIfDeviceMapExist(true);
        mCategory.getDeviceMacPidMap().clear();
        for (XLinkCategoryDeviceInfo deviceInfo : list) {
            // The key is the hex string of the raw MAC bytes the gateway reported.
            String macAddress = ByteUtil.bytesToHex(deviceInfo.mac);
            // Since the map was just cleared, this only matters for a MAC listed twice, and then
            // the first entry's pid is kept.
            if (!mCategory.getDeviceMacPidMap().containsKey(macAddress)) {
                mCategory.getDeviceMacPidMap().put(macAddress, deviceInfo.pid);
            }
        }
    }

    /**
     * Converts each core-model entry one by one and keeps the gateway's order; an empty input
     * gives an empty list.
     */
    private List<XLinkCategoryDeviceInfo> parseCategoryDeviceInfo(List<CategoryDeviceInfo> list) {
        List<XLinkCategoryDeviceInfo> xLinkCategoryDeviceInfos = new ArrayList<>();
        for (CategoryDeviceInfo xCategoryDeviceInfo : list) {
            xLinkCategoryDeviceInfos.add(XLinkCategoryDeviceInfo.fromCategoryDeviceInfo(xCategoryDeviceInfo));
        }
        return xLinkCategoryDeviceInfos;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Only stores values; build() passes the builder to the constructor, which copies them. The
     * checks happen later, in onStart.
     */
    public static final class Builder extends XLinkSendPolicyTask.Builder<XLinkGatewayCategoryDeviceHandleTask, Builder, XLinkCategory> {

        private List<XDevice> mTargetDevices;
        private HandleDeviceCategoryAction mAction;
        private XLinkCategory mCategory;

        private Builder() {
        }

        public Builder setTargetDevices(List<XDevice> targetDevice) {
            mTargetDevices = targetDevice;
            return this;
        }

        public Builder setAction(HandleDeviceCategoryAction action) {
            mAction = action;
            return this;
        }

        public Builder setCategory(XLinkCategory category) {
            mCategory = category;
            return this;
        }

        @Override
        public XLinkGatewayCategoryDeviceHandleTask build() {
            return new XLinkGatewayCategoryDeviceHandleTask(this);
        }
    }

    @Override
    public String getTaskName() {
        return TAG;
    }

    /**
     * Serves both add and remove. Its own mAction tells the callbacks which handler to run; only
     * ADD and REMOVE are handled.
     */
    private class CategoryDeviceModifyTaskListener extends TaskListenerAdapter<Integer> {
        private HandleDeviceCategoryAction mAction;

        public CategoryDeviceModifyTaskListener(@NotNull HandleDeviceCategoryAction action) {
            mAction = action;
        }

        @Override
        public void onError(Task<Integer> task, Throwable e) {
            switch (mAction) {
                case ADD:
                    XLog.d(TAG, "add device fail:" + e);
                    setError(e);
                    break;
                case REMOVE:
                    XLog.d(TAG, "remove device fail:" + e);
                    setError(e);
                    break;
            }
        }

        @Override
        public void onComplete(Task<Integer> task, Integer integer) {
            // The map is updated before setResult, so whoever gets the category already sees the
            // membership change.
            switch (mAction) {
                case ADD:
                    XLog.d(TAG, "add device success");
                    handleAddDeviceResult(integer);
                    setResult(mCategory);
                    break;
                case REMOVE:
                    XLog.d(TAG, "remove device success");
                    handleRemoveDeviceResult(integer);
                    setResult(mCategory);
                    break;
            }
        }
    }

    /**
     * Handles the list sub-task. On success the category's device map is rebuilt from the
     * gateway's list and the same category is returned.
     */
    private class CategoryDeviceSyncListener extends TaskListenerAdapter<List<CategoryDeviceInfo>> {

        @Override
        public void onError(Task<List<CategoryDeviceInfo>> task, Throwable e) {
            XLog.d(TAG, "sync device list fail:" + e);
            setError(e);
        }

        @Override
        public void onComplete(Task<List<CategoryDeviceInfo>> task, List<CategoryDeviceInfo> categoryDeviceInfos) {
            XLog.d(TAG, "sync device list success:" + categoryDeviceInfos.size());
            // Converts to the XLinkCategoryDeviceInfo form first, because the map rebuild reads
            // its mac bytes and pid.
            List<XLinkCategoryDeviceInfo> xLinkCategoryDeviceInfos = parseCategoryDeviceInfo(categoryDeviceInfos);
            handleSyncDeviceListResult(xLinkCategoryDeviceInfos);
            setResult(mCategory);
        }
    }
}
