package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.java.cloud.XLinkCloudGetTicketTask;
import cn.aldevia.sdk.core.java.local.XLinkLocalGetTicketTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.module.XLinkSendPolicyTask;

import org.jetbrains.annotations.NotNull;

/**
 * Fetches a ticket from the device as raw bytes, locally or through the cloud as chosen by the
 * send policy. The bytes are passed on unchanged.
 */
public class XLinkGetTicketTask extends XLinkSendPolicyTask<byte[]> {
    final static private String logTag = "XLinkGetTicketTask";

    /**
     * constructor for building this class
     *
     * @param builder builder
     */
    public XLinkGetTicketTask(Builder builder) {
        super(builder);
    }

    /**
     * 本地发送
     *
     * @param device with which dev would build and return an task for local send
     * @return the task for local send
     */
    @Override
    protected Task doLocal(@NotNull XLinkCoreDevice device) {
        return XLinkLocalGetTicketTask.newBuilder()
                .setCoreDevice(getDevice())
                .setListener(new TaskListenerAdapter<byte[]>() {
                    @Override
                    public void onComplete(Task<byte[]> task, byte[] result) {
                        XLog.d(logTag, "get ticket local success");
                        // Sets the outer task's result with the ticket bytes exactly as received.
                        // No copy or check is made.
                        XLinkGetTicketTask.this.setResult(result);
                    }

                    @Override
                    public void onError(Task<byte[]> task, Throwable error) {
                        XLog.d(logTag, "get ticket local fail:[" + error + "]");
                        // The local error is handed on as it is, so the send policy sees the
                        // original cause.
                        setError(error);
                    }
                })
                .build();
    }

    /**
     * 云端发送
     *
     * @param device with which dev would build and return an task for cloud send
     * @return the task for cloud send
     */
    @Override
    protected Task doCloud(@NotNull XLinkCoreDevice device) {
        return XLinkCloudGetTicketTask.newBuilder()
                .setCoreDevice(getDevice())
                .setListener(new TaskListenerAdapter<byte[]>() {
                    @Override
                    public void onComplete(Task<byte[]> task, byte[] result) {
                        XLog.d(logTag, "get ticket cloud success");
                        // Same as the local path: the cloud ticket bytes become the result
                        // unchanged.
                        XLinkGetTicketTask.this.setResult(result);
                    }

                    @Override
                    public void onError(Task<byte[]> task, Throwable error) {
                        XLog.d(logTag, "get ticket cloud fail:[" + error + "]");
                        // The cloud error is handed on unchanged after logging.
                        setError(error);
                    }
                })
                .build();
    }

    /**
     * return the builder of this class
     *
     * @return the builder of this task
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * always return "XLinkGetTicketTask"
     *
     * @return always "XLinkGetTicketTask"
     */
    @Override
    public String getTaskName() {
        return logTag;
    }

    public final static class Builder extends XLinkSendPolicyTask.Builder<XLinkGetTicketTask, Builder, byte[]> {
        /**
         * 构造函数
         */
        private Builder() {
        }

        /**
         * 构建Task
         *
         * @return Return Task实例
         */
        @Override
        public XLinkGetTicketTask build() {
            // No options beyond those of the send-policy builder. The device is taken from the
            // base builder.
            return new XLinkGetTicketTask(this);
        }
    }
}
