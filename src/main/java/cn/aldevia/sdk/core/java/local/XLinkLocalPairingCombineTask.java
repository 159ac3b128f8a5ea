/*
 * Runs local pairing as two queued sub-tasks in sequence: first a pairing handshake that carries
 * the ticket and pin code, then the pairing step, once the handshake reports a pairing session id.
 * Results and errors of the sub-tasks reach this task through listeners, and cancellations are
 * ignored. The sub-task references are the shared state: execute cancels any left from an earlier
 * run, and onStop cancels whatever is still running. onStart and onStop also bracket the run with
 * an Advertiser acquire and release.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCorePairingResult;
import cn.aldevia.sdk.core.util.Advertiser;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListener;
import cn.aldevia.sdk.task.exception.CancellationException;

public class XLinkLocalPairingCombineTask extends Task<XLinkCorePairingResult> {
    public static final String LOG_TAG = "XLinkLocalPairingCombineTask";

    /**
     * Passed unchanged to the handshake task; the pairing step receives only the device.
     */
    private byte[] ticket;
    private short pinCode;
    private XLinkCoreDevice coreDevice;
    private XLinkLocalPairingHandshakeTask handshakeTask;
    private XLinkLocalPairingTask pairingTask;

    public static class Builder extends Task.Builder<XLinkLocalPairingCombineTask, Builder, XLinkCorePairingResult> {
        private byte[] ticket;
        private short pinCode;
        private XLinkCoreDevice coreDevice;

        /**
         * The combine task's own timeout is set to 0 in place of the base default. The sub-task
         * builders below set no timeout of their own.
         */
        private Builder() {
            super();
            setTimeout(0);
        }

        public Builder setTicket(byte[] ticket) {
            this.ticket = ticket;
            return this;
        }

        public Builder setPinCode(short pinCode) {
            this.pinCode = pinCode;
            return this;
        }

        public Builder setCoreDevice(XLinkCoreDevice coreDevice) {
            this.coreDevice = coreDevice;
            return this;
        }

        @Override
        public XLinkLocalPairingCombineTask build() {
            return new XLinkLocalPairingCombineTask(this);
        }
    }

    private XLinkLocalPairingCombineTask(Builder builder) {
        super(builder);
        ticket = builder.ticket;
        pinCode = builder.pinCode;
        coreDevice = builder.coreDevice;
    }

    @Override
    public void execute() throws Exception {
        // Neither sub-task can be built without a device, so execution stops here with an error.
        if (coreDevice == null) {
            setError(new XLinkCoreException("device is null", 400405));
            return;
        }
        // Cancels sub-tasks left from an earlier execution before a new chain starts, so at most
        // one chain is tracked by these fields.
        if (handshakeTask != null) {
            handshakeTask.cancel();
            handshakeTask = null;
        }
        if (pairingTask != null) {
            pairingTask.cancel();
            pairingTask = null;
        }
        startHandshake();
    }

    @Override
    public void onStart(Task<XLinkCorePairingResult> task) {
        super.onStart(task);
        // Each acquire here is matched by the release in onStop, so both overrides must keep
        // running and stay paired.
        Advertiser.getInstance().acquire();
    }

    @Override
    public void onStop(Task<XLinkCorePairingResult> task, Result<XLinkCorePairingResult> result) {
        super.onStop(task, result);
        // Cancelling here keeps sub-tasks from outliving this task. The CancellationException this
        // produces is dropped by the listeners.
        if (handshakeTask != null) {
            handshakeTask.cancel();
            handshakeTask = null;
        }
        if (pairingTask != null) {
            pairingTask.cancel();
            pairingTask = null;
        }
        Advertiser.getInstance().release();
    }

    private void startHandshake() {
        handshakeTask = XLinkLocalPairingHandshakeTask.newBuilder()
                .setTicket(ticket)
                .setPinCode(pinCode)
                .setCoreDevice(coreDevice)
                .setListener(new TaskListener<String>() {
                    @Override
                    public void onStart(Task<String> task) {

                    }

                    @Override
                    public void onError(Task<String> task, Throwable t) {
                        // Cancellations are dropped, so cancelling a sub-task never becomes this
                        // task's error. Any other failure ends the combined task.
                        if (!(t instanceof CancellationException)) {
                            setError(t);
                        }
                    }

                    @Override
                    public void onComplete(Task<String> task, String s) {
                        // The handshake result is the pairing session id in hex. Any non-null
                        // value starts pairing; a null result starts nothing.
                        if (s != null) {
                            startPairing();
                        }
                    }

                    @Override
                    public void onRetry(Task<String> task, String s) {

                    }
                })
                .build();
        // Sub-tasks are submitted to the executor's queue instead of running inline in this task.
        getExecutor().getTaskQueue().submit(handshakeTask);
    }

    private void startPairing() {
        pairingTask = XLinkLocalPairingTask.newBuilder()
                .setCoreDevice(coreDevice)
                .setListener(new TaskListener<XLinkCorePairingResult>() {
                    @Override
                    public void onStart(Task<XLinkCorePairingResult> task) {

                    }

                    @Override
                    public void onError(Task<XLinkCorePairingResult> task, Throwable t) {
                        if (!(t instanceof CancellationException)) {
                            setError(t);
                        }
                    }

                    @Override
                    public void onComplete(Task<XLinkCorePairingResult> task, XLinkCorePairingResult result) {
                        // Only a non-null pairing result completes the combined task.
                        if (result != null) {
                            setResult(result);
                        }
                    }

                    @Override
                    public void onRetry(Task<XLinkCorePairingResult> task, XLinkCorePairingResult xLinkCorePairingResult) {

                    }
                })
                .build();
        getExecutor().getTaskQueue().submit(pairingTask);
    }

    public byte[] getTicket() {
        return ticket;
    }

    public XLinkCoreDevice getCoreDevice() {
        return coreDevice;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getTaskName() {
        return LOG_TAG;
    }
}
