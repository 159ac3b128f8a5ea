/*
 * Fetches the list of sub-devices behind a gateway, either over the local link or through the
 * cloud. doLocal and doCloud each build, but do not start, a lower-level list task. That task's
 * listener copies its outcome onto this one: a list becomes the result and a throwable becomes the
 * error, with a debug log either way. onRetry stops retrying once a non-null list is held and
 * otherwise leaves the decision to the send-policy base class.
 */
package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudGetDeviceListTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalGetDeviceListTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.module.XLinkSendPolicyTask;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 网关获取子设备列表任务
 */
public class XLinkGatewayGetSubDeviceListTask extends XLinkSendPolicyTask<List<XLinkCoreDevice>> {
    private static final String TAG = "XLinkGatewayGetSubDeviceListTask";

    protected XLinkGatewayGetSubDeviceListTask(Builder builder) {
        super(builder);
    }

    @NotNull
    @Override
    protected Task doLocal(@NotNull XLinkCoreDevice coreDevice) {
        // The inner listener calls this task's setResult and setError, so this task completes only
        // when the returned task reports back.
        Task task = XLinkGatewayLocalGetDeviceListTask.newBuilder()
                .setCoreDevice(coreDevice)
                .setListener(new TaskListenerAdapter<List<XLinkCoreDevice>>() {
                    @Override
                    public void onComplete(Task<List<XLinkCoreDevice>> task, List<XLinkCoreDevice> result) {
                        // Arrays.toString prints each element through its toString, for example a
                        // two-device reply logs as result = [[a, b]] with the outer brackets added
                        // here.
                        XLog.d(TAG, "getSubDevicesLocal success: result = [" + Arrays.toString(result.toArray()) + "]");
                        setResult(result);
                    }

                    @Override
                    public void onError(Task<List<XLinkCoreDevice>> task, Throwable t) {
                        XLog.d(TAG, "getSubDevicesLocal onFail:" + t.getMessage());
                        setError(t);
                    }
                }).build();
        return task;
    }

    @NotNull
    @Override
    protected Task doCloud(@NotNull XLinkCoreDevice coreDevice) {
        // Same shape as doLocal but built on the cloud list task; both paths feed the same
        // setResult and setError.
        Task task = XLinkGatewayCloudGetDeviceListTask.newBuilder().setCoreDevice(coreDevice).setListener(new TaskListenerAdapter<List<XLinkCoreDevice>>() {
            @Override
            public void onComplete(Task<List<XLinkCoreDevice>> task, List<XLinkCoreDevice> result) {
                XLog.d(TAG, "getSubDevicesCloud success: result = [" + Arrays.toString(result.toArray()) + "]");
                setResult(result);
            }

            @Override
            public void onError(Task<List<XLinkCoreDevice>> task, Throwable error) {
                XLog.d(TAG, "getSubDevicesCloud onFail:" + error.getMessage());
                setError(error);
            }
        }).build();
        return task;
    }

    @Override
    public boolean onRetry(Result<List<XLinkCoreDevice>> result) {
        // A non-null result means a list arrived, even an empty one, so no further attempt is
        // made.
        if (result.result != null) {
            return false;
        }
        return super.onRetry(result);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getTaskName() {
        return "XLinkGatewayGetSubDeviceListTask";
    }

    public static final class Builder extends XLinkSendPolicyTask.Builder<XLinkGatewayGetSubDeviceListTask, XLinkGatewayGetSubDeviceListTask.Builder, List<XLinkCoreDevice>> {
        private Builder() {
        }

        @Override
        public XLinkGatewayGetSubDeviceListTask build() {
            return new XLinkGatewayGetSubDeviceListTask(this);
        }
    }
}
