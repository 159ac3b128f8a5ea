/*
 * Sets data point values on gateway devices grouped by category, over either a local or a cloud
 * channel. The builder collects a category and a map from string keys to lists of data points, and
 * the task constructor copies both references. doLocal and doCloud each wrap these values in the
 * matching core set-data-point task. Both paths report the same way: success resolves this task
 * with the category that was set, and failure forwards the sub-task's throwable unchanged.
 */
package cn.aldevia.sdk.v5.module.gateway;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudCategorySetDataPointTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalCategorySetDataPointTask;
import cn.aldevia.sdk.core.model.XLinkCategory;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.XLinkSendPolicyTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Task to set datapoint by category
 */
public class XLinkGatewayCategorySetDataPointTask extends XLinkSendPolicyTask<XLinkCategory> {

    private static final String TAG = "XLinkGatewayCategorySetDataPointTask";
    /**
     * Held by reference from the builder, so later changes to the caller's map are seen here. It
     * reaches the core tasks through a raw Map cast, which skips the generic type check.
     */
    private Map<String, List<XLinkDataPoint>> mPidDataPointMap;
    /**
     * Only its category id is sent, so setCategory must be called before doLocal or doCloud runs,
     * or getCategoryId fails on null.
     */
    private XLinkCategory mCategory;

    private XLinkGatewayCategorySetDataPointTask(Builder builder) {
        super(builder);
        this.mPidDataPointMap = builder.mPidDataPointMap;
        this.mCategory = builder.mCategory;
    }

    /**
     * Builds the local core task for the given device. The Integer the core task reports is
     * ignored, and this task resolves with mCategory instead.
     */
    @Override
    protected Task doLocal(@NotNull XLinkCoreDevice device) {
        Task task = XLinkGatewayLocalCategorySetDataPointTask.newBuilder()
                .setCoreDevice(device)
                .setCategoryId(mCategory.getCategoryId())
                .setPidDataPointMap((Map) mPidDataPointMap)
                .setListener(new TaskListenerAdapter<Integer>() {
                    @Override
                    public void onComplete(Task<Integer> task, Integer aInteger) {
                        XLog.d(TAG, "set datapoint success");
                        // Resolves with the category object from the builder, so the caller gets
                        // back what it passed in rather than a device reply.
                        setResult(mCategory);
                    }

                    @Override
                    public void onError(Task<Integer> task, Throwable throwable) {
                        XLog.d(TAG, "set datapoint fail:" + throwable);
                        setError(throwable);
                    }
                }).build();
        return task;
    }

    /**
     * Mirrors doLocal through the cloud core task with identical listeners, so the result does not
     * show which channel was used.
     */
    @Override
    protected Task doCloud(@NotNull XLinkCoreDevice device) {
        Task task = XLinkGatewayCloudCategorySetDataPointTask.newBuilder()
                .setCoreDevice(device)
                .setCategoryId(mCategory.getCategoryId())
                .setPidDataPointMap((Map) mPidDataPointMap)
                .setListener(new TaskListenerAdapter<Integer>() {
                    @Override
                    public void onComplete(Task<Integer> task, Integer aInteger) {
                        XLog.d(TAG, "set datapoint success");
                        setResult(mCategory);
                    }

                    @Override
                    public void onError(Task<Integer> task, Throwable throwable) {
                        XLog.d(TAG, "set datapoint fail:" + throwable);
                        setError(throwable);
                    }
                }).build();
        return task;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getTaskName() {
        return TAG;
    }

    public static final class Builder extends XLinkSendPolicyTask.Builder<XLinkGatewayCategorySetDataPointTask, Builder, XLinkCategory> {

        /**
         * Starts as an empty map, so a builder with no map set still sends no data points.
         * setPidDataPointMap can replace it with any map, including null.
         */
        private Map<String, List<XLinkDataPoint>> mPidDataPointMap = new HashMap<>();
        private XLinkCategory mCategory;

        private Builder() {
        }

        public Builder setPidDataPointMap(Map<String, List<XLinkDataPoint>> pidDataPointMap) {
            this.mPidDataPointMap = pidDataPointMap;
            return this;
        }

        public Builder setCategory(XLinkCategory category) {
            this.mCategory = category;
            return this;
        }

        @Override
        public XLinkGatewayCategorySetDataPointTask build() {
            return new XLinkGatewayCategorySetDataPointTask(this);
        }
    }
}
