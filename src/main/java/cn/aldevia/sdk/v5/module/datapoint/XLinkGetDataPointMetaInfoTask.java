/*
 * Fetches the data point template (meta info) of a product as a list of XLinkDataPoint. onStart
 * fails the task when productId is empty. execute then either requests the meta info through
 * XLinkDataPointManager at once, when forceRefresh is set, or first reads the manager's cached
 * product template and only requests when that cache returns null. The manager's callback
 * completes the task through setResult or setError. The Builder holds productId and forceRefresh,
 * and the task reads them at start and run time.
 */
package cn.aldevia.sdk.v5.module.datapoint;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.manager.XLinkDataPointManager;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class XLinkGetDataPointMetaInfoTask extends Task<List<XLinkDataPoint>> {

    public static final String TAG = "XLinkGetDataPointMetaInfoTask";
    /**
     * Kept so that onStart, execute and requestMetaInfo read productId and forceRefresh from the
     * builder when they run, not when the task is built.
     */
    private Builder builder;

    protected XLinkGetDataPointMetaInfoTask(Builder builder) {
        super(builder);
        this.builder = builder;
    }

    @Override
    public void onStart(Task<List<XLinkDataPoint>> task) {
        // productId不能为空
        if (StringUtil.isEmpty(builder.productId)) {
            // The error is set before super.onStart runs, so the base start handling already sees
            // the task as failed when productId is empty by StringUtil.isEmpty.
            this.setError(new XLinkCoreException("productId is null", 400602));
        }

        super.onStart(task);
    }

    @Override
    public void execute() throws Exception {
        if (builder.forceRefresh) {
            // 强制更新，直接请求服务器
            requestMetaInfo();
        } else {
            // 非强制更新，优先从缓存获取，如果为空再请求服务器
            Collection<XLinkCoreDataPoint> dpTemplate = XLinkDataPointManager.getInstance().getProductTemplate(builder.productId);
            // Only a null template triggers a request. An empty collection is not null, so it
            // yields an empty result list with no request.
            if (dpTemplate == null) {
                requestMetaInfo();
            } else {
                // Each cached core data point is wrapped in a new XLinkDataPoint, in the order the
                // collection returns them.
                List<XLinkDataPoint> result = new ArrayList<>(dpTemplate.size());
                for (XLinkCoreDataPoint dp : dpTemplate) {
                    result.add(new XLinkDataPoint(dp));
                }

                setResult(result);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTaskName() {
        return TAG;
    }

    @Override
    public boolean onRetry(Result<List<XLinkDataPoint>> result) {
        return super.onRetry(result);
    }

    private void requestMetaInfo() {
        // Both callbacks finish this task: errors pass through unchanged, and the manager's list
        // becomes the result as is.
        XLinkDataPointManager.getInstance().getDataPointMetaInfo(builder.productId, new TaskListenerAdapter<List<XLinkDataPoint>>() {
            @Override
            public void onError(Task<List<XLinkDataPoint>> task, Throwable error) {
                // 完成Task，传递异常
                setError(error);
            }

            @Override
            public void onComplete(Task<List<XLinkDataPoint>> task, List<XLinkDataPoint> result) {
                // 完成Task，传递结果
                setResult(result);
            }
        });
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends Task.Builder<XLinkGetDataPointMetaInfoTask, Builder, List<XLinkDataPoint>> {
        private boolean forceRefresh;
        private String productId;

        private Builder() {
        }

        public Builder setForceRefresh(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        @Deprecated
        public Builder setXDevice(@NotNull XDevice xDevice) {
            // Only the product id is taken from the device, so this is the same as calling
            // setProductId(xDevice.getProductId()).
            return setProductId(xDevice.getProductId());
        }

        @Override
        public XLinkGetDataPointMetaInfoTask build() {
            return new XLinkGetDataPointMetaInfoTask(this);
        }

    }

}
