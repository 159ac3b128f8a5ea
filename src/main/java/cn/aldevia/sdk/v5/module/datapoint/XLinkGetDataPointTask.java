/*
 * Reads the current data point values of a device through a local or a cloud get task, which
 * doLocal and doCloud build for XLinkSendPolicyTask to run. When the cloud connection is CONNECTED
 * and the manager holds no template for the device's product, execute first fetches the product
 * meta info. It then runs the base execute from that callback, whether the fetch succeeded or
 * failed. Both paths wrap each core data point in an XLinkDataPoint and call
 * applyDataPointsTemplate on the list, passing -1 from the local path and 1 from the cloud path.
 * The same list then completes the task.
 */
package cn.aldevia.sdk.v5.module.datapoint;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.cloud.XLinkCloudGetTask;
import cn.aldevia.sdk.core.java.local.XLinkLocalGetTask;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.manager.CloudConnectionState;
import cn.aldevia.sdk.v5.manager.XLinkCloudConnectionManager;
import cn.aldevia.sdk.v5.manager.XLinkDataPointManager;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.XLinkSendPolicyTask;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class XLinkGetDataPointTask extends XLinkSendPolicyTask<List<XLinkDataPoint>> {

    private static final String TAG = "XLinkGetDataPointTask";

    public XLinkGetDataPointTask(Builder builder) {
        super(builder);
    }

    @NotNull
    @Override
    protected Task doLocal(@NotNull XLinkCoreDevice xLinkCoreDevice) {
        return XLinkLocalGetTask.newBuilder()
                .setCoreDevice(xLinkCoreDevice)
                .setListener(new TaskListenerAdapter<List<XLinkCoreDataPoint>>() {
                    @Override
                    public void onError(Task<List<XLinkCoreDataPoint>> task, Throwable error) {
                        XLog.d(TAG, "get dp local fail:[" + error + "]");
                        setError(error);
                    }

                    @Override
                    public void onComplete(Task<List<XLinkCoreDataPoint>> task, List<XLinkCoreDataPoint> result) {
                        // A new list is filled in the order of the core result, one XLinkDataPoint
                        // per core data point.
                        List<XLinkDataPoint> dataPoints = new ArrayList<>();
                        for (XLinkCoreDataPoint dp: result) {
                            XLinkDataPoint xlinkDp = new XLinkDataPoint(dp);
                            dataPoints.add(xlinkDp);
                        }
                        // The template is applied to the very list that is then set as the result,
                        // so callers get the list after applyDataPointsTemplate has run on it.
                        XLinkDataPointManager.getInstance().applyDataPointsTemplate(getDevice(), -1, dataPoints);
                        setResult(dataPoints);
                    }
                }).build();
    }

    @NotNull
    @Override
    protected Task doCloud(@NotNull XLinkCoreDevice xLinkCoreDevice) {
        return XLinkCloudGetTask.newBuilder()
                .setCoreDevice(xLinkCoreDevice)
                .setListener(new TaskListenerAdapter<List<XLinkCoreDataPoint>>() {
                    @Override
                    public void onError(Task<List<XLinkCoreDataPoint>> task, Throwable error) {
                        XLog.d(TAG, "get dp cloud fail:[" + error + "]");
                        setError(error);
                    }

                    @Override
                    public void onComplete(Task<List<XLinkCoreDataPoint>> task, List<XLinkCoreDataPoint> result) {
                        List<XLinkDataPoint> dataPoints = new ArrayList<>();
                        for (XLinkCoreDataPoint dp: result) {
                            XLinkDataPoint xlinkDp = new XLinkDataPoint(dp);
                            dataPoints.add(xlinkDp);
                        }
                        XLinkDataPointManager.getInstance().applyDataPointsTemplate(getDevice(), 1, dataPoints);
                        setResult(dataPoints);
                    }
                }).build();
    }

    @Override
    public void execute() throws Exception {
        // The meta info is fetched only while the cloud is connected and no template is cached. In
        // every other case the base execute runs at once, even without a template.
        if (XLinkCloudConnectionManager.getInstance().getConnectionState() == CloudConnectionState.CONNECTED
                && !XLinkDataPointManager.getInstance().hasTemplate(getDevice().getProductId())) {
            XLinkDataPointManager.getInstance().getDataPointMetaInfo(getDevice().getProductId(),
                    new TaskListenerAdapter<List<XLinkDataPoint>>() {
                @Override
                public void onError(Task<List<XLinkDataPoint>> task, Throwable error) {
                    XLog.d(TAG, "getDataPointMetaInfo onError: " + error.getMessage());
                    // A failed meta info fetch does not fail the task; the get still goes ahead.
                    // The callback cannot rethrow, so any exception from the base execute is
                    // wrapped into an XLinkCoreException and set as the task error.
                    try {
                        XLinkGetDataPointTask.super.execute();
                    } catch (Exception e) {
                        XLinkCoreException exception = XLinkErrorCodeHelper.wrapXLinkCoreException(e);
                        setError(exception);
                    }
                }

                @Override
                public void onComplete(Task<List<XLinkDataPoint>> task, List<XLinkDataPoint> result) {
                    XLog.d(TAG, "getDataPointMetaInfo onComplete: " + result.size());
                    try {
                        // Same as the error path: the get runs once the template request finishes,
                        // and a thrown exception becomes the task error instead of escaping the
                        // callback.
                        XLinkGetDataPointTask.super.execute();
                    } catch (Exception e) {
                        XLinkCoreException exception = XLinkErrorCodeHelper.wrapXLinkCoreException(e);
                        setError(exception);
                    }
                }
            });
        } else {
            super.execute();
        }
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

    public static final class Builder extends XLinkSendPolicyTask.Builder<XLinkGetDataPointTask, Builder, List<XLinkDataPoint>> {

        private Builder() {
        }

        @Override
        public XLinkGetDataPointTask build() {
            return new XLinkGetDataPointTask(this);
        }

    }

}
