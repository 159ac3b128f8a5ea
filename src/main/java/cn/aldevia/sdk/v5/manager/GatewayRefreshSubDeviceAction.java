/*
 * Fetches the sub-device list of one gateway, named by tag, and then tries a local connection to
 * each listed sub-device that the device manager already holds. At most one fetch task runs at a
 * time, kept in mRefreshSubDeviceTask. The task is cleared when it completes, errors or is
 * stopped, and each finished attempt is reported to the listener with its success flag. Errors
 * outside a fixed set of codes start the fetch again at once. A gateway that is no longer
 * registered cancels any running task instead of starting one.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.module.connection.XLinkGatewayGetSubDeviceListTask;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * refresh subDevices ,the responsibilities of the class are:
 * 1, start a task to refresh subDevs
 * 2, cancel refresh action
 */
public class GatewayRefreshSubDeviceAction  {
    private static final String TAG = "GatewayRefreshSubDeviceAction";
    private String mGatewayTag;
    private Task mRefreshSubDeviceTask;
    private RefreshSubDeviceResultListener mRefreshListener;

    public GatewayRefreshSubDeviceAction(@NotNull String gatewayTag,
                                         @NotNull RefreshSubDeviceResultListener listener) {
        mGatewayTag = gatewayTag;
        mRefreshListener = listener;
    }

    /**
     * start refresh subDevice after gateway online
     */
    public void startRefreshSubDevices() {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(mGatewayTag);
        if (innerDevice != null) {
            // Returns without a new task while one is in flight or while the gateway is not
            // connected, so repeated calls never stack requests.
            if (mRefreshSubDeviceTask != null || !innerDevice.isConnected()) {
                return;
            }
            XLog.d(TAG, "start refresh subDevices for gateway:" + mGatewayTag);
            mRefreshSubDeviceTask = XLinkGatewayGetSubDeviceListTask.newBuilder().setXDevice(innerDevice)
                    .setListener(new TaskListenerAdapter<List<XLinkCoreDevice>>() {
                        @Override
                        public void onComplete(Task<List<XLinkCoreDevice>> task, List<XLinkCoreDevice> result) {
                            XLog.d(TAG,"refresh subDevices for gateway success:" + mGatewayTag);
                            // The field is cleared before the listener is told, so that a later
                            // startRefreshSubDevices call is not blocked by the guard above.
                            mRefreshSubDeviceTask = null;
                            mRefreshListener.onRefreshResult(true, mGatewayTag);



                            // 处理子设备并尝试本地连接
                            for (XLinkCoreDevice cd : result) {
                                //connect found devices
                                XLinkCoreDeviceManager.getInstance().cancelNewDeviceConnected(cd.getMacAddress(),cd.getProductId());
                                XLinkDeviceManager.getInstance().unregisterTempRequestConnectDevice(cd.getDeviceTag());
                                // Only sub-devices the manager already holds are merged with the
                                // reported data and connected locally. Other entries in the result
                                // go no further than the two unregister calls above.
                                XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(cd.getDeviceTag());
                                if (innerDevice != null) {
                                    innerDevice.mergeWithCoreDevice(cd);
                                    XLinkDeviceManager.getInstance().connectDeviceLocal(cd.getDeviceTag());

                                }
                            }
                        }

                        @Override
                        public void onError(Task<List<XLinkCoreDevice>> task, Throwable e) {
                            mRefreshSubDeviceTask = null;
                            mRefreshListener.onRefreshResult(false, mGatewayTag);
                            // The listed codes end the attempt after logging. Any other code calls
                            // startRefreshSubDevices right away. That call passes the guard
                            // because the field was cleared above, and it returns without a task
                            // if the gateway has since disconnected or been removed.
                            switch (XLinkErrorCodeHelper.getErrorCodeFromException(e)) {
                                // errors that are not retried
                                case 400201:
                                case 400202:
                                case 400203:
                                case 400204:
                                case 400207:
                                case 400208:
                                    XLog.d(TAG,"refresh subDevices for gateway fail but unable to retry:" + mGatewayTag + " with error:" + e);
                                    return;
                                default:
                                    XLog.d(TAG,"refresh subDevices for gateway fail and retry:" + mGatewayTag);
                                    startRefreshSubDevices();
                            }
                        }
                    })
                    .build();
            // The field is set before the task starts, and the task's listener clears it again.
            XLinkSDK.startTask(mRefreshSubDeviceTask);

        } else {
            // An unregistered gateway has nothing to refresh, so any running task is cancelled.
            stopRefreshSubDevices();
        }
    }

    /**
     * stop refresh subDevice after gateway offline
     */
    public void stopRefreshSubDevices() {
        // cancel is called only on a live task, and the field is cleared either way so the next
        // start is not blocked.
        if (mRefreshSubDeviceTask != null) {
            mRefreshSubDeviceTask.cancel();
        }
        mRefreshSubDeviceTask = null;
    }


}
