/*
 * Forwards task lifecycle callbacks to a wrapped TaskListener on the thread of a given looper.
 * Each on* method calls the wrapped listener directly when already running on that looper.
 * Otherwise it packs the task, error and result into a MsgObject and posts it under a message id.
 * HandleAction, installed on the handler in the constructor, unpacks the message and calls
 * whichever listener is set at delivery time. With no wrapped listener, callbacks are dropped both
 * when sent and when delivered.
 */
package cn.aldevia.sdk.v5.listener;

import cn.aldevia.sdk.common.handler.XHandlerable;
import cn.aldevia.sdk.common.handler.XLinkHandlerHelper;
import cn.aldevia.sdk.common.handler.XLooperable;
import cn.aldevia.sdk.common.handler.XMessageable;
import cn.aldevia.sdk.common.handler.XMsgHandleAction;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListener;

import org.jetbrains.annotations.NotNull;

/**
 * a {@link TaskListener} encapsulation, callbacks are delivered on the handler's looper
 */

public class HandlerTaskListener<T> implements TaskListener<T> {

    /**
     * Each id selects one case in HandleAction's switch, so the four values must stay distinct.
     */
    private static final int MSG_ON_START = 100;
    private static final int MSG_ON_ERROR = 101;
    private static final int MSG_ON_COMPLETE = 102;
    private static final int MSG_ON_RETRY = 103;

    /**
     * Read on the caller's thread when posting and again on the looper thread when delivering. If
     * setTaskListener replaces it in between, the new listener receives the pending message.
     */
    private TaskListener<T> mTaskListener;
    private XHandlerable mHandler;

    /**
     * Starts with no listener, so every callback is ignored until setTaskListener supplies one.
     */
    public HandlerTaskListener(XLooperable looper) {
        this(null, looper);
    }

    public HandlerTaskListener(TaskListener<T> listener, XLooperable looper) {
        // The handler is obtained for the given looper and gets its message action before
        // prepareLooperable is called on it.
        mHandler = XLinkHandlerHelper.getInstance().getHandlerable(looper);
        // HandleAction reads mTaskListener through this back-reference at delivery time, not at
        // posting time.
        mHandler.setXHandleMsgAction(new HandleAction<>(this));
        XLinkHandlerHelper.getInstance().prepareLooperable(mHandler, mHandler.getXLooper());
        mTaskListener = listener;
    }

    public TaskListener<T> getTaskListener() {
        return mTaskListener;
    }

    protected XHandlerable getHandler() {
        return mHandler;
    }

    /**
     * update {@link TaskListener}
     */
    public void setTaskListener(TaskListener<T> listener) {
        mTaskListener = listener;
    }

    @Override
    public void onError(Task<T> task, Throwable throwable) {
        if (mTaskListener == null) {
            return;
        }
        // On the looper's own thread the listener runs synchronously, with no post and no
        // reordering relative to the caller's code.
        if (mHandler.getXLooper().isSameXLooperable(XLinkHandlerHelper.getInstance().getCurrentThreadLooper())) {
            mTaskListener.onError(task, throwable);
        } else {
            // Only the error slot is used for this callback; result stays null.
            MsgObject<T> msgObject = new MsgObject<>(task, throwable, null);
            XMessageable msg = XLinkHandlerHelper.getInstance().getMessageable(MSG_ON_ERROR, msgObject);
            mHandler.sendXMessage(msg);
        }
    }

    @Override
    public void onStart(Task<T> task) {
        if (mTaskListener == null) {
            return;
        }
        if (mHandler.getXLooper().isSameXLooperable(XLinkHandlerHelper.getInstance().getCurrentThreadLooper())) {
            mTaskListener.onStart(task);
        } else {
            MsgObject<T> msgObject = new MsgObject<>(task, null, null);
            XMessageable msg = XLinkHandlerHelper.getInstance().getMessageable(MSG_ON_START, msgObject);
            mHandler.sendXMessage(msg);
        }
    }

    @Override
    public void onRetry(Task<T> task, T lastResult) {
        if (mTaskListener == null) {
            return;
        }
        if (mHandler.getXLooper().isSameXLooperable(XLinkHandlerHelper.getInstance().getCurrentThreadLooper())) {
            mTaskListener.onRetry(task, lastResult);
        } else {
            // onRetry and onComplete both carry their value in the result slot, and only the
            // message id tells them apart.
            MsgObject<T> msgObject = new MsgObject<>(task, null, lastResult);
            XMessageable msg = XLinkHandlerHelper.getInstance().getMessageable(MSG_ON_RETRY, msgObject);
            mHandler.sendXMessage(msg);
        }
    }

    @Override
    public void onComplete(Task<T> task, T result) {
        if (mTaskListener == null) {
            return;
        }
        if (mHandler.getXLooper().isSameXLooperable(XLinkHandlerHelper.getInstance().getCurrentThreadLooper())) {
            mTaskListener.onComplete(task, result);
        } else {
            MsgObject<T> msgObject = new MsgObject<>(task, null, result);
            XMessageable msg = XLinkHandlerHelper.getInstance().getMessageable(MSG_ON_COMPLETE, msgObject);
            mHandler.sendXMessage(msg);
        }
    }

    private static class HandleAction<T> implements XMsgHandleAction {

        private HandlerTaskListener<T> mHandlerListener;

        HandleAction(HandlerTaskListener<T> listener) {
            mHandlerListener = listener;
        }

        @Override
        public boolean handleMessage(@NotNull XHandlerable handlerable, @NotNull XMessageable message) {
            // A missing outer listener or wrapped listener at delivery still reports the message
            // as handled, so it is consumed without effect.
            if (mHandlerListener == null) {
                return true;
            }
            if (mHandlerListener.mTaskListener == null) {
                return true;
            }
            // Unchecked cast: it relies on every message for this handler carrying a MsgObject, as
            // the on* methods of this class post.
            MsgObject<T> msgObject = (MsgObject<T>) message.getObj();
            // Unknown ids match no case and are still reported as handled by the final return.
            switch (message.getMsgId()) {
                case MSG_ON_START: {
                    mHandlerListener.mTaskListener.onStart(msgObject.task);
                    break;
                }
                case MSG_ON_ERROR: {
                    mHandlerListener.mTaskListener.onError(msgObject.task, msgObject.error);
                    break;
                }
                case MSG_ON_COMPLETE: {
                    mHandlerListener.mTaskListener.onComplete(msgObject.task, msgObject.result);
                    break;
                }
                case MSG_ON_RETRY: {
                    mHandlerListener.mTaskListener.onRetry(msgObject.task, msgObject.result);
                    break;
                }
            }
            return true;
        }
    }

    /**
     * Holder for the three possible callback arguments; the slots a callback does not use stay
     * null.
     */
    private static class MsgObject<T> {
        public Task<T> task;
        public Throwable error;
        public T result;

        MsgObject(Task<T> t, Throwable error, T result) {
            task = t;
            this.error = error;
            this.result = result;
        }
    }

}
