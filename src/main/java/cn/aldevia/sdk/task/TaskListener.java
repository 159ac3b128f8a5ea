/*
 * Generic over the result type T, so onRetry and onComplete receive a T while onError gets the
 * Throwable that ended the task.
 */
package cn.aldevia.sdk.task;

/**
 * Callbacks of a task's life: onStart once, onRetry before each retry with the last result, then
 * onComplete or onError once.
 */
public interface TaskListener<T> {

    void onStart(Task<T> task);

    void onError(Task<T> task, Throwable error);

    void onRetry(Task<T> task, T lastResult);

    void onComplete(Task<T> task, T result);
}
