/*
 * Every callback is a no-op, so a subclass that overrides only onComplete still compiles and
 * ignores start, retry and error.
 */
package cn.aldevia.sdk.task;

/**
 * TaskListener with empty callbacks; override the ones needed.
 */
public abstract class TaskListenerAdapter<T> implements TaskListener<T> {

    @Override
    public void onStart(Task<T> task) {
    }

    @Override
    public void onError(Task<T> task, Throwable error) {
    }

    @Override
    public void onRetry(Task<T> task, T lastResult) {
    }

    @Override
    public void onComplete(Task<T> task, T result) {
    }
}
