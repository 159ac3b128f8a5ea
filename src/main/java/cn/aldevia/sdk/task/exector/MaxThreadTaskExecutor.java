/*
 * Gives the TaskExecutor base a thread pool whose core and maximum sizes both equal the thread
 * count passed to the constructor, fed by an unbounded queue.
 */
package cn.aldevia.sdk.task.exector;

import cn.aldevia.sdk.task.TaskExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MaxThreadTaskExecutor extends TaskExecutor {

    private int mMaxThread;

    public MaxThreadTaskExecutor(int maxThread) {
        mMaxThread = maxThread;
    }

    @Override
    protected ExecutorService createExecutorService() {
        // With an unbounded queue the pool never grows past the core size, so extra tasks wait in
        // the queue. A maxThread of zero or less makes this constructor throw
        // IllegalArgumentException.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(mMaxThread, mMaxThread, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // Idle core threads exit after 60 seconds, so an unused executor holds no threads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

}
