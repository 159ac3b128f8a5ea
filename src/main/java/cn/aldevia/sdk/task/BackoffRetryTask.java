/*
 * Retry task that sleeps between attempts. Before each retry it asks onNextRetryInterval for the
 * next wait and blocks the retrying thread on mWaitLock for that many milliseconds. Setting a
 * result or error, a timeout, or a cancel calls cancelWaiting first, which wakes the sleeper
 * early. A negative interval or a cancel makes onRetry refuse further attempts. Otherwise
 * MaxRetryTask decides.
 */
package cn.aldevia.sdk.task;

/**
 * 退避重试任务
 */
public abstract class BackoffRetryTask<T> extends MaxRetryTask<T> {

    /** 当前时间间隔 */
    private int mCurrentRetryInterval = 0;

    /** 等待锁 */
    private final Object mWaitLock = new Object();
    /** 是否等待 */
    private volatile boolean mShouldWait = true;
    /** 是否无需重试 */
    private volatile boolean mShouldNotRetry = false;

    protected BackoffRetryTask(Builder builder) {
        super(builder);
        // The starting interval comes from the builder; its default of 0 means retries follow each
        // other with no wait.
        this.mCurrentRetryInterval = builder.mRetryInterval;
    }

    @Override
    protected void beforeRetry(Result<T> result) {
        super.beforeRetry(result);
        try {
            // The default hook keeps the interval constant. Subclasses can grow it, or return a
            // negative value so that onRetry stops retrying.
            mCurrentRetryInterval = onNextRetryInterval(mCurrentRetryInterval);
            if(mCurrentRetryInterval > 0) {
                synchronized (mWaitLock) {
                    mShouldWait = true;
                    mShouldNotRetry = false;
                    long left = mCurrentRetryInterval;
                    long targetTimeMillis = System.currentTimeMillis() + mCurrentRetryInterval;
                    // 此处可能随时被调用cancelWaiting方法导致不等待
                    while (mShouldWait) {
                        // wait can return early through notifyAll or a spurious wakeup. The loop
                        // then recomputes the remaining time: for a 2000 ms interval and a wakeup
                        // at 500 ms, it waits another 1500 ms.
                        mWaitLock.wait(left);
                        long current = System.currentTimeMillis();
                        if(current >= targetTimeMillis) {
                            break;
                        } else {
                            left = targetTimeMillis - current;
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            // do not care
        }
    }

    @Override
    public boolean onRetry(Result<T> result) {
        // A negative interval from onNextRetryInterval ends retrying whatever the retry count is.
        if(mCurrentRetryInterval < 0) {
            return false;
        }

        if(mShouldNotRetry) {
            return false;
        }

        return super.onRetry(result);
    }

    protected int getCurrentRetryInterval() {
        return mCurrentRetryInterval;
    }

    @Override
    public void setError(Throwable error) {
        // The sleeping retry thread is woken first, so it does not sit out the rest of its
        // interval after the task has ended.
        cancelWaiting();
        super.setError(error, true);
    }

    @Override
    public void setResult(T result, boolean shouldNotRelaease) {
        cancelWaiting();
        super.setResult(result, shouldNotRelaease);
    }

    @Override
    public void markTimeout() {
        cancelWaiting();
        super.markTimeout(true);
    }

    @Override
    public void cancel() {
        cancelWaiting();
        mShouldNotRetry = true;
        super.cancel(true);
    }

    public boolean isRetryWaiting() {
        // Starts true and is set true again at each wait, so it reads true even before the first
        // retry; only cancelWaiting clears it.
        return mShouldWait;
    }

    /**
     * 撤销等待
     */
    protected void cancelWaiting() {
        synchronized (mWaitLock) {
            mShouldWait = false;
            // The woken waiter sees mShouldWait false and leaves its loop at once.
            mWaitLock.notifyAll();
        }
    }

    /**
     * 下次重试的间隔
     * @param preInterval 上次的间隔
     * @return 现在的间隔
     */
    protected int onNextRetryInterval(int preInterval) {
        return preInterval;
    }

    public static abstract class Builder<T extends BackoffRetryTask<V>, B extends Builder, V> extends MaxRetryTask.Builder<T, B, V> {

        protected int mRetryInterval = 0;

        protected Builder() {
            super();
        }

        public B setRetryInterval(int interval) {
            this.mRetryInterval = interval;
            // The unchecked cast lets subclass builders chain calls and keep their own builder
            // type.
            return (B)this;
        }
    }
}
