/*
 * Scans a gateway for its sub-devices in repeated rounds until the total timeout runs out. Each
 * execute builds and starts one XLinkGatewaySearchSubDevicesOnceTask. When a round completes, the
 * found devices are filtered by product ID, handed to the listener and kept in mScanResultDevs.
 * The task then raises error 300103 so that onRetry asks for another round after mInterval
 * milliseconds. On error 300101 the last kept list, if not empty, becomes the final result, and
 * stopping the task cancels the round still running.
 */
package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.RetryUntilTimeoutTask;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class XLinkGatewayScanSubDevicesTask extends RetryUntilTimeoutTask<List<XDevice>> {
    private static final String TAG = "XLinkGatewayScanSubDevicesTask";

    /**
     * Holds the listener, gateway device, search options and interval that execute reads for each
     * round.
     */
    private Builder mBuilder;
    /**
     * The round currently running, or null; it is replaced in execute and cancelled in onStop.
     */
    private Task mSearchTask;
    /**
     * Device list from the latest completed round, overwritten each round and set as the final
     * result in onRetry for error 300101.
     */
    private List<XDevice> mScanResultDevs;

    protected XLinkGatewayScanSubDevicesTask(Builder builder) {
        super(builder);
        mBuilder = builder;
    }

    /**
     * always return "XLinkGatewayScanSubDevicesTask".
     *
     * @return "XLinkGatewayScanSubDevicesTask"
     */
    @Override
    public String getTaskName() {
        return TAG;
    }

    @Override
    public void onStart(Task<List<XDevice>> task) {
        super.onStart(task);
        // The listener is required because each completed round calls it; without one the task is
        // failed with code 400602.
        if (mBuilder.mListener == null) {
            setError(new XLinkCoreException("search subdevices listener is null", 400602));
            return;
        }
    }

    @Override
    public void execute() throws Exception {
        // A round left from an earlier attempt is cancelled first, so only the newest round is
        // kept and started.
        if (mSearchTask != null) {
            mSearchTask.cancel();
            mSearchTask = null;
        }
        // The whole total timeout is passed as this round's own timeout, so a single round may use
        // up the full scan time.
        mSearchTask = XLinkGatewaySearchSubDevicesOnceTask.newBuilder()
                .setXDevice(mBuilder.mGatewayDevice)
                .setFlag(mBuilder.mFlag)
                .setTotalTimeout(mBuilder.getTimeout())
                .setLimitOffset(mBuilder.mLimit, mBuilder.mOffset)
                .setListener(new TaskListenerAdapter<List<XLinkCoreDevice>>() {
                    @Override
                    public void onError(Task<List<XLinkCoreDevice>> task, Throwable error) {
                        // A round error is set on this task as it is, and onRetry then decides by
                        // its code whether another round follows.
                        setError(error);
                    }

                    @Override
                    public void onComplete(Task<List<XLinkCoreDevice>> task, List<XLinkCoreDevice> xLinkCoreDevices) {
                        // A round that completes after the total timeout is dropped without
                        // calling the listener or storing its list.
                        if (isTotalTimeout()) {
                            // 实际上已经超时的, 不再接着执行
                            return;
                        }
                        List<XDevice> ds = convertXLinkCoreDevice2XDevice(xLinkCoreDevices);
                        // The listener gets each round's list, including an empty one, before it
                        // is stored as the latest result.
                        mBuilder.mListener.onSearchResult(ds);
                        mScanResultDevs = ds;
                        // 本轮搜索结束, 通过错误码触发下一轮重试
                        setError(new XLinkCoreException(300103));
                    }
                })
                .build();
        XLinkSDK.startTask(mSearchTask);
    }

    @Override
    public void onStop(Task<List<XDevice>> task, Result<List<XDevice>> result) {
        // Cancels the round still running so no search outlives this task; it is cleared before
        // the parent's stop handling runs.
        if (mSearchTask != null) {
            mSearchTask.cancel();
            mSearchTask = null;
        }
        super.onStop(task, result);
    }

    @Override
    public boolean onRetry(Result<List<XDevice>> result) {
        // Errors are wrapped so any throwable can be switched on by code; a result without an
        // error goes to the parent's retry logic.
        if (result.error != null) {
            XLinkCoreException e = XLinkErrorCodeHelper.wrapXLinkCoreException(result.error);
            switch (e.getErrorCode()) {
                case 300103:
                    return true;
                case 300101:
                    // Example: if the last round found three devices, they become the final
                    // result; with none stored the task ends with the error. Either way this case
                    // falls through to default, so no retry follows.
                    if (mScanResultDevs != null && mScanResultDevs.size() > 0) {
                        XLog.d(TAG, "scan subdevs task timeout with set result devices list");
                        setResult(mScanResultDevs, true);
                    }
                default:
                    return false;
            }
        }
        return super.onRetry(result);
    }

    /**
     * get the delay time before the next retry.
     *
     * @param retryCount current retry count
     * @return milliseconds delay time before the next retry
     */
    @Override
    protected int onNextRetryInterval(int retryCount) {
        // The retry count is ignored, so rounds are spaced evenly, 5000 ms apart unless
        // setInterval changed it.
        return mBuilder.mInterval;
    }

    /**
     * Builds one XDevice per kept core device. Example: with product IDs [A] and results of
     * products A, B, A, two devices are returned; with a null or empty ID list all three are.
     */
    private List<XDevice> convertXLinkCoreDevice2XDevice(@NotNull Collection<XLinkCoreDevice> result) {
        List<XDevice> ds = new ArrayList<>(result.size());
        if (result.size() > 0) {
            if (mBuilder.mPids != null && mBuilder.mPids.size() > 0) {
                // 需要进行过滤
                for (XLinkCoreDevice d : result) {
                    if (mBuilder.mPids.contains(d.getProductId())) {
                        ds.add(new XDevice(d));
                    }
                }
            } else {
                // 不需要过滤
                for (XLinkCoreDevice d : result) {
                    ds.add(new XDevice(d));
                }
            }
        }
        return ds;
    }

    public static XLinkGatewayScanSubDevicesTask.Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends RetryUntilTimeoutTask.Builder<XLinkGatewayScanSubDevicesTask, XLinkGatewayScanSubDevicesTask.Builder, List<XDevice>> {
        /**
         * A value of -1 for flag, limit and offset means unset; the once task then builds no flag
         * frame or paging frame from it.
         */
        private int mFlag;
        private int mLimit;
        private int mOffset;
        private int mInterval;
        private List<String> mPids;

        private XDevice mGatewayDevice;
        private SearchSubDevicesListener mListener;

        private Builder() {
            mFlag = -1;
            mLimit = -1;
            mOffset = -1;
            mInterval = 5000;
            mPids = new ArrayList<>();

            // This call goes to the override below, so the default 30000 ms becomes both the
            // per-attempt timeout and the total timeout.
            setTotalTimeout(30000);
        }

        /**
         * 设置子设备ProductID, 用于过滤搜索结果
         */
        public Builder setProductIds(List<String> pids) {
            mPids = pids;
            return this;
        }

        /**
         * 无效, 超时时间请通过setTotalTimeout设置.
         */
        @Deprecated
        @Override
        public Builder setTimeout(int timeout) {
            // Ignores the value so the per-attempt timeout stays tied to the total timeout.
            return this;
        }

        /**
         * 设置扫描的总超时时间, 同时作为每轮搜索的超时时间.
         * 单位: 毫秒.
         *
         * @param timeout 超时时间.
         * @return 构造器
         */
        @Override
        public Builder setTotalTimeout(int timeout) {
            // Sets the per-attempt timeout through the parent, since this class's own setTimeout
            // does nothing.
            super.setTimeout(timeout);
            return super.setTotalTimeout(timeout);
        }

        /**
         * 设置网关设备.
         *
         * @param d 网关设备
         * @return 构造器
         */
        public Builder setXDevice(XDevice d) {
            mGatewayDevice = d;
            return this;
        }

        /**
         * set task execute/request interval in milliseconds<br/>
         * default is 5000 milliseconds, values not greater than 0 are ignored
         *
         * @param interval milliseconds interval
         * @return Builder
         */
        public Builder setInterval(int interval) {
            if (interval > 0) {
                mInterval = interval;
            }
            return this;
        }

        /**
         * 设置设备类型描述过滤.
         *
         * @param flag 过滤条件
         * @return 构造器
         */
        public Builder setFlag(int flag) {
            mFlag = flag;
            return this;
        }

        /**
         * 设置子设备分页.
         *
         * @param limit 每页子设备数
         * @param offset 偏移量
         * @return 构造器
         */
        public Builder setLimitOffset(int limit, int offset) {
            mLimit = limit;
            mOffset = offset;
            return this;
        }

        /**
         * 搜索结果回调.
         *
         * @param listener 搜索子设备结果回调
         * @return 构造器
         */
        public Builder setSearchSubDevicesListener(@NotNull SearchSubDevicesListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public XLinkGatewayScanSubDevicesTask build() {
            return new XLinkGatewayScanSubDevicesTask(this);
        }
    }
}
