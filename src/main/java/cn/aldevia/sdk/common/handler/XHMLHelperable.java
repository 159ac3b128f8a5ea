package cn.aldevia.sdk.common.handler;

/**
 * Platform implementation of handlers, loopers and messages that XLinkHandlerHelper hands out.
 */
public interface XHMLHelperable {

    XLooperable getMainLooperable();

    /** The looper of the calling thread, null when it has none. */
    XLooperable getCurrentThreadLooper();

    XLooperable newIndependentLooperable();

    XLooperable newThreadLooperable();

    XHandlerable getHandlerable(XLooperable looperable);

    void prepareLooperable(XHandlerable handlerable, XLooperable looperable);

    XMessageable getMessageable(int msgId, Object obj, Runnable runnable, XBundle bundle);
}
