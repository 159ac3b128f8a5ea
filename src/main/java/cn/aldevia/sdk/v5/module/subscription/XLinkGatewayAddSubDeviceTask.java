/*
 * Adds a sub device to a gateway as a retryable task that produces the target XDevice. onStart
 * checks the inputs. execute starts a chain of child tasks, each launched with XLinkSDK.startTask,
 * whose listener starts the next step: pair, then (when subscription is wanted) fetch a ticket and
 * subscribe with it, then connect and set the result. onRetry decides which errors end the whole
 * task. onStop raises mIsStopTrying and cancels the children, so a late callback that re-enters a
 * step returns without starting anything.
 */
package cn.aldevia.sdk.v5.module.subscription;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.cloud.XLinkCoreSubscribeCombineTask;
import cn.aldevia.sdk.core.model.XLinkCoreSubscribeResult;
import cn.aldevia.sdk.task.RetryUntilTimeoutTask;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.connection.XLinkGatewayGetSubDeviceTicketTask;
import cn.aldevia.sdk.v5.module.connection.XLinkGatewayPairSubDeviceTask;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;
import cn.aldevia.sdk.v5.util.XLinkGatewayDeviceHelper;

public class XLinkGatewayAddSubDeviceTask extends RetryUntilTimeoutTask<XDevice> {

    private static final String TAG = "XLinkGatewayAddSubDeviceTask";

    /**
     * Configuration read by every step; it is the same Builder instance that produced this task.
     */
    XLinkGatewayAddSubDeviceTask.Builder mBuilder;

    /**
     * Handles of the running child tasks, kept so that a restart or onStop can cancel them; each
     * is cleared once its step completes.
     */
    private Task mPairTask;
    private Task mGetTicketTask;
    private Task mSubscribeTask;
    /**
     * Set only by onStop; doPair, doGetSubDeviceTicket and doSubscribeSubDevice check it before
     * doing any work, but doConnectDevice does not.
     */
    private boolean mIsStopTrying;

    private XLinkGatewayAddSubDeviceTask(Builder builder) {
        super(builder);
        mBuilder = builder;
    }

    @Override
    public void onStart(Task<XDevice> task) {
        super.onStart(task);
        // The checks run in order and only the first failure is reported; both missing-input cases
        // share code 400405. Type 2 is the sub-device value that
        // XLinkGatewayDeviceHelper.parseDeviceInfo assigns.
        if (mBuilder.mXDevice == null || mBuilder.mTargetDevice == null) {
            setError(new XLinkCoreException("sub device is null",
                    400405));
        } else if (!XLinkDeviceManager.getInstance().containsKey(mBuilder.mXDevice.getDeviceTag())) {
            setError(new XLinkCoreException("gateway device can't be found in device-list",
                    400405));
        } else if (XLinkGatewayDeviceHelper.getDeviceTypeByDevTag(mBuilder.mTargetDevice.getDeviceTag()) != 2) {
            setError(new XLinkCoreException("device is not a sub device",
                    400601));
        }
    }

    @Override
    public void execute() throws Exception {
        // Only starts the chain; the outcome arrives later, when a child listener calls setResult
        // or setError.
        doPair();
    }

    private void resetTasks() {
        if (mPairTask != null) {
            mPairTask.cancel();
        }
        if (mGetTicketTask != null) {
            mGetTicketTask.cancel();
        }
        if (mSubscribeTask != null) {
            mSubscribeTask.cancel();
        }
        mPairTask = null;
        mGetTicketTask = null;
        mSubscribeTask = null;
    }

    private boolean checkIfStopTrying() {
        if (mIsStopTrying) {
            resetTasks();
            return true;
        }
        return false;
    }

    private void doPair() {
        if (checkIfStopTrying()) {
            return;
        }
        // Cancels a pair task that is still live before replacing the handle, so a restart from
        // onError cannot leave two pair tasks running.
        if (mPairTask != null && !mPairTask.isCanceled()) {
            mPairTask.cancel();
        }
        mPairTask = XLinkGatewayPairSubDeviceTask.newBuilder()
                .setXDevice(mBuilder.mXDevice)
                .setTargetDevice(mBuilder.mTargetDevice)
                .setListener(new TaskListenerAdapter<XDevice>(){
                    @Override
                    public void onComplete(Task<XDevice> task, XDevice result) {
                        mPairTask = null;
                        if (mBuilder.mNeedSubscription) {
                            doGetSubDeviceTicket();
                        } else {
                            doConnectDevice();
                        }
                    }

                    @Override
                    public void onError(Task<XDevice> task, Throwable error) {
                        int errorCode = XLinkErrorCodeHelper.getErrorCodeFromException(error);
                        // 602101 and 602103 fail this task; any other code starts pairing again at
                        // once, with no delay here, until one of those codes, success or onStop
                        // ends the loop. The same two codes are in onRetry's list, so they are not
                        // retried at the outer level either.
                        switch (errorCode) {
                            case 602101:
                            case 602103:
                                setError(error);
                                break;
                            default:
                                doPair();
                                break;
                        }

                    }
                })
                .build();
        XLinkSDK.startTask(mPairTask);
    }

    private void doGetSubDeviceTicket() {
        if (checkIfStopTrying()) {
            return;
        }
        if (mGetTicketTask != null && !mGetTicketTask.isCanceled()) {
            mGetTicketTask.cancel();
        }
        mGetTicketTask = XLinkGatewayGetSubDeviceTicketTask.newBuilder()
                .setXDevice(mBuilder.mXDevice)
                .setTargetDevice(mBuilder.mTargetDevice)
                .setListener(new TaskListenerAdapter<byte[]>(){
                    @Override
                    public void onComplete(Task<byte[]> task, byte[] result) {
                        mGetTicketTask = null;
                        // The ticket bytes are passed unchanged to the subscribe step.
                        doSubscribeSubDevice(result);
                    }

                    @Override
                    public void onError(Task<byte[]> task, Throwable error) {
                        int errCode = XLinkErrorCodeHelper.getErrorCodeFromException(error);
                        // Mirrors the pair step: 603601 and 603602 are final, and every other
                        // error fetches the ticket again immediately.
                        switch (errCode) {
                            case 603601:
                            case 603602:
                                setError(error);
                                break;
                            default:
                                doGetSubDeviceTicket();
                                break;

                        }
                    }
                })
                .build();
        XLinkSDK.startTask(mGetTicketTask);
    }

    private void doSubscribeSubDevice(byte[] subTicket) {
        if (checkIfStopTrying()) {
            return;
        }
        if (mSubscribeTask != null && !mSubscribeTask.isCanceled()) {
            mSubscribeTask.cancel();
        }
        // A subscribe failure is not restarted here; it goes straight to setError, and onRetry
        // then decides whether the whole task runs again.
        mSubscribeTask = XLinkCoreSubscribeCombineTask.newBuilder()
                .setCoreDevice(mBuilder.mTargetDevice)
                .setTicket(subTicket)
                .setListener(new TaskListenerAdapter<XLinkCoreSubscribeResult>() {
                    @Override
                    public void onComplete(Task<XLinkCoreSubscribeResult> task, XLinkCoreSubscribeResult result) {
                        XLinkGatewayAddSubDeviceTask.this.doConnectDevice();
                    }

                    @Override
                    public void onError(Task<XLinkCoreSubscribeResult> task, Throwable error) {
                        XLinkGatewayAddSubDeviceTask.this.setError(error);
                    }
                })
                .build();
        XLinkSDK.startTask(mSubscribeTask);
    }

    private void doConnectDevice() {
        // Neither connect call is awaited and neither outcome is checked, so the target device is
        // reported as the result whatever they do. Cloud connection is tied to mNeedSubscription
        // because only that path subscribed the device.
        if (mBuilder.mConnectLocal) {
            XLinkDeviceManager.getInstance().connectDeviceLocal(mBuilder.mTargetDevice, null);
        }
        if (mBuilder.mNeedSubscription) {
            XLinkDeviceManager.getInstance().connectDeviceCloud(mBuilder.mTargetDevice);
        }
        XLinkGatewayAddSubDeviceTask.this.setResult(mBuilder.mTargetDevice);
    }
    @Override
    public boolean onRetry(Task.Result<XDevice> result) {
        // A non-null result means success, so the task never retries after it. Listed error codes
        // are treated as final; any other error, and a result with neither value set, is left to
        // RetryUntilTimeoutTask's own decision.
        if (result.result != null) {
            return false;
        }
        if (result.error != null) {
            XLog.d(TAG, "add sub device error:" + result.error);
            int errorCode = XLinkErrorCodeHelper.getErrorCodeFromException(result.error);
            switch (errorCode) {
                case 100601:
                case 201602:
                case 201604:
                case 201605:
                case 400207:
                case 400208:
                case 400301:
                case 602101:
                case 602103:
                case 602301:
                case 602302:
                case 603601:
                case 603602:
                    return false;
                default:
                    break;
            }
        }
        return super.onRetry(result);
    }

    @Override
    public void onStop(Task<XDevice> task, Result<XDevice> originResult) {
        super.onStop(task, originResult);
        // The flag must be set as well as the tasks cancelled, because a callback already in
        // progress may still call doPair or another step.
        mIsStopTrying = true;
        resetTasks();
    }

    public static XLinkGatewayAddSubDeviceTask.Builder newBuilder() {
        return new XLinkGatewayAddSubDeviceTask.Builder();
    }

    public static class Builder extends RetryUntilTimeoutTask.Builder<XLinkGatewayAddSubDeviceTask, Builder, XDevice> {
        private XDevice mXDevice;
        private XDevice mTargetDevice;
        /**
         * Both options default to true, so a builder with only the two devices set does pair,
         * ticket, subscribe, local connect and cloud connect.
         */
        private boolean mNeedSubscription = true;
        private boolean mConnectLocal = true;

        private Builder() {

        }

        public Builder setXDevice(XDevice xDevice) {
            this.mXDevice = xDevice;
            return this;
        }

        public Builder setTargetDevice(XDevice targetDevice) {
            this.mTargetDevice = targetDevice;
            return this;
        }

        /**
         * setConnectLocal
         * @param connectLocal connect sub-device-local after add to the gateway
         */
        public Builder setConnectLocal(boolean connectLocal) {
            this.mConnectLocal = connectLocal;
            return this;
        }

        public Builder setNeedSubscription(boolean needSubscription) {
            this.mNeedSubscription = needSubscription;
            return this;
        }
        @Override
        public Builder setTimeout(int timeout) {
            // The caller's timeout becomes the total timeout of the retry loop. For example,
            // setTimeout(30000) stores 30000 as the total, and build later sets the base per-run
            // timeout to 0.
            super.setTotalTimeout(timeout);
            return this;
        }

        @Override
        public XLinkGatewayAddSubDeviceTask build() {
            // Calls the base setTimeout directly, skipping the override above, so the zero does
            // not overwrite the total timeout.
            super.setTimeout(0);
            return new XLinkGatewayAddSubDeviceTask(this);
        }
    }

}
