/*
 * Sets a gateway's clock by sending a timestamp and timezone through a local or cloud core time
 * task. The builder's two values are copied into the task at construction. doLocal and doCloud
 * pass them on with the timezone narrowed to a byte. Both paths target getDevice() rather than the
 * device argument, and on success they resolve this task with that same device; on failure they
 * forward the core error. onRetry stops retrying once a device result is set.
 */
package cn.aldevia.sdk.v5.module.gateway;

import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudNTPTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalNTPTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.XLinkSendPolicyTask;

import org.jetbrains.annotations.NotNull;

public class XLinkGatewaySetTimeTask extends XLinkSendPolicyTask<XDevice> {

    private static final String TAG = "XLinkGatewaySetTimeTask";

    @Override
    public String getTaskName() {
        return TAG;
    }

    private int mTimezone;
    private long mTimestamp;

    protected XLinkGatewaySetTimeTask(Builder builder) {
        super(builder);
        mTimestamp = builder.mTimestamp;
        mTimezone = builder.mTimezone;
    }

    @NotNull
    @Override
    protected Task doLocal(@NotNull XLinkCoreDevice device) {
        // The int timezone is cast to byte, so only values from -128 to 127 pass through
        // unchanged; for example, 200 becomes -56.
        XLinkGatewayLocalNTPTask task = XLinkGatewayLocalNTPTask.newBuilder()
                .setCoreDevice(getDevice())
                .setTimezone((byte) (mTimezone))
                .setTimestamp(mTimestamp)
                .setListener(new TaskListenerAdapter<XLinkCoreDevice>() {
                    @Override
                    public void onError(Task<XLinkCoreDevice> task, Throwable throwable) {
                        setError(throwable);
                    }

                    @Override
                    public void onComplete(Task<XLinkCoreDevice> task, XLinkCoreDevice coreDevice) {
                        // Resolves with getDevice(), not the XLinkCoreDevice the core task
                        // reports.
                        setResult(getDevice());
                    }
                })
                .build();

        return task;
    }

    @Override
    protected Task doCloud(@NotNull XLinkCoreDevice device) {
        // Same inputs and listeners as doLocal, built on the cloud core task and returned
        // directly.
        return XLinkGatewayCloudNTPTask.newBuilder()
                .setCoreDevice(getDevice())
                .setTimezone((byte) (mTimezone))
                .setTimestamp(mTimestamp)
                .setListener(new TaskListenerAdapter<XLinkCoreDevice>() {
                    @Override
                    public void onError(Task<XLinkCoreDevice> task, Throwable throwable) {
                        setError(throwable);
                    }

                    @Override
                    public void onComplete(Task<XLinkCoreDevice> task, XLinkCoreDevice coreDevice) {
                        setResult(getDevice());
                    }
                })
                .build();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends XLinkSendPolicyTask.Builder<XLinkGatewaySetTimeTask, Builder, XDevice> {

        /**
         * -128 is the smallest byte value, and it is what gets sent when setTimezone is never
         * called.
         */
        private int mTimezone = -128;
        /**
         * Stays 0 when setTimestamp is not called and is passed on as is.
         */
        private long mTimestamp;

        private Builder() {
        }

        public Builder setTimezone(int timezone) {
            this.mTimezone = timezone;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.mTimestamp = timestamp;
            return this;
        }

        @Override
        public XLinkGatewaySetTimeTask build() {
            return new XLinkGatewaySetTimeTask(this);
        }
    }

    @Override
    public boolean onRetry(Result<XDevice> result) {
        // Any device result ends retries; otherwise the base class decides.
        if (result.result != null) {
            return false;
        }
        return super.onRetry(result);
    }
}
