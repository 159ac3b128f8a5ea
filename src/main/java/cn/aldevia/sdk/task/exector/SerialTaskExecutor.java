/*
 * Serial only because the parent executor is capped at one thread.
 */
package cn.aldevia.sdk.task.exector;

/**
 * Runs one task at a time, in the order they are submitted.
 */
public class SerialTaskExecutor extends MaxThreadTaskExecutor {

    public SerialTaskExecutor() {
        super(1);
    }
}
