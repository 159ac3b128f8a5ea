/*
 * Sends a raw passthrough payload to a gateway device over the local or cloud channel. The builder
 * holds one passthrough object, onStart validates its payload, and doLocal or doCloud wrap it in
 * the matching core passthrough task. Success from either core task resolves this task with that
 * same passthrough object, and onRetry stops retrying once such a result exists. onStop releases
 * any sub-task held in mTask after the base stop handling.
 */
package cn.aldevia.sdk.v5.module.gateway;

import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudPassThroughTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalPassThroughTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkPassThrough;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.module.XLinkSendPolicyTask;

import org.jetbrains.annotations.NotNull;

/**
 * Task to passthrough
 */
public class XLinkGatewayPassthroughTask extends XLinkSendPolicyTask<XLinkPassThrough> {

    private static final String TAG = "XLinkGatewayPassthroughTask";
    private Task mTask;
    private Builder mBuilder;

    private XLinkGatewayPassthroughTask(Builder builder) {
        super(builder);
        mBuilder = builder;
    }

    @Override
    public void onStart(Task<XLinkPassThrough> task) {
        super.onStart(task);
        // A null passthrough and an empty payload are treated alike and both fail with code
        // 400601. The size check sits in the else branch, so getPayloadBytes is never read from a
        // null object.
        if (mBuilder.mPassthrough == null || CommonUtil.isEmpty(mBuilder.mPassthrough.getPayloadBytes())) {
            setError(new XLinkCoreException("passthrough pack is null", 400601));
        } else {
            // The limit is 1024 bytes inclusive: a 1024-byte payload passes, and a 1025-byte one
            // fails with the same code.
            if (mBuilder.mPassthrough.getPayloadBytes().length > 1024) {
                setError(new XLinkCoreException("passthrough pack can't be longer than 1K", 400601));
            }
        }
    }

    @Override
    protected Task doLocal(@NotNull XLinkCoreDevice device) {
        Task task = XLinkGatewayLocalPassThroughTask.newBuilder()
                .setXLinkPassThrough(mBuilder.mPassthrough)
                .setCoreDevice(device)
                .setListener(new TaskListenerAdapter<Integer>() {
                    @Override
                    public void onError(Task<Integer> task, Throwable throwable) {
                        setError(throwable);
                    }

                    @Override
                    public void onComplete(Task<Integer> task, Integer aInteger) {
                        // Resolves with the request object itself; the Integer reported by the
                        // core task is not passed on.
                        setResult(mBuilder.mPassthrough);
                    }
                }).build();

        return task;
    }

    @Override
    protected Task doCloud(@NotNull XLinkCoreDevice device) {
        Task task = XLinkGatewayCloudPassThroughTask.newBuilder().setXLinkPassThrough(mBuilder.mPassthrough).setCoreDevice(device)
                .setListener(new TaskListenerAdapter<Integer>() {
                    @Override
                    public void onError(Task<Integer> task, Throwable throwable) {
                        setError(throwable);
                    }

                    @Override
                    public void onComplete(Task<Integer> task, Integer aInteger) {
                        setResult(mBuilder.mPassthrough);
                    }
                }).build();
        return task;
    }

    @Override
    public boolean onRetry(Result<XLinkPassThrough> result) {
        // A non-null result means a send succeeded, so retrying stops. A null Result, or one with
        // no result value, defers to the base retry policy.
        if (result != null && result.result != null) {
            return false;
        }
        return super.onRetry(result);
    }

    @Override
    public void onStop(Task<XLinkPassThrough> task, Result<XLinkPassThrough> result) {
        super.onStop(task, result);
        // Cancels only after super.onStop and then clears the field, so a second stop does not
        // cancel the same task again.
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkSendPolicyTask.Builder<XLinkGatewayPassthroughTask, Builder, XLinkPassThrough> {

        private XLinkPassThrough mPassthrough;

        private Builder() {
        }

        public Builder setPassThrough(XLinkPassThrough passThrough) {
            this.mPassthrough = passThrough;
            return this;
        }

        @Override
        public XLinkGatewayPassthroughTask build() {
            return new XLinkGatewayPassthroughTask(this);
        }
    }
}
