/*
 * A single instance builds every wrapper: independent and thread loopers each start a new
 * HandlerThread, while the main and current-thread loopers wrap Android Loopers that already
 * exist. Handlers require an XLinkLooper, and messages are taken from Android's Message pool.
 */
package cn.aldevia.wrapper.handler;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.aldevia.sdk.common.handler.XBundle;
import cn.aldevia.sdk.common.handler.XHMLHelperable;
import cn.aldevia.sdk.common.handler.XHandlerable;
import cn.aldevia.sdk.common.handler.XLooperable;
import cn.aldevia.sdk.common.handler.XMessageable;

/**
 * Android implementation of the SDK's handlers, loopers and messages: XLinkHandler on Android
 * Handlers, XLinkLooper on the main Looper or a started HandlerThread, XLinkMessage on Messages.
 */
public class XLinkXHMLHelperImp implements XHMLHelperable {

    private static final XLinkXHMLHelperImp INSTANCE = new XLinkXHMLHelperImp();

    public static XLinkXHMLHelperImp getInstance() {
        return INSTANCE;
    }

    @Override
    public XLooperable getMainLooperable() {
        return new XLinkLooper(Looper.getMainLooper());
    }

    @Override
    public XLooperable getCurrentThreadLooper() {
        Looper looper = Looper.myLooper();
        // A thread without a prepared Looper gets null, so callers must check before making a
        // handler from it.
        return looper != null ? new XLinkLooper(looper) : null;
    }

    @Override
    public XLooperable newIndependentLooperable() {
        return startThread("XLinkIndependentLooper");
    }

    @Override
    public XLooperable newThreadLooperable() {
        return startThread("XLinkThreadLooper");
    }

    private XLooperable startThread(String name) {
        HandlerThread thread = new HandlerThread(name);
        // Started before it is wrapped so that its Looper exists; each call starts a thread of its
        // own.
        thread.start();
        return new XLinkLooper(thread);
    }

    @Override
    public XHandlerable getHandlerable(XLooperable looperable) {
        // The cast throws ClassCastException for any XLooperable not made by this class.
        return new XLinkHandler(((XLinkLooper) looperable).getLooper());
    }

    /**
     * Nothing to do on Android: the main Looper and started HandlerThreads already loop.
     */
    @Override
    public void prepareLooperable(XHandlerable handlerable, XLooperable looperable) {
    }

    @Override
    public XMessageable getMessageable(int msgId, Object obj, Runnable runnable, XBundle bundle) {
        // With a runnable, the message carries it as its callback and has no target; otherwise an
        // empty message is taken from the pool.
        Message message = runnable != null ? Message.obtain(null, runnable) : Message.obtain();
        message.what = msgId;
        message.obj = obj;
        if (bundle != null) {
            // The XBundle is converted into an Android Bundle; with no bundle the message data is
            // left untouched.
            message.setData(XLinkMessage.convertXBundle2Bundle(bundle));
        }
        return new XLinkMessage(message);
    }
}
