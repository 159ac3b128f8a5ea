/*
 * Lets subclasses implement simpler callbacks without the Task argument. The constructor installs
 * an InnerTaskListener as HandlerTaskListener's wrapped listener, so the base class's
 * looper-thread delivery ends in onStart, onComplete or onError here. The no-argument constructor
 * delivers on the main looper from XLinkHandlerHelper.
 */
package cn.aldevia.sdk.v5.listener;

import cn.aldevia.sdk.common.handler.XLinkHandlerHelper;
import cn.aldevia.sdk.common.handler.XLooperable;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListener;

import org.jetbrains.annotations.NotNull;

public abstract class XLinkTaskListener<T> extends HandlerTaskListener<T> {

    private static final String TAG = "XLinkTaskListener";

    public XLinkTaskListener() {
        this(XLinkHandlerHelper.getInstance().getMainLooperable());
    }

    public XLinkTaskListener(XLooperable looperable) {
        super(looperable);
        // Calling setTaskListener later replaces this inner listener and stops the abstract
        // callbacks from firing.
        setTaskListener(new InnerTaskListener<>(this));
    }

    public abstract void onComplete(T result);

    public abstract void onStart();

    public abstract void onError(@NotNull XLinkCoreException e);

    private static class InnerTaskListener<T> implements TaskListener<T> {

        private XLinkTaskListener<T> mRealListener;

        public InnerTaskListener(XLinkTaskListener<T> listener) {
            mRealListener = listener;
        }

        @Override
        public void onError(Task<T> task, Throwable throwable) {
            // The raw Throwable is converted by XLinkErrorCodeHelper, so subclasses receive an
            // XLinkCoreException instead of an arbitrary Throwable.
            XLinkCoreException e = XLinkErrorCodeHelper.wrapXLinkCoreException(throwable);
            mRealListener.onError(e);
        }

        @Override
        public void onStart(Task<T> task) {
            mRealListener.onStart();
        }

        /**
         * Retries are not passed on to subclasses; this hook does nothing.
         */
        @Override
        public void onRetry(Task<T> task, T lastResult) {}

        @Override
        public void onComplete(Task<T> task, T result) {
            mRealListener.onComplete(result);
        }
    }
}
