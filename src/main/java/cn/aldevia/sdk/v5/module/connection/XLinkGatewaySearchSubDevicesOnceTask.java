/*
 * Runs a single gateway sub-device search and offers it as a local task and as a cloud task, both
 * sending the same search options. wrapSearchOptionParams turns the builder's flag and paging
 * values into optional frames on the lower-level search builder. Each variant copies its search's
 * result or error onto this task. A positive total timeout also switches on continuous search.
 */
package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudSearchDeviceTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalSearchDeviceTask;
import cn.aldevia.sdk.core.java.model.gateway.GatewayLimitOffset;
import cn.aldevia.sdk.core.java.model.gateway.GatewaySearchFlag;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.module.XLinkSendPolicyTask;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class XLinkGatewaySearchSubDevicesOnceTask extends XLinkSendPolicyTask<List<XLinkCoreDevice>> {
    private static final String TAG = "XLinkGatewaySearchSubDevicesOnceTask";

    /**
     * Kept so the flag and paging values can be read each time a variant is built.
     */
    private Builder mBuilder;

    protected XLinkGatewaySearchSubDevicesOnceTask(Builder builder) {
        super(builder);
        mBuilder = builder;
    }

    /**
     * 执行本地搜索.
     *
     * @return 执行本地搜索的Task
     */
    @Override
    protected Task doLocal(@NotNull XLinkCoreDevice device) {
        XLinkGatewayLocalSearchDeviceTask.Builder builder = XLinkGatewayLocalSearchDeviceTask.newBuilder();
        // Options are applied before the gateway device, timeout and listener are set on the same
        // builder.
        wrapSearchOptionParams(builder);

        return builder
                .setCoreDevice(device)
                .setTotalTimeout(getTotalTimeout())
                .setListener(new TaskListenerAdapter<List<XLinkCoreDevice>>() {
                    @Override
                    public void onComplete(Task<List<XLinkCoreDevice>> task, List<XLinkCoreDevice> result) {
                        // The found list is passed on unchanged; filtering by product ID happens
                        // in the scan task that started this one.
                        setResult(result);
                    }

                    @Override
                    public void onError(Task<List<XLinkCoreDevice>> task, Throwable error) {
                        setError(error);
                    }
                })
                .build();
    }

    @Override
    protected Task doCloud(@NotNull XLinkCoreDevice device) {
        XLinkGatewayCloudSearchDeviceTask.Builder builder = XLinkGatewayCloudSearchDeviceTask.newBuilder();
        // Uses the same option mapping as the local path, so both paths search with identical
        // filters.
        wrapSearchOptionParams(builder);

        return builder
                .setCoreDevice(device)
                .setTotalTimeout(getTotalTimeout())
                .setListener(new TaskListenerAdapter<List<XLinkCoreDevice>>() {
                    @Override
                    public void onComplete(Task<List<XLinkCoreDevice>> task, List<XLinkCoreDevice> result) {
                        setResult(result);
                    }

                    @Override
                    public void onError(Task<List<XLinkCoreDevice>> task, Throwable error) {
                        setError(error);
                    }
                })
                .build();
    }

    /**
     * Accepts the general Task.Builder and applies options only to the local or cloud search
     * builders; any other builder is left untouched.
     */
    private void wrapSearchOptionParams(@NotNull Task.Builder builder) {
        XLog.d(TAG, "start schedule cloud search subDevice: timeout=" + getTotalTimeout());
        GatewaySearchFlag searchFlag = null;
        // Only flags 0 to 4 produce a flag frame; other values, including the default -1, leave it
        // null.
        if (mBuilder.mFlag == 0
                || mBuilder.mFlag == 1
                || mBuilder.mFlag == 2
                || mBuilder.mFlag == 3
                || mBuilder.mFlag == 4) {
            searchFlag = new GatewaySearchFlag((byte) mBuilder.mFlag);
        }

        GatewayLimitOffset limitOffset = null;
        // Paging needs both values non-negative. Example: setLimitOffset(10, 20) yields a frame
        // made with offset 20 then limit 10, while setLimitOffset(10, -1) yields null.
        if (mBuilder.mLimit >= 0 && mBuilder.mOffset >= 0) {
            limitOffset = new GatewayLimitOffset((short) mBuilder.mOffset, (short) mBuilder.mLimit);
        }

        XLog.d(TAG, "start schedule local search subDevice: timeout=" + getTotalTimeout() + " gateway device:" + getDevice().getDeviceTag());

        // 加入searchFlag和limitOffset
        if (builder instanceof XLinkGatewayLocalSearchDeviceTask.Builder) {
            XLinkGatewayLocalSearchDeviceTask.Builder b = (XLinkGatewayLocalSearchDeviceTask.Builder)builder;
            b.setFlagFrame(searchFlag).setLimitFrame(limitOffset);
            // A positive total timeout turns on continuous search; with 0 or less that setting is
            // left unchanged.
            if (getTotalTimeout() > 0) {
                b.setContinuousSearch(true);
            }
        } else if (builder instanceof XLinkGatewayCloudSearchDeviceTask.Builder) {
            XLinkGatewayCloudSearchDeviceTask.Builder b = (XLinkGatewayCloudSearchDeviceTask.Builder)builder;
            b.setFlagFrame(searchFlag).setLimitFrame(limitOffset);
            if (getTotalTimeout() > 0) {
                b.setContinuousSearch(true);
            }
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getTaskName() {
        return TAG;
    }

    public static final class Builder extends XLinkSendPolicyTask.Builder<XLinkGatewaySearchSubDevicesOnceTask, Builder, List<XLinkCoreDevice>> {
        /**
         * All three default to -1, which wrapSearchOptionParams maps to no frame.
         */
        private int mFlag;
        private int mLimit;
        private int mOffset;

        private Builder() {
            mFlag = -1;
            mLimit = -1;
            mOffset = -1;
        }

        /**
         * 设置类型过滤.
         *
         * @param flag 需要过滤的设备类型
         * @return 构造器
         */
        public Builder setFlag(int flag) {
            mFlag = flag;
            return this;
        }

        /**
         * 分页搜索.
         *
         * @param limit 每页多少个子设备
         * @param offset 偏移量
         * @return 构造器
         */
        public Builder setLimitOffset(int limit, int offset) {
            mLimit = limit;
            mOffset = offset;
            return this;
        }

        @Override
        public XLinkGatewaySearchSubDevicesOnceTask build() {
            return new XLinkGatewaySearchSubDevicesOnceTask(this);
        }
    }
}
