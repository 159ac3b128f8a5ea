package cn.aldevia.sdk.common.handler;

/**
 * Entry point for handlers, loopers and messages; the platform implementation is set with
 * setHandlerHelperable before use (the Android wrapper sets its own).
 */
public class XLinkHandlerHelper {

    private static final XLinkHandlerHelper INSTANCE = new XLinkHandlerHelper();

    private volatile XHMLHelperable mHelper;

    public static XLinkHandlerHelper getInstance() {
        return INSTANCE;
    }

    public void setHandlerHelperable(XHMLHelperable helper) {
        mHelper = helper;
    }

    public XLooperable getMainLooperable() {
        return mHelper.getMainLooperable();
    }

    public XLooperable getCurrentThreadLooper() {
        return mHelper.getCurrentThreadLooper();
    }

    /** A looper on a new thread of its own. */
    public XLooperable newIndependentLooperable() {
        return mHelper.newIndependentLooperable();
    }

    public XLooperable newThreadLooperable() {
        return mHelper.newThreadLooperable();
    }

    public XHandlerable getHandlerable(XLooperable looperable) {
        return mHelper.getHandlerable(looperable);
    }

    public void prepareLooperable(XHandlerable handlerable, XLooperable looperable) {
        mHelper.prepareLooperable(handlerable, looperable);
    }

    public XMessageable getMessageable(int msgId) {
        return mHelper.getMessageable(msgId, null, null, null);
    }

    public XMessageable getMessageable(int msgId, Object obj) {
        return mHelper.getMessageable(msgId, obj, null, null);
    }

    public XMessageable getMessageable(int msgId, Object obj, Runnable runnable, XBundle bundle) {
        return mHelper.getMessageable(msgId, obj, runnable, bundle);
    }
}
