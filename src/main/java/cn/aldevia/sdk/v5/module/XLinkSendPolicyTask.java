/*
 * Sends one request to a device over the local link or the cloud, chosen by a send policy, with
 * retries handled by RetryUntilTimeoutTask. onStart records a missing device as an error and falls
 * back to the SDK-wide policy when none was set. Each execute call picks a route, cancels any
 * running sub-task, and starts the one built by doLocal or doCloud through XLinkSDK. The route
 * persists in currentTaskType between attempts, so for any policy other than CLOUD_ONLY or
 * LOCAL_ONLY it alternates on each retry. onRetry stops on a result or on listed error codes, and
 * onStop cancels the sub-task.
 */
package cn.aldevia.sdk.v5.module;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.RetryUntilTimeoutTask;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.manager.XLinkSendDataPolicy;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XLinkSendPolicyTask<T> extends RetryUntilTimeoutTask<T> {
    private static final String TAG = "XLinkSendPolicyTask";
    /**
     * Default gap between retries, set by the Builder constructor.
     */
    private static final int RETRY_INTERVAL_MS = 1000;

    // values of currentTaskType
    private static final int TASK_UNKNOWN = 0;
    private static final int TASK_LOCAL = 1;
    private static final int TASK_CLOUD = 2;

    /**
     * Resolved by Builder.getRealDevice to the manager's instance when it has one.
     */
    private XDevice device;
    private XLinkSendDataPolicy sendPolicy;
    /**
     * Sub-task of the current attempt; replaced on each attempt and cancelled on stop.
     */
    private Task currentTask;
    /**
     * Starts at TASK_UNKNOWN and is never reset, so it remembers the last route across retries.
     */
    private int currentTaskType = TASK_UNKNOWN;

    public XLinkSendPolicyTask(Builder builder) {
        super(builder);
        this.device = builder.device;
        this.sendPolicy = builder.sendPolicy;
    }

    @Nullable
    protected Task getCurrentTask() {
        return currentTask;
    }

    public int getCurrentTaskType() {
        return currentTaskType;
    }

    public XDevice getDevice() {
        return device;
    }

    @Override
    public void onStart(Task<T> task) {
        super.onStart(task);
        if (device == null) {
            // Reported through setError; the policy fallback below still runs.
            setError(new XLinkCoreException("device is null", 400405));
        }

        if (sendPolicy == null) {
            // Read from the SDK config at start, not at build time.
            sendPolicy = XLinkSDK.getConfig().getSendDataPolicy();
        }
    }

    @Override
    public void execute() throws Exception {
        // The route is chosen again on every attempt, using the route held from the previous one.
        chooseExecutionWay(sendPolicy);
        //检测当前选择的任务状态是否正确
        switch (currentTaskType) {
            case TASK_LOCAL:
                executeLocal();
                break;

            case TASK_CLOUD:
                executeCloud();
                break;

            default:
                setError(new XLinkCoreException("unknown task executed way for trying", 400105));
                break;
        }

    }

    @Override
    public void onStop(Task<T> task, Task.Result<T> result) {
        super.onStop(task, result);
        // Stops any sub-task still running when this task finishes, whatever the outcome.
        cancelCurrentTask();
    }

    /**
     * Example with AUTO: on the first attempt, with neither link CONNECTED, localRTT 80 and
     * cloudRTT 120 picks local because 80 <= 120. The next attempt finds TASK_LOCAL and switches
     * to cloud, and the one after switches back. CLOUD_ONLY and LOCAL_ONLY fix the route every
     * time.
     */
    private void chooseExecutionWay(XLinkSendDataPolicy policy) {

        if (policy == XLinkSendDataPolicy.CLOUD_ONLY) {
            currentTaskType = TASK_CLOUD;

        } else if (policy == XLinkSendDataPolicy.LOCAL_ONLY) {
            currentTaskType = TASK_LOCAL;

        } else {
            if (currentTaskType == TASK_UNKNOWN) {
                if (policy == XLinkSendDataPolicy.AUTO) {
                    if (checkDeviceLocalStateValid()) {
                        currentTaskType = TASK_LOCAL;

                    } else if (checkDeviceCloudStateValid()) {
                        currentTaskType = TASK_CLOUD;

                    } else {
                        // RTTs decide only when neither link reports CONNECTED; equal values
                        // favour local.
                        int cloudRTT = XLinkDeviceManager.getInstance().getCloudRTT();
                        int localRTT = XLinkDeviceManager.getInstance().getLocalRTT(device.getDeviceTag());
                        XLog.d(TAG, "localRTT:" + localRTT + " cloudRTT:" + cloudRTT);
                        if (localRTT <= cloudRTT) {
                            currentTaskType = TASK_LOCAL;
                        } else {
                            currentTaskType = TASK_CLOUD;
                        }
                    }
                } else if (policy == XLinkSendDataPolicy.CLOUD_FIRST) {
                    currentTaskType = TASK_CLOUD;

                } else {
                    // Any other policy, including null, starts on the local route.
                    currentTaskType = TASK_LOCAL;
                }
            } else if (currentTaskType == TASK_LOCAL) {
                currentTaskType = TASK_CLOUD;

            } else if (currentTaskType == TASK_CLOUD) {
                currentTaskType = TASK_LOCAL;
            }
        }
    }

    private void executeLocal() {
        XLog.d(TAG, "do local request for " + device.getDeviceTag());
        // Cancels the previous attempt's sub-task before replacing it, so at most one sub-task
        // from this task is live.
        cancelCurrentTask();
        currentTask = doLocal(device);
        if (currentTask != null) {
            currentTaskType = TASK_LOCAL;
            XLinkSDK.startTask(currentTask);
        } else {
            // A null from doLocal becomes code 400105, which is in onRetry's no-retry list, so the
            // task ends instead of trying the other route.
            setError(new XLinkCoreException("can't handle local task", 400105));
        }
    }

    private void executeCloud() {
        XLog.d(TAG, "do cloud request for " + device.getDeviceTag());
        cancelCurrentTask();
        currentTask = doCloud(device);
        if (currentTask != null) {
            currentTaskType = TASK_CLOUD;
            XLinkSDK.startTask(currentTask);
        } else {
            setError(new XLinkCoreException("can't handle cloud task", 400105));
        }
    }

    private void cancelCurrentTask() {
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
    }

    protected boolean checkDeviceLocalStateValid() {
        // Protected so subclasses can change what counts as a usable link; read only in the AUTO
        // branch.
        return device.getLocalConnectionState() == XDevice.State.CONNECTED;
    }

    protected boolean checkDeviceCloudStateValid() {
        return device.getCloudConnectionState() == XDevice.State.CONNECTED;
    }

    /**
     * The returned task is started by executeLocal; null ends the attempt with error 400105.
     */
    @Nullable
    protected abstract Task doLocal(@NotNull XLinkCoreDevice device);

    @Nullable
    protected abstract Task doCloud(@NotNull XLinkCoreDevice device);

    @Override
    public boolean onRetry(Task.Result<T> result) {
        // A non-null result counts as success and ends retrying, and it is checked before any
        // error.
        if (result.result != null) {
            return false;
        }
        if (result.error != null) {
            int errorCode = XLinkErrorCodeHelper.getErrorCodeFromException(result.error);

            // errors that retrying cannot fix
            switch (errorCode) {
                case 400101:
                case 400103:
                case 400105:
                    return false;

                case 400201:
                case 400202:
                case 400203:
                case 400204:
                case 400205:
                case 400206:
                case 400207:
                case 400208:
                    return false;

                case 400301:
                case 400316:
                    return false;

                case 400401:
                case 400402:
                    return false;

                case 400601:
                case 400602:
                    return false;
            }
        }

        // Unlisted codes, and results with neither value, fall through to the base class's retry
        // rule.
        return super.onRetry(result);
    }

    public abstract static class Builder<T extends XLinkSendPolicyTask<V>, B extends XLinkSendPolicyTask.Builder, V> extends RetryUntilTimeoutTask.Builder<T, B, V> {
        private XDevice device;
        private XLinkSendDataPolicy sendPolicy;

        protected Builder() {
            super();
            // Goes through super.setTimeout because this class's setTimeout ignores its argument.
            // Callers set the limit with setTotalTimeout, which sets both.
            super.setTimeout(0);
            setRetryInterval(RETRY_INTERVAL_MS);
        }

        /**
         * Prefers the XLinkDeviceManager's instance for the same tag, so state lookups use the
         * managed copy. Otherwise the given device is kept, and null stays null.
         */
        protected XDevice getRealDevice(XDevice device) {
            XDevice realDevice = null;
            if (device != null) {
                XDevice manageDevice = XLinkDeviceManager.getInstance().getDevice(device.getDeviceTag());
                realDevice = manageDevice != null ? manageDevice : device;
            }
            return realDevice;
        }

        @Override
        @Deprecated
        public B setTimeout(int timeout) {
            return (B) this;
        }

        @Override
        public B setTotalTimeout(int timeout) {
            super.setTimeout(timeout);
            return (B) super.setTotalTimeout(timeout);
        }

        public B setXDevice(XDevice device) {
            this.device = getRealDevice(device);
            return (B) this;
        }

        /**
         * NotNull is only an annotation; a null passes through, and onStart then replaces it with
         * the config policy.
         */
        public B setSendPolicy(@NotNull XLinkSendDataPolicy policy) {
            this.sendPolicy = policy;
            return (B) this;
        }

    }
}
