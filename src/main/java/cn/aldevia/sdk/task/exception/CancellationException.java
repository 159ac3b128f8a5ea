/*
 * Throwable for a canceled task: it keeps the task in mTask, and its message is "Task canceled:"
 * followed by the task's toString.
 */
package cn.aldevia.sdk.task.exception;

import cn.aldevia.sdk.task.Task;

public class CancellationException extends Throwable {

    public Task<?> mTask;

    public CancellationException(Task<?> task) {
        super("Task canceled:" + task.toString());
        mTask = task;
    }
}
