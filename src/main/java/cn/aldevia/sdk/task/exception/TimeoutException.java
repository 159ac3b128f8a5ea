/*
 * Throwable that keeps the task in mTask, with the task id in square brackets as its message.
 */
package cn.aldevia.sdk.task.exception;

import cn.aldevia.sdk.task.Task;

public class TimeoutException extends Throwable {

    public Task<?> mTask;

    public TimeoutException(Task<?> task) {
        super("[" + task.getId() + "]");
        mTask = task;
    }
}
