/*
 * Pairs a sub-device with its gateway, through a local gateway task or a cloud task. doLocal and
 * doCloud each build, without starting, a lower-level pair task for the target sub-device and
 * forward its outcome to this task. On success the device returned by the lower task is ignored,
 * and the result is the same XDevice that came in through the builder. Errors are passed through
 * unchanged.
 */
package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudPairDeviceTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalPairDeviceTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.XLinkGatewaySendPolicyTask;

import org.jetbrains.annotations.NotNull;

/**
 * 网关配对子设备任务
 */
public class XLinkGatewayPairSubDeviceTask extends XLinkGatewaySendPolicyTask<XDevice> {
    private static final String TAG = "XLinkGatewayPairSubDeviceTask";
    private XDevice mSubDevice;

    protected XLinkGatewayPairSubDeviceTask(Builder builder) {
        super(builder);
        // Held so that both paths can name the target and hand it back as the result.
        mSubDevice = builder.getTargetDevice();
    }

    @Override
    protected Task doLocal(@NotNull XLinkCoreDevice coreDevice) {
        // The built task is returned unstarted; this task completes only when that task reports
        // back through the listener.
        return XLinkGatewayLocalPairDeviceTask.newBuilder().setCoreDevice(coreDevice).
                setTargetDevice(mSubDevice).setListener(new TaskListenerAdapter<XLinkCoreDevice>() {
            @Override
            public void onComplete(Task<XLinkCoreDevice> task, XLinkCoreDevice result) {
                setResult(mSubDevice);
            }

            @Override
            public void onError(Task<XLinkCoreDevice> task, Throwable error) {
                setError(error);
            }
        }).build();

    }

    @Override
    protected Task doCloud(@NotNull XLinkCoreDevice coreDevice) {
        // Mirror of doLocal built on the cloud pair task, ending in the same result or error.
        return XLinkGatewayCloudPairDeviceTask.newBuilder().setCoreDevice(coreDevice).
                setTargetDevice(mSubDevice).setListener(new TaskListenerAdapter<XLinkCoreDevice>() {
            @Override
            public void onComplete(Task<XLinkCoreDevice> task, XLinkCoreDevice result) {
                setResult(mSubDevice);
            }

            @Override
            public void onError(Task<XLinkCoreDevice> task, Throwable error) {
                setError(error);
            }
        }).build();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getTaskName() {
        return "XLinkGatewayPairSubDeviceTask";
    }

    public static final class Builder extends XLinkGatewaySendPolicyTask.Builder<XLinkGatewayPairSubDeviceTask, XLinkGatewayPairSubDeviceTask.Builder, XDevice> {
        private Builder() {
        }

        @Override
        public XLinkGatewayPairSubDeviceTask build() {
            return new XLinkGatewayPairSubDeviceTask(this);
        }
    }
}
