/*
 * Adapts an Android Handler to the SDK's XHandlerable interface so SDK code can post runnables and
 * messages onto an Android looper. Messages cross the boundary as XLinkMessage: outgoing sends
 * unwrap the underlying Message, and handleMessage wraps each incoming Message and passes it to
 * the action set through setXHandleMsgAction. getXLooper lazily wraps this handler's looper in an
 * XLinkLooper and keeps it in step. releaseXHandler drops both references; after that, incoming
 * messages are ignored and the next getXLooper builds a fresh wrapper.
 */
package cn.aldevia.wrapper.handler;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.aldevia.sdk.common.handler.XHandlerable;
import cn.aldevia.sdk.common.handler.XLooperable;
import cn.aldevia.sdk.common.handler.XMessageable;
import cn.aldevia.sdk.common.handler.XMsgHandleAction;

@SuppressLint("HandlerLeak")
public class XLinkHandler extends Handler implements XHandlerable {

    /**
     * Created lazily by getXLooper; getXLooper rewrites its package-private mLooper field directly
     * rather than replacing the wrapper.
     */
    XLinkLooper mXlooper;
    /**
     * Null until it is set and again after releaseXHandler; while it is null, handleMessage drops
     * every message.
     */
    XMsgHandleAction mHandleAction;

    public XLinkHandler() {
        super();

    }

    public XLinkHandler(Callback callback) {
        super(callback);

    }

    public XLinkHandler(Looper looper, Callback callback) {
        super(looper, callback);

    }

    public XLinkHandler(Looper looper) {
        super(looper);

    }

    /*
     * @see cn.aldevia.sdk.common.handler.XHandlerable#getXLooper()
     */
    @Override
    public XLooperable getXLooper() {
        // The wrapper is built once a looper exists. If the cached wrapper points at a different
        // Looper, its field is overwritten in place, so callers already holding that wrapper see
        // the current Looper.
        if(mXlooper == null && getLooper() != null){
            mXlooper = new XLinkLooper(getLooper());
        }else if(mXlooper != null && mXlooper.mLooper != getLooper()){
            mXlooper.mLooper = getLooper();
        }
        return mXlooper;
    }

    /*
     * @see cn.aldevia.sdk.common.handler.XHandlerable#releaseXHandler()
     */
    @Override
    public void releaseXHandler() {
        mXlooper = null;
        mHandleAction = null;
    }

    /*
     * @see cn.aldevia.sdk.common.handler.XHandlerable#hasXMessage(int)
     */
    @Override
    public boolean hasXMessage(int msgID) {
        return hasMessages(msgID);
    }

    /*
     * @see cn.aldevia.sdk.common.handler.XHandlerable#removeXMessages(int)
     */
    @Override
    public void removeXMessages(int msgID) {
        removeMessages(msgID);
    }

    /*
     * @see cn.aldevia.sdk.common.handler.XHandlerable#removeCallbacksAndXMessages(java.lang.Object)
     */
    @Override
    public void removeCallbacksAndXMessages(Object token) {
        removeCallbacksAndMessages(token);
    }

    /*
     * @see cn.aldevia.sdk.common.handler.XHandlerable#sendXMessage(cn.aldevia.sdk.common.handler.XMessageable)
     */
    @Override
    public void sendXMessage(XMessageable xmsg) {
        // A zero delay goes through the same type check, so only XLinkMessage instances are ever
        // sent.
        sendXMessageDelayed(xmsg, 0);
    }

    /*
     * @see cn.aldevia.sdk.common.handler.XHandlerable#sendEmptyXMessage(int)
     */
    @Override
    public void sendEmptyXMessage(int what) {
        sendEmptyMessage(what);
    }

    /*
     * @see cn.aldevia.sdk.common.handler.XHandlerable#postXRunnable(java.lang.Runnable)
     */
    @Override
    public void postXRunnable(Runnable runnable) {
        post(runnable);
    }

    /*
     * @see cn.aldevia.sdk.common.handler.XHandlerable#postXRunnableDelayed(java.lang.Runnable, long)
     */
    @Override
    public void postXRunnableDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }


    /*
     * @see cn.aldevia.sdk.common.handler.XHandlerable#postXRunnableDelayed(java.lang.Runnable, java.lang.Object, long)
     */
    @Override
    public void postXRunnableDelayed(Runnable runnable, Object token, long delayMillis) {
        // The message's callback is the runnable and its obj is the token, so
        // removeCallbacksAndXMessages with the same token can cancel this post before it runs.
        Message m = Message.obtain(this, runnable);
        m.obj = token;
        sendMessageDelayed(m, delayMillis);
    }

    /*
     * @see cn.aldevia.sdk.common.handler.XHandlerable#sendXMessageDelayed(cn.aldevia.sdk.common.handler.XMessageable, long)
     */
    @Override
    public void sendXMessageDelayed(XMessageable xmsg, long delayMillis) {
        // Any other XMessageable implementation is dropped without an error, because only
        // XLinkMessage carries an Android Message.
        if(xmsg instanceof XLinkMessage){
            sendMessageDelayed(((XLinkMessage)xmsg).getMessage(), delayMillis);
        }
    }

    /*
     * @see cn.aldevia.sdk.common.handler.XHandlerable#setXHandleMsgAction(cn.aldevia.sdk.common.handler.XMsgHandleAction)
     */
    @Override
    public void setXHandleMsgAction(XMsgHandleAction handleMsgAction) {
        mHandleAction = handleMsgAction;
    }

    @Override
    public void handleMessage(Message msg) {
        if(mHandleAction != null){
            // A new wrapper is made for each delivered message, and it wraps msg itself rather
            // than a copy.
            mHandleAction.handleMessage(this, new XLinkMessage(msg));
        }
    }


}
