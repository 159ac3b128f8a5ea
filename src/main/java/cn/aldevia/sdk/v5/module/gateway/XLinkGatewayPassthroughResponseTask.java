/*
 * Sends a passthrough response for a gateway device on one channel, chosen on the builder. The
 * builder holds a send policy that defaults to local and is switched by setSendByCloud or
 * setSendByLocal. onStart checks that policy when the task starts. doLocal or doCloud then build
 * the matching core response task from the device alone. Either path resolves this task with true
 * on success or forwards the core error, and onRetry turns off retries so a failed attempt is not
 * repeated.
 */
package cn.aldevia.sdk.v5.module.gateway;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudPassThroughResponseTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalPassThroughResponseTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.manager.XLinkSendDataPolicy;
import cn.aldevia.sdk.v5.module.XLinkSendPolicyTask;

import org.jetbrains.annotations.NotNull;

public class XLinkGatewayPassthroughResponseTask extends XLinkSendPolicyTask<Boolean> {

    private static final String TAG = "XLinkGatewayPassthroughResponseTask";

    /**
     * Kept whole rather than copied field by field, so onStart reads the policy straight from the
     * builder.
     */
    XLinkGatewayPassthroughResponseTask.Builder mBuilder;

    public XLinkGatewayPassthroughResponseTask(Builder builder) {
        super(builder);
        mBuilder = builder;
    }

    @Override
    public void onStart(Task<Boolean> task) {
        super.onStart(task);
        // Runs after the base start handling. Only CLOUD_ONLY and LOCAL_ONLY are accepted; any
        // other policy ends the task with error code 400601.
        if (mBuilder.mPolicy != XLinkSendDataPolicy.CLOUD_ONLY && mBuilder.mPolicy != XLinkSendDataPolicy.LOCAL_ONLY) {
            setError(new XLinkCoreException("send type must be declared, cloud or local", 400601));
        }
    }

    @NotNull
    @Override
    protected Task doLocal(@NotNull XLinkCoreDevice device) {
        // The core task gets only the device. The Boolean it reports is ignored, and success
        // always resolves this task with true.
        Task task = XLinkGatewayLocalPassThroughResponseTask.newBuilder().setCoreDevice(device).setListener(new TaskListenerAdapter<Boolean>() {
            @Override
            public void onError(Task<Boolean> task, Throwable throwable) {
                XLog.d(TAG, "Xlink passthrough response by local fail");
                setError(throwable);
            }

            @Override
            public void onComplete(Task<Boolean> task, Boolean aBoolean) {
                XLog.d(TAG, "Xlink passthrough response by local success !!!!");
                setResult(true);
            }
        }).build();

        return task;
    }

    @Override
    protected Task doCloud(@NotNull XLinkCoreDevice device) {

        // Same shape as the local path, but its log lines use the cloud core task's name as the
        // tag instead of TAG.
        Task task = XLinkGatewayCloudPassThroughResponseTask.newBuilder().setCoreDevice(device).setListener(new TaskListenerAdapter<Boolean>() {
            @Override
            public void onError(Task<Boolean> task, Throwable throwable) {
                XLog.d("XLinkGatewayCloudPassThroughResponseTask", "Xlink passthrough response by cloud fail");
                setError(throwable);
            }

            @Override
            public void onComplete(Task<Boolean> task, Boolean aBoolean) {
                XLog.d("XLinkGatewayCloudPassThroughResponseTask", "Xlink passthrough response by cloud success!!!");
                setResult(true);
            }
        }).build();

        return task;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkSendPolicyTask.Builder<XLinkGatewayPassthroughResponseTask, Builder, Boolean> {

        /**
         * Because the default is LOCAL_ONLY, a builder with neither setter called sends locally.
         * When both setters are called, the last one wins.
         */
        private XLinkSendDataPolicy mPolicy = XLinkSendDataPolicy.LOCAL_ONLY;

        private Builder() {
        }

        public XLinkGatewayPassthroughResponseTask.Builder setSendByCloud() {
            mPolicy = XLinkSendDataPolicy.CLOUD_ONLY;
            return this;
        }

        public XLinkGatewayPassthroughResponseTask.Builder setSendByLocal() {
            mPolicy = XLinkSendDataPolicy.LOCAL_ONLY;
            return this;
        }


        @Override
        public XLinkGatewayPassthroughResponseTask build() {
            return new XLinkGatewayPassthroughResponseTask(this);
        }
    }

    /**
     * Should not retry, just try one time
     */
    @Override
    public boolean onRetry(Result<Boolean> result) {
        return false;
    }
}
