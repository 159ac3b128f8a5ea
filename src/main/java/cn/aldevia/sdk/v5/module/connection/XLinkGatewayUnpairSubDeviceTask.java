/*
 * Unpairs one sub-device from its gateway, offering a local task and a cloud task that both send
 * the same target device. Each path reports the sub-device itself as the result. onRetry turns
 * error 602502 into success instead of a retry.
 */
package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudUnpairDeviceTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalUnpairDeviceTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.XLinkGatewaySendPolicyTask;

import org.jetbrains.annotations.NotNull;

public class XLinkGatewayUnpairSubDeviceTask extends XLinkGatewaySendPolicyTask<XDevice> {
    private static final String TAG = "XLinkGatewayUnpairSubDeviceTask";

    /**
     * The sub-device to remove, read from the builder's target device and also returned as the
     * result.
     */
    private XDevice mSubDevice;

    protected XLinkGatewayUnpairSubDeviceTask(Builder builder) {
        super(builder);
        mSubDevice = builder.getTargetDevice();
    }

    /**
     * do local task
     *
     * @return task
     */
    @NotNull
    @Override
    protected Task doLocal(@NotNull XLinkCoreDevice device) {
        // 本地
        return XLinkGatewayLocalUnpairDeviceTask.newBuilder()
                .setCoreDevice(device)
                .setTargetDevice(mSubDevice)
                .setListener(new TaskListenerAdapter<XLinkCoreDevice>() {
                    @Override
                    public void onComplete(Task<XLinkCoreDevice> task, XLinkCoreDevice result) {
                        // The returned core device is ignored; callers receive the XDevice they
                        // asked to remove.
                        setResult(mSubDevice);
                    }

                    @Override
                    public void onError(Task<XLinkCoreDevice> task, Throwable error) {
                        setError(error);
                    }
                })
                .build();
    }

    @NotNull
    @Override
    protected Task doCloud(@NotNull XLinkCoreDevice device) {
        return XLinkGatewayCloudUnpairDeviceTask.newBuilder()
                .setCoreDevice(device)
                .setTargetDevice(mSubDevice)
                .setListener(new TaskListenerAdapter<XLinkCoreDevice>() {
                    @Override
                    public void onComplete(Task<XLinkCoreDevice> task, XLinkCoreDevice result) {
                        // Same as the local path: the cloud's returned core device is dropped in
                        // favour of the requested sub-device.
                        setResult(mSubDevice);
                    }

                    @Override
                    public void onError(Task<XLinkCoreDevice> task, Throwable error) {
                        setError(error);
                    }
                })
                .build();
    }

    /**
     * Any other error, or no error, falls through to the parent's retry policy.
     */
    @Override
    public boolean onRetry(Result<XDevice> result) {
        if (result.error != null) {
            // The code is read straight from the throwable, so errors of any type reach this
            // switch.
            switch (XLinkErrorCodeHelper.getErrorCodeFromException(result.error)) {
                case 602502:
                    // 设备绑定状态错误时视为子设备已被网关移除
                    // 直接回调解绑成功
                    setResult(mSubDevice, true);
                    // No retry follows because the result is already set.
                    return false;
            }
        }
        return super.onRetry(result);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Adds no options of its own; the target device read in the task's constructor comes from the
     * inherited builder.
     */
    public static final class Builder extends XLinkGatewaySendPolicyTask.Builder<XLinkGatewayUnpairSubDeviceTask, Builder, XDevice> {
        private Builder() {
        }

        @Override
        public XLinkGatewayUnpairSubDeviceTask build() {
            return new XLinkGatewayUnpairSubDeviceTask(this);
        }
    }
}
