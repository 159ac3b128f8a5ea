/*
 * Removes a device from the user's subscriptions. execute validates the device and user id, may
 * first delete the device's stored pairing info, then hands over to the inherited execute, for
 * which provideApiCall builds the unsubscribe request. When the unsubscribe result arrives, the
 * device is also removed from the SDK device manager. onRetry adds its own rules on top of the
 * parent's: code 4001034 completes the task with a null result, and the validation codes 400405
 * and 400406 are never retried.
 */
package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.http.HttpRunnable;
import cn.aldevia.sdk.common.http.SimpleHttpCallback;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.manager.XLinkHttpProxy;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

/**
 * 删除设备订阅任务
 */
public class XLinkRemoveDeviceTask extends XLinkAuthorizedHttpTask<String> {

    private static final String TAG = "XLinkRemoveDeviceTask";

    private int userId;
    private XDevice device;

    protected XLinkRemoveDeviceTask(Builder builder) {
        super(builder);
        this.device = builder.device;
        this.userId = builder.userId;
    }

    @Override
    public void execute() throws Exception {
        // The first failing check sets its code and stops; 400602 and 400601 are also in the base
        // class's no-retry list.
        if (null == device) {
            setError(new XLinkCoreException("xDevice is null", 400405));
            return;
        }

        if (StringUtil.isEmpty(device.getProductId())) {
            setError(new XLinkCoreException("productId is empty", 400602));
            return;
        }

        if (device.getDeviceId() == 0) {
            setError(new XLinkCoreException("invalid device id", 400406));
            return;
        }

        if (!resolveUserId()) {
            setError(new XLinkCoreException("invalid userId:" + userId, 400601));
            return;
        }
        removePairingInfoThenUnsubscribe();
    }

    private void removePairingInfoThenUnsubscribe() throws Exception {
        XLog.d(TAG, "removing device pairing info: " + device.getMacAddress());
        // Pairing info is deleted only when a valid pairing session exists for the MAC. The
        // unsubscribe starts only after that delete succeeds, and a failed delete fails the task
        // without unsubscribing.
        if (DeviceHelper.isPairingSessionValid(device.getMacAddress())) {
            XLinkUserManager.getInstance().removeDeviceSubscribedInfo(XLinkUserManager.checkUserId(-1), device.getDeviceId(), device, new SimpleHttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    try {
                        XLog.d(TAG, "device pairing info success, now unsubscribe device: " + device.getMacAddress());
                        // The qualified super call makes the anonymous callback reach the parent's
                        // execute rather than this class's, which would run the validation and
                        // pairing removal again.
                        XLinkRemoveDeviceTask.super.execute();
                    } catch (Exception e) {
                        setError(e);
                    }
                }

                @Override
                public void onError(int errorCode, Throwable error) {
                    setError(error);
                }
            });
        } else {
            super.execute();
        }
    }

    private boolean resolveUserId() {
        // A non-positive builder id falls back to the logged-in uid; for example 0 with a current
        // uid of 1234 becomes 1234, while a current uid of 0 makes this return false.
        if (userId <= 0) {
            userId = XLinkUserManager.getInstance().getUid();
        }
        return userId > 0;
    }

    @Override
    protected HttpRunnable<String> provideApiCall() {
        return XLinkHttpProxy.getInstance().unsubscribeDevices(userId, device.getDeviceId());
    }

    @Override
    protected boolean interruptApiResult(String s) {
        // 移除设备记录
        XLinkSDK.getDeviceManager().removeDevice(device);
        return super.interruptApiResult(s);
    }

    @Override
    public boolean onRetry(Result<String> result) {
        if (null != result.error) {
            int errorCode = XLinkErrorCodeHelper.getErrorCodeFromException(result.error);
            // Code 4001034 is treated as completion: setResult(null, true) records a null result
            // and retrying stops.
            if (errorCode == 4001034) {
                setResult(null, true);
                return false;
            }
            switch (errorCode) {
                case 400405:
                case 400406:
                    return false;
                default:
                    break;
            }
        }
        return super.onRetry(result);
    }

    @Override
    public String getTaskName() {
        return TAG;
    }

    public static final class Builder extends XLinkAuthorizedHttpTask.Builder<XLinkRemoveDeviceTask, Builder, String> {
        private XDevice device;
        private int userId;

        private Builder() {
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }


        public Builder setXDevice(XDevice device) {
            this.device = device;
            return this;
        }

        @Override
        public XLinkRemoveDeviceTask build() {
            return new XLinkRemoveDeviceTask(this);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
