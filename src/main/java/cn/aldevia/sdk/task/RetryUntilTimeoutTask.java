/*
 * Backoff retry task whose limit is an overall time budget rather than a retry count. On start, a
 * timer task is scheduled for mTotalTimeout ms. When it fires, it sets mStopped and marks the task
 * timed out. After that, onNextRetryInterval returns -1, which BackoffRetryTask.onRetry treats as
 * "stop". The builder defaults to 30000 ms and an effectively unlimited retry count.
 */
package cn.aldevia.sdk.task;

import java.util.TimerTask;

/**
 * 重试到限定的超时时间任务
 */

public abstract class RetryUntilTimeoutTask<T> extends BackoffRetryTask<T> {

    private volatile boolean mStopped = false;
    private TimeoutTask<T> mTimeoutTask;
    private int mTotalTimeout; // ms

    public RetryUntilTimeoutTask(Builder builder) {
        super(builder);
        this.mTotalTimeout = builder.mTotalTimeout;
    }

    @Override
    protected int onNextRetryInterval(int preInterval) {
        // Once the budget has run out, -1 makes the parent's onRetry return false.
        return mStopped ? -1 : super.onNextRetryInterval(preInterval);
    }

    @Override
    public void onStart(Task<T> task) {
        if(mTotalTimeout > 0) {// 设置的全局超时
            mTimeoutTask = new TimeoutTask<>(task);
            // The timer fires first after mTotalTimeout ms; with the default, about 30 s after
            // start. The 1 ms period does not repeat it, because run cancels itself on the first
            // execution.
            getExecutor().getTimerQueue().scheduleAtFixedRate(mTimeoutTask, mTotalTimeout, 1);
        }
        super.onStart(task);
    }

    @Override
    public void onStop(Task<T> task, Result<T> result) {
        if(mTimeoutTask != null) {
            // Cancelling on stop keeps a task that has already finished from being marked timed
            // out later.
            mTimeoutTask.cancel();
        }
        super.onStop(task, result);
    }

    @Override
    public boolean onRetry(Result<T> result) {
        // 成功的不重试
        if(result != null && result.result != null) {
            // A non-null result counts as success, so the task stops even though time remains.
            return false;
        }
        // Past 10 retries this only logs a warning; it does not limit retrying.
        if (getCurrentRetryCount() > 10) {
            TaskLogger.d("[RetryUntilTimeoutTask]", "[warning] retry count is more than 10 times");
            if (result != null && result.error != null) {
                TaskLogger.e("[RetryUntilTimeoutTask]", "error msg:"+result.error.getMessage());
            }
        }
        return super.onRetry(result);
    }

    protected boolean isTotalTimeout() {
        return mStopped;
    }

    public int getTotalTimeout() {
        return mTotalTimeout;
    }

    private static class TimeoutTask<T> extends TimerTask {

        private final Task<T> mTask;

        public TimeoutTask(Task<T> task) {
            this.mTask = task;
        }

        @Override
        public void run() {
            // The cast assumes the task passed to onStart is a RetryUntilTimeoutTask.
            RetryUntilTimeoutTask task = (RetryUntilTimeoutTask)mTask;
            // mStopped is set before markTimeout, so any retry path that runs afterwards already
            // sees the stop.
            task.mStopped = true;
            cancel();
            mTask.markTimeout();
        }
    }

    public static abstract class Builder<T extends RetryUntilTimeoutTask<V>, B extends Builder, V> extends BackoffRetryTask.Builder<T, B, V> {

        /**
         * Total budget in ms; a value of 0 or less means no timeout task is scheduled.
         */
        protected int mTotalTimeout = 30000;

        protected Builder() {
            super();
            // The retry count is effectively unbounded, so the total timeout is what ends
            // retrying.
            this.mMaxRetryCount = Integer.MAX_VALUE; // default
        }

        public B setTotalTimeout(int timeout) {
            this.mTotalTimeout = timeout;
            return (B)this;
        }

    }
}
