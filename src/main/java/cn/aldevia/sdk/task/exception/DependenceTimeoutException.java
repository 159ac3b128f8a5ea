/*
 * Throwable that keeps the timed-out task in mTask and uses the task id in square brackets as its
 * message.
 */
package cn.aldevia.sdk.task.exception;

import cn.aldevia.sdk.task.Task;

public class DependenceTimeoutException extends Throwable {

    public Task<?> mTask;

    public DependenceTimeoutException(Task<?> task) {
        super("[" + task.getId() + "]");
        mTask = task;
    }
}
