/*
 * Holds a single shared instance, returned by both defaultConfig and getInstance; its settings are
 * volatile so a change made on one thread is seen by others, and the message counter is atomic so
 * concurrent callers never get the same id within one cycle.
 */
package cn.aldevia.sdk.task;

import cn.aldevia.sdk.task.exector.MaxThreadTaskExecutor;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide task defaults: timeouts in milliseconds, the executor of default queues, and the
 * source of request message ids.
 */
public class TaskConfig {

    private static final TaskConfig INSTANCE = new TaskConfig();

    private final AtomicInteger mMessageId = new AtomicInteger(0);
    private final Random mRandom = new Random();

    private volatile int mTaskTimeout = 15 * 1000;
    private volatile int mTaskDependenceTimeout = 15 * 1000;
    /**
     * At most ten threads, shared by every default queue until setTaskExecutor replaces it.
     */
    private volatile TaskExecutor mTaskExecutor = new MaxThreadTaskExecutor(10);

    public static TaskConfig defaultConfig() {
        return INSTANCE;
    }

    public static TaskConfig getInstance() {
        return INSTANCE;
    }

    /**
     * A new id for a request, cycling through 1..32767 so it fits the protocol's short message id
     * whether the reply is read signed or unsigned.
     */
    public int getMessageId() {
        // Starting from 0, the first call gives 1; once the stored value reaches 32767 the next
        // call gives 1 again, so 0 and negative ids never appear.
        return mMessageId.updateAndGet(id -> id >= Short.MAX_VALUE ? 1 : id + 1);
    }

    public int getRandomInteger(int bound) {
        return mRandom.nextInt(bound);
    }

    public int getTaskTimeout() {
        return mTaskTimeout;
    }

    public void setTaskTimeout(int timeout) {
        mTaskTimeout = timeout;
    }

    public int getTaskDependenceTimeout() {
        return mTaskDependenceTimeout;
    }

    public void setTaskDependenceTimeout(int timeout) {
        mTaskDependenceTimeout = timeout;
    }

    public TaskExecutor getTaskExecutor() {
        return mTaskExecutor;
    }

    public void setTaskExecutor(TaskExecutor executor) {
        mTaskExecutor = executor;
    }
}
