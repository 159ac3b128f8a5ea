/*
 * Asks a device for the values of chosen data point indexes, through a local or a cloud probe task
 * that doLocal and doCloud build for XLinkSendPolicyTask. The Builder collects the indexes and the
 * dpTemplate and unixTimezone flags. getIndexs turns the index collection into an int array
 * without null entries, and it is called anew in onStart and in each probe builder. Results are
 * converted with ProtocolCodec.toDataPoints, passed to applyDataPointsTemplate with -1 for the
 * local path and 1 for the cloud path, and set as the result. onRetry turns off retries for two
 * error codes and leaves every other case to the base class.
 */
package cn.aldevia.sdk.v5.module.datapoint;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.cloud.XLinkCloudProbeTask;
import cn.aldevia.sdk.core.java.local.XLinkLocalProbeTask;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.internal.codec.ProtocolCodec;
import cn.aldevia.sdk.v5.manager.XLinkDataPointManager;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.XLinkSendPolicyTask;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class XLinkProbeDataPointTask extends XLinkSendPolicyTask<List<XLinkDataPoint>> {

    public static final String TAG = "XLinkProbeDataPointTask";
    /**
     * The builder itself is kept, not a copy of its values, so indexes and flags changed on it
     * after build are seen when the probe tasks are built.
     */
    XLinkProbeDataPointTask.Builder builder;

    protected XLinkProbeDataPointTask(Builder builder) {
        super(builder);
        this.builder = builder;
    }

    @Override
    public void onStart(Task<List<XLinkDataPoint>> task) {
        super.onStart(task);
        // Checked after the base start handling. An empty index set fails the task with 400602,
        // and so does a set holding only nulls, since getIndexs drops them.
        if (builder.getIndexs().length == 0) {
            this.setError(new XLinkCoreException("indexs is not exist", 400602));
        }
    }

    @Override
    protected Task doLocal(@NotNull XLinkCoreDevice xLinkCoreDevice) {
        return XLinkLocalProbeTask.newBuilder()
                .setDpIndexs(builder.getIndexs())
                .setDpTemplate(builder.dpTemplate)
                .setCoreDevice(getDevice())
                .setListener(new TaskListenerAdapter<List<XLinkCoreDataPoint>>() {
                    @Override
                    public void onError(Task<List<XLinkCoreDataPoint>> task, Throwable error) {
                        setError(error);
                    }

                    @Override
                    public void onComplete(Task<List<XLinkCoreDataPoint>> task, List<XLinkCoreDataPoint> result) {
                        List<XLinkDataPoint> dataPoints = ProtocolCodec.toDataPoints(result);
                        // The template is applied to the converted list before it is set, so
                        // callers receive it after applyDataPointsTemplate has run.
                        XLinkDataPointManager.getInstance().applyDataPointsTemplate(getDevice(), -1, dataPoints);
                        setResult(dataPoints);
                    }
                }).build();
    }

    @Override
    protected Task doCloud(@NotNull XLinkCoreDevice xLinkCoreDevice) {
        return XLinkCloudProbeTask.newBuilder()
                .setDpTemplate(builder.dpTemplate)
                .setDpIndexs(builder.getIndexs())
                .setUnixTimezone(builder.unixTimezone)
                .setCoreDevice(getDevice())
                .setListener(new TaskListenerAdapter<List<XLinkCoreDataPoint>>() {
                    @Override
                    public void onError(Task<List<XLinkCoreDataPoint>> task, Throwable error) {
                        setError(error);
                    }

                    @Override
                    public void onComplete(Task<List<XLinkCoreDataPoint>> task, List<XLinkCoreDataPoint> result) {
                        List<XLinkDataPoint> dataPoints = ProtocolCodec.toDataPoints(result);
                        XLinkDataPointManager.getInstance().applyDataPointsTemplate(getDevice(), 1, dataPoints);
                        setResult(dataPoints);
                    }
                }).build();
    }

    @Override
    public boolean onRetry(Result<List<XLinkDataPoint>> result) {
        // With no result or no error, the switch is skipped and the base rule decides.
        if (null != result && null != result.error) {
            switch (XLinkErrorCodeHelper.getErrorCodeFromException(result.error)) {
                // An error whose code is 110301 or 110302 is never retried; any other code follows
                // the base rule.
                case 110301:
                case 110302:
                    return false;
            }
        }

        return super.onRetry(result);
    }

    public static XLinkProbeDataPointTask.Builder newBuilder() {
        return new XLinkProbeDataPointTask.Builder();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTaskName() {
        return TAG;
    }

    public static class Builder extends XLinkSendPolicyTask.Builder<XLinkProbeDataPointTask, Builder, List<XLinkDataPoint>> {
        boolean dpTemplate = false;
        boolean unixTimezone = false;
        /**
         * A HashSet keeps one entry per index, so adding 5 twice probes index 5 once. Its
         * iteration order is not fixed, so the order of the array from getIndexs is not fixed
         * either.
         */
        Collection<Integer> indexs = new HashSet<>();

        private Builder() {

        }

        public Builder setUnixTimezone(boolean unixTimezone) {
            this.unixTimezone = unixTimezone;
            return this;
        }

        public Builder setDpTemplate(boolean dpTemplate) {
            this.dpTemplate = dpTemplate;
            return this;
        }

        public Builder addIndex(int index) {
            this.indexs.add(index);
            return this;
        }

        /**
         * A null collection is ignored; otherwise its elements are merged into the current index
         * collection.
         */
        public Builder addIndexs(Collection<Integer> indexs) {
            if (null != indexs) {
                this.indexs.addAll(indexs);
            }
            return this;
        }

        /**
         * A non-null collection is stored by reference, so later addIndex or addIndexs calls add
         * to the caller's collection. Null empties the current collection instead of storing null,
         * which keeps getIndexs free of a null collection.
         */
        public Builder setIndexs(Collection<Integer> indexs) {
            if (null != indexs) {
                this.indexs = indexs;
            } else {
                this.indexs.clear();
            }
            return this;
        }

        public int[] getIndexs() {
            // The array is sized by the element count and null entries are skipped. For example,
            // the collection {3, null, 7} gives a length-3 array with count 2, which is then cut
            // to the two values 3 and 7.
            int[] collect = new int[indexs.size()];
            int count = 0;
            for (Integer integer : indexs) {
                if (null != integer) {
                    collect[count] = integer;
                    count++;
                }
            }
            // A copy is made only when nulls were skipped; otherwise the first array is returned
            // as is.
            if (count < collect.length) {
                int[] truncate = new int[count];
                System.arraycopy(collect, 0, truncate, 0, count);
                collect = truncate;
            }
            return collect;
        }

        @Override
        public XLinkProbeDataPointTask build() {
            return new XLinkProbeDataPointTask(this);
        }
    }
}
