/*
 * The maximum comes from the builder, which sets it to 3 by default; the retry count lives in a
 * volatile field that only onRetry raises.
 */
package cn.aldevia.sdk.task;

/**
 * Task whose failed runs are retried up to a maximum number of times: onRetry agrees while the run
 * gave no result and fewer retries than the builder's maximum have run.
 */
public abstract class MaxRetryTask<T> extends Task<T> {

    private final int mMaxRetryCount;
    private volatile int mCurrentRetryCount = 0;

    protected MaxRetryTask(Builder builder) {
        super(builder);
        mMaxRetryCount = builder.mMaxRetryCount;
    }

    /** Retries done so far. */
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    @Override
    public boolean onRetry(Result<T> result) {
        // With the default maximum of 3, counts 0, 1 and 2 return true and raise the count to 3,
        // so the fourth failed run gets false; a non-null result always stops retrying.
        if ((result != null && result.result != null) || mCurrentRetryCount >= mMaxRetryCount) {
            return false;
        }
        mCurrentRetryCount++;
        return true;
    }

    public static abstract class Builder<T extends MaxRetryTask<V>, B extends Builder, V> extends Task.Builder<T, B, V> {

        protected int mMaxRetryCount = 3;

        protected Builder() {
            super();
        }
    }
}
