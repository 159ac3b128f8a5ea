/*
 * Removes a sub-device from a gateway in two stages. execute validates the devices and the user
 * id, then starts an unpair task against the gateway. When that task completes, or fails with code
 * 602502, the inherited HTTP execution runs the unsubscribe call from provideApiCall. On success
 * interruptApiResult drops the device from the local device manager, and onRetry turns a missing
 * subscription into success while stopping retries for the validation codes.
 */
package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.http.HttpRunnable;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.manager.XLinkHttpProxy;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.connection.XLinkGatewayUnpairSubDeviceTask;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

/**
 * 网关删除子设备任务
 */
public class XLinkGatewayRemoveSubDeviceTask extends XLinkAuthorizedHttpTask<String> {
    private static final String TAG = "XLinkRemoveDeviceTask";
    /**
     * 0 or below means not set; checkUserIdValid replaces it with the logged-in uid.
     */
    private int mUserId;
    private XDevice mTargetDevice;
    private XDevice mGatewayDevice;

    protected XLinkGatewayRemoveSubDeviceTask(Builder builder) {
        super(builder);
        this.mTargetDevice = builder.mTargetDevice;
        this.mGatewayDevice = builder.mGatewayDevice;
        this.mUserId = builder.mUserId;
    }

    @Override
    public void execute() throws Exception {
        // 判断网关是否为空
        if (mGatewayDevice == null) {
            // Each failed check sets the error and returns, so the unpair task starts only when
            // every check passes.
            setError(new XLinkCoreException("gateway device is null", 400405));
            return;
        }
        // 判断子设备是否为空
        if (mTargetDevice == null) {
            setError(new XLinkCoreException("sub device is null", 400405));
            return;
        }
        if (StringUtil.isEmpty(this.mTargetDevice.getProductId())) {
            setError(new XLinkCoreException("productId is empty", 400602));
            return;
        }
        // A device id of 0 is rejected with 400406, a code onRetry treats as final.
        if (mTargetDevice.getDeviceId() == 0) {
            setError(new XLinkCoreException("invalid device id", 400406));
            return;
        }
        if (!checkUserIdValid()) {
            setError(new XLinkCoreException("invalid userId:" + mUserId, 400601));
            return;
        }
        //先解除配对，再走解除订阅
        doUnpairSubDevice();
    }

    private void doUnpairSubDevice() {
        // 解绑子设备
        XLog.d(TAG, "unpair sub device info: " + mTargetDevice.getDeviceTag());
        XLinkGatewayUnpairSubDeviceTask.Builder remoteTaskBuilder = (XLinkGatewayUnpairSubDeviceTask.Builder) XLinkGatewayUnpairSubDeviceTask.newBuilder()
                .setTargetDevice(mTargetDevice)
                .setXDevice(mGatewayDevice);
        XLinkSDK.startTask(remoteTaskBuilder.setListener(new TaskListenerAdapter<XDevice>() {
            @Override
            public void onComplete(Task<XDevice> task, XDevice result) {
                try {
                    // The qualified super call is needed inside the anonymous listener; calling
                    // this task's own execute would rerun validation and start another unpair.
                    XLinkGatewayRemoveSubDeviceTask.super.execute();
                } catch (Exception e) {
                    setError(e);
                }
            }

            @Override
            public void onError(Task<XDevice> task, Throwable error) {
                //解除配对失败时，仅在特定错误码下仍继续解除订阅
                if (XLinkErrorCodeHelper.getErrorCodeFromException(error) != 602502) {
                    setError(error);
                } else {
                    try {
                        XLinkGatewayRemoveSubDeviceTask.super.execute();
                    } catch (Exception e) {
                        // Unlike the completion path, a failure here is wrapped as an
                        // XLinkCoreException before being set.
                        setError(XLinkErrorCodeHelper.wrapXLinkCoreException(e));
                    }
                }
            }
        }).build());
    }

    /**
     * Example: mUserId 0 and stored uid 12 makes mUserId 12 and returns true; with stored uid 0 it
     * stays 0 and returns false.
     */
    private boolean checkUserIdValid() {
        if (mUserId <= 0) {
            mUserId = XLinkUserManager.getInstance().getUid();
        }
        return mUserId > 0;
    }

    @Override
    protected HttpRunnable<String> provideApiCall() {
        // mUserId is the value checkUserIdValid settled on during execute.
        return XLinkHttpProxy.getInstance().unsubscribeDevices(mUserId, mTargetDevice.getDeviceId());
    }

    @Override
    protected boolean interruptApiResult(String response) {
        // 通过SDK把设备从本地列表中删除
        XLinkSDK.getDeviceManager().removeDevice(mTargetDevice);
        // The parent's false return is kept, so removing the local device is the only added step.
        return super.interruptApiResult(response);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onRetry(Result<String> lastResult) {
        if (lastResult.error != null) {
            int errorCode = XLinkErrorCodeHelper.getErrorCodeFromException(lastResult.error);
            switch (errorCode) {
                case 4001034: {
                    // 无该订阅关系的直接成功
                    setResult(null, true);
                    return false;
                }
                // These are the codes execute sets for a null device and a zero device id;
                // retrying cannot change them.
                case 400405:
                case 400406:
                    return false;
            }
        }
        return super.onRetry(lastResult);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getTaskName() {
        return TAG;
    }

    @SuppressWarnings("unchecked")
    public static final class Builder extends XLinkAuthorizedHttpTask.Builder<XLinkGatewayRemoveSubDeviceTask, Builder, String> {
        private int mUserId;
        private XDevice mTargetDevice;
        private XDevice mGatewayDevice;

        private Builder() {
        }

        public Builder setUserId(int userId) {
            this.mUserId = userId;
            return this;
        }

        public Builder setTargetDevice(XDevice targetDevice) {
            this.mTargetDevice = targetDevice;
            return this;
        }

        /**
         * Sets the gateway the unpair task is sent to; execute fails with 400405 when it is left
         * null.
         */
        public Builder setXDevice(XDevice gatewayDevice) {
            this.mGatewayDevice = gatewayDevice;
            return this;
        }

        @Override
        public XLinkGatewayRemoveSubDeviceTask build() {
            return new XLinkGatewayRemoveSubDeviceTask(this);
        }
    }
}
