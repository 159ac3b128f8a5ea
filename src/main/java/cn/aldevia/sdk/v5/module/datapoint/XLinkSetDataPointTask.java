/*
 * Writes a list of data point values to a device through a local or a cloud set task, which
 * doLocal and doCloud build for XLinkSendPolicyTask to run. The list is taken from the builder in
 * the constructor and handed unchanged to whichever set task runs. On success the task completes
 * with its own device from getDevice, not the core device that the set task reports. On failure
 * the error is logged and passed on.
 */
package cn.aldevia.sdk.v5.module.datapoint;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.java.cloud.XLinkCloudSetTask;
import cn.aldevia.sdk.core.java.local.XLinkLocalSetTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.XLinkSendPolicyTask;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class XLinkSetDataPointTask extends XLinkSendPolicyTask<XDevice> {

    private static final String TAG = "XLinkSetDataPointTask";

    /**
     * The reference is read from the builder once, at construction. A later setDataPoints on the
     * builder does not reach this task, but changes made to the list itself do.
     */
    private List<XLinkDataPoint> dataPoints;

    public XLinkSetDataPointTask(Builder builder) {
        super(builder);
        this.dataPoints = builder.dataPoints;
    }

    @Override
    protected Task doLocal(@NotNull XLinkCoreDevice xLinkCoreDevice) {
        return XLinkLocalSetTask.newBuilder()
                .setDataPoints(this.dataPoints)
                .setCoreDevice(xLinkCoreDevice)
                .setListener(new TaskListenerAdapter<XLinkCoreDevice>() {
                    @Override
                    public void onError(Task<XLinkCoreDevice> xLinkCoreDeviceXLinkCoreException, Throwable error) {
                        XLog.d(TAG, "do local set fail:[" + error.getMessage() + "]");
                        setError(error);
                    }

                    @Override
                    public void onComplete(Task<XLinkCoreDevice> xLinkCoreDeviceXLinkCoreException, XLinkCoreDevice result) {
                        XLog.d(TAG, "do local set success");
                        // The core device given to onComplete is ignored; the result is the device
                        // this task was given.
                        setResult(getDevice());
                    }
                }).build();
    }

    @Override
    protected Task doCloud(@NotNull XLinkCoreDevice xLinkCoreDevice) {
        return XLinkCloudSetTask.newBuilder()
                .setDataPoints(this.dataPoints)
                .setCoreDevice(xLinkCoreDevice)
                .setListener(new TaskListenerAdapter<XLinkCoreDevice>() {
                    @Override
                    public void onError(Task<XLinkCoreDevice> xLinkCoreDeviceXLinkCoreException, Throwable error) {
                        XLog.d(TAG, "do cloud set fail:[" + error.getMessage() + "]");
                        setError(error);
                    }

                    @Override
                    public void onComplete(Task<XLinkCoreDevice> xLinkCoreDeviceXLinkCoreException, XLinkCoreDevice result) {
                        XLog.d(TAG, "do cloud set success");
                        // As on the local path, success completes the task with getDevice() rather
                        // than the core device from the cloud set task.
                        setResult(getDevice());
                    }
                }).build();
    }


    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTaskName() {
        return TAG;
    }

    public static final class Builder extends XLinkSendPolicyTask.Builder<XLinkSetDataPointTask, Builder, XDevice> {

        private List<XLinkDataPoint> dataPoints;

        /**
         * The list is stored as given, null included, and passed on by reference to the task built
         * from this builder.
         */
        public Builder setDataPoints(List<XLinkDataPoint> dataPoints) {
            this.dataPoints = dataPoints;
            return this;
        }

        private Builder() {
        }

        @Override
        public XLinkSetDataPointTask build() {
            return new XLinkSetDataPointTask(this);
        }

    }
}
