/*
 * Task whose onStart blocks for up to a configured delay on a CountDownLatch. A result, error,
 * timeout or cancel counts the latch down, so the delay ends as soon as the task reaches any of
 * these outcomes.
 */
package cn.aldevia.sdk.task;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 启动时先延迟的任务，结果返回后结束延迟
 */
public abstract class DelayTask<T> extends Task<T> {

    private CountDownLatch mLock;
    private int mDelay = 0;

    protected DelayTask(DelayTask.Builder builder) {
        super(builder);
        // The delay comes from the builder, in milliseconds; its default of 0 skips the wait
        // entirely.
        this.mDelay = builder.mDelay;
    }

    @Override
    public void onStart(Task<T> task) {
        super.onStart(task);
        // delay first
        if(mDelay > 0) {
            try {
                // Each start makes a fresh latch, and await returns after mDelay ms or at the
                // first countDown. On an interrupt, the stack trace is printed and onStart
                // returns.
                mLock = new CountDownLatch(1);
                mLock.await(mDelay, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setError(Throwable error) {
        super.setError(error);
        countDown();
    }

    @Override
    public void setResult(T result, boolean shouldNotRelaease) {
        super.setResult(result, shouldNotRelaease);
        countDown();
    }

    @Override
    public void markTimeout() {
        super.markTimeout();
        countDown();
    }

    @Override
    public void cancel() {
        super.cancel();
        countDown();
    }

    private void countDown() {
        // mLock stays null until a start with a positive delay, so countDown does nothing when no
        // latch exists.
        if(mLock != null) {
            mLock.countDown();
        }
    }

    public static abstract class Builder<T extends DelayTask<V>, B extends Builder, V> extends Task.Builder<T, B, V> {

        private int mDelay = 0;

        protected Builder() {
            super();
        }

        public B setDelay(int delay) {
            this.mDelay = delay;
            return (B)this;
        }
    }

}
