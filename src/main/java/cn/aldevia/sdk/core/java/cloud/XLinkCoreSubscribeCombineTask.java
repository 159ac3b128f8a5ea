/*
 * Subscribes a device as a retrying task that first makes sure it holds a ticket. A ticket from
 * the builder or an earlier attempt is used directly; otherwise an XLinkLocalGetTicketTask fetches
 * one, and its success starts an XLinkCoreSubscribeDeviceTask. Both children go to the executor's
 * task queue, and their listeners copy results and errors onto this task, so this task's retry
 * rules decide what follows. The ticket and the two child references persist across attempts:
 * execute and onStop cancel any child still referenced. A subscribe error with code 201603 clears
 * the ticket so the next attempt fetches a new one.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.local.XLinkLocalGetTicketTask;
import cn.aldevia.sdk.core.java.mqtt.CloudMQTTClientManager;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreSubscribeResult;
import cn.aldevia.sdk.task.RetryUntilTimeoutTask;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListener;
import cn.aldevia.sdk.task.exception.CancellationException;

import java.util.Random;

public class XLinkCoreSubscribeCombineTask
        extends RetryUntilTimeoutTask<XLinkCoreSubscribeResult> {
    private static final String TAG = "XLinkCoreSubscribeCombineTask";

    private XLinkCoreDevice device;
    /**
     * A null or empty value means the next attempt requests a ticket before subscribing.
     */
    private byte[] ticket;
    /**
     * Each of these two references holds at most one child. It is cancelled and cleared at the
     * start of every execute and when the task stops.
     */
    private XLinkCoreSubscribeDeviceTask subscribeTask;
    private XLinkLocalGetTicketTask ticketTask;
    private int msgId;

    public XLinkCoreSubscribeCombineTask(Builder builder) {
        super(builder);
        this.device = builder.device;
        this.ticket = builder.ticket;
        // A value from 0 to 9999 picked once per task and exposed only through getMsgId. The
        // subscribe request takes its own id from TaskConfig.
        this.msgId = new Random().nextInt(10000);
    }

    @Override
    public void execute() throws Exception {
        // Without a device the task fails with code 400405 and starts no child.
        if(device == null) {
            setError(new XLinkCoreException("device is null", 400405));
            return;
        }
        // Cancels any child left from an earlier run before starting a new one, so at most one
        // child of each kind reports into this task.
        if(subscribeTask != null) {
            subscribeTask.cancel();
            subscribeTask = null;
        }
        if(ticketTask != null) {
            ticketTask.cancel();
            ticketTask = null;
        }
        subscribeOrGetTicket();
    }

    @Override
    public void onStop(Task<XLinkCoreSubscribeResult> task, Result<XLinkCoreSubscribeResult> result) {
        // Cancelling here produces no further error, because both child listeners ignore
        // CancellationException.
        super.onStop(task, result);
        if(subscribeTask != null) {
            subscribeTask.cancel();
            subscribeTask = null;
        }
        if(ticketTask != null) {
            ticketTask.cancel();
            ticketTask = null;
        }
    }

    private void doSubscribe(byte[] ticket) {
        XLog.d(TAG, "doSubscribe: ticket=" + ByteUtil.bytesToHex(ticket) + " depTimeout=" + getDependenceTimeout());

        // The child gets its own fixed 30-second total timeout, set independently of this task's
        // builder timeouts.
        subscribeTask = XLinkCoreSubscribeDeviceTask.newBuilder()
                .setTicket(ticket)
                .setTotalTimeout(30 * 1000)
                .setCoreDevice(device)
                .setListener(new TaskListener<XLinkCoreSubscribeResult>() {
                    @Override
                    public void onStart(Task<XLinkCoreSubscribeResult> task) {
                    }

                    @Override
                    public void onError(Task<XLinkCoreSubscribeResult> task, Throwable  error) {
                        // Cancellations come from execute or onStop and are not treated as
                        // failures of this task.
                        if (error instanceof CancellationException) {
                            return;
                        }
                        // ticket无效时清空，下次重新获取
                        if(XLinkErrorCodeHelper.getErrorCodeFromException(error) == 201603) {
                            // Only code 201603 drops the stored ticket. Any other failure keeps
                            // it, so the next attempt subscribes again with the same ticket.
                            XLog.d(TAG, "ticket invalid or error, get ticket again and retry");
                            XLinkCoreSubscribeCombineTask.this.ticket = null;

                        }
                        XLog.d(TAG, "do subscribe device fail with cloud state: " + CloudMQTTClientManager.getInstance().getCMConnectionState());
                        // The error is passed up unchanged so that onRetry can inspect its code.
                        XLinkCoreSubscribeCombineTask.this.setError(error);
                    }

                    @Override
                    public void onRetry(Task<XLinkCoreSubscribeResult> task, XLinkCoreSubscribeResult result) {
                        // do nothing
                    }

                    @Override
                    public void onComplete(Task<XLinkCoreSubscribeResult> task, XLinkCoreSubscribeResult result) {
                        // A null result sets neither a result nor an error on this task.
                        if (result != null) {
                            // Copies the assigned id into the device this task was built with
                            // before publishing the result.
                            device.setDeviceId(result.getDeviceId());
                            XLinkCoreSubscribeCombineTask.this.setResult(result);
                        }
                    }
                })
                .build();
        getExecutor().getTaskQueue().submit(subscribeTask);
    }

    private void subscribeOrGetTicket() {
        // A non-empty ticket skips the ticket request entirely.
        if (ticket != null && ticket.length > 0) {
            XLog.d(TAG, "ticket already get and try subscribe directly");
            doSubscribe(ticket);
            return;
        }
        XLog.d(TAG, "doGetTicket:");
        // 获取ticket
        ticketTask = XLinkLocalGetTicketTask.newBuilder()
                .setCoreDevice(device)
                .setListener(new TaskListener<byte[]>() {
                    @Override
                    public void onStart(Task<byte[]> task) {
                    }

                    @Override
                    public void onError(Task<byte[]> task, Throwable  error) {
                        if (error instanceof CancellationException) {
                            return;
                        }
                        XLinkCoreSubscribeCombineTask.this.setError(error);
                    }

                    @Override
                    public void onRetry(Task<byte[]> task, byte[] result) {
                        // do nothing
                    }

                    @Override
                    public void onComplete(Task<byte[]> task, byte[] bytes) {
                        // success
                        if (!ByteUtil.isEmpty(bytes)) {
                            XLog.d(TAG, "do get ticket success: " + ByteUtil.bytesToHex(bytes));
                            // Kept in the field so a later attempt can reuse it after a subscribe
                            // failure other than 201603.
                            ticket = bytes;
                            doSubscribe(bytes);
                        } else {
                            // An empty ticket becomes error 400101. Whether the ticket is fetched
                            // again is left to onRetry.
                            XLog.d(TAG, "ticket is empty and try get ticket again");
                            XLinkCoreSubscribeCombineTask.this.setError(new XLinkCoreException("get ticket result emtpy", 400101));
                        }
                    }
                }).build();
        getExecutor().getTaskQueue().submit(ticketTask);
    }

    @Override
    public boolean onRetry(Result<XLinkCoreSubscribeResult> result) {
        // A result always ends retrying.
        if(result.result != null) {
            return false;
        }
        if(result.error != null) {
            // These codes stop retrying at once. Any other error, or no error at all, is decided
            // by RetryUntilTimeoutTask.
            switch (XLinkErrorCodeHelper.getErrorCodeFromException(result.error)) {
                case 201602:
                case 201604:
                case 201605:
                case 300102:
                case 400203:
                case 400302:
                case 400303:
                case 400312:
                    return false;
            }
        }
        return super.onRetry(result);
    }

    public XLinkCoreDevice getCoreDevice() {
        return device;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getMsgId() {
        return msgId;
    }

    @Override
    public String getTaskName() {
        return TAG;
    }

    public static class Builder extends
            RetryUntilTimeoutTask.Builder<XLinkCoreSubscribeCombineTask, Builder, XLinkCoreSubscribeResult> {
        private XLinkCoreDevice device;
        private byte[] ticket;

        private Builder() {
            // Both timeouts start at 0 and apply unless the caller sets them on the builder.
            setTimeout(0);
            setTotalTimeout(0);
        }


        public Builder setCoreDevice(XLinkCoreDevice device) {
            this.device = device;
            return this;
        }

        public Builder setTicket(byte[] ticket) {
            this.ticket = ticket;
            return this;
        }

        @Override
        public XLinkCoreSubscribeCombineTask build() {
            return new XLinkCoreSubscribeCombineTask(this);
        }
    }
}
