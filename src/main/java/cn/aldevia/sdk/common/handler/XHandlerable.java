package cn.aldevia.sdk.common.handler;

/**
 * Delivers messages and runnables on the thread of its XLooperable; plain messages go to the
 * XMsgHandleAction that is set.
 */
public interface XHandlerable {

    XLooperable getXLooper();

    void releaseXHandler();

    boolean hasXMessage(int msgId);

    void removeXMessages(int msgId);

    void removeCallbacksAndXMessages(Object token);

    void sendXMessage(XMessageable message);

    void sendEmptyXMessage(int msgId);

    void postXRunnable(Runnable runnable);

    void postXRunnableDelayed(Runnable runnable, long delayMillis);

    void postXRunnableDelayed(Runnable runnable, Object token, long delayMillis);

    void sendXMessageDelayed(XMessageable message, long delayMillis);

    void setXHandleMsgAction(XMsgHandleAction action);
}
