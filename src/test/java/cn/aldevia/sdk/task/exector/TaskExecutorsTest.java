/*
 * Runs six identical tasks through a TaskQueue on a given executor. Shared counters record the
 * order the tasks began in and the most that ran at once. Each task lingers until a second task
 * runs beside it or its wait ends. On that basis a serial executor must show a peak of 1 in submit
 * order, and a two-thread executor must reach a peak of exactly 2.
 */
package cn.aldevia.sdk.task.exector;

import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskExecutor;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.task.TaskQueue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Order and concurrency limits of the serial and max-thread executors. */
public class TaskExecutorsTest {

    /**
     * Counts the tasks currently inside execute; mMaxRunning keeps the highest value it ever
     * reached.
     */
    private final AtomicInteger mRunning = new AtomicInteger();
    private final AtomicInteger mMaxRunning = new AtomicInteger();
    /**
     * Task ids in the order their execute began.
     */
    private final List<Integer> mOrder = Collections.synchronizedList(new ArrayList<Integer>());

    /** Runs six tasks; each waits up to waitMs for a second one to run beside it. */
    private void runSix(TaskExecutor executor, final long waitMs) throws InterruptedException {
        TaskQueue queue = new TaskQueue(executor);
        final CountDownLatch done = new CountDownLatch(6);
        for (int i = 1; i <= 6; i++) {
            queue.submit(new Task<Integer>(i, 0, new TaskListenerAdapter<Integer>() {
                @Override
                public void onComplete(Task<Integer> task, Integer result) {
                    done.countDown();
                }
            }) {
                @Override
                public void execute() throws Exception {
                    mOrder.add(getId());
                    int running = mRunning.incrementAndGet();
                    // accumulateAndGet with Math::max keeps the peak even when two tasks update it
                    // at the same moment.
                    mMaxRunning.accumulateAndGet(running, Math::max);
                    long end = System.currentTimeMillis() + waitMs;
                    // On a serial executor no second task can start, so each task waits its full
                    // waitMs (50 ms) and the peak stays 1. With two threads the loop ends as soon
                    // as a partner has started.
                    while (mRunning.get() < 2 && System.currentTimeMillis() < end) {
                        Thread.sleep(5);
                    }
                    // Both tasks of a pair stay counted for another 20 ms after they meet, so the
                    // partner's own check also sees two running.
                    Thread.sleep(20);
                    mRunning.decrementAndGet();
                    setResult(getId());
                }
            });
        }
        // Completion is counted through the listener, so the queue is stopped only after all six
        // have reported.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        queue.stop(false);
    }

    @Test
    public void serialExecutorRunsOneTaskAtATimeInSubmitOrder() throws Exception {
        runSix(new SerialTaskExecutor(), 50);
        assertEquals(1, mMaxRunning.get());
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), mOrder);
    }

    @Test
    public void maxThreadExecutorRunsUpToItsLimitTogether() throws Exception {
        runSix(new MaxThreadTaskExecutor(2), 2000);
        // The limit of 2 caps the peak, and the pairing wait makes the peak actually reach it
        // rather than stay at 1.
        assertEquals(2, mMaxRunning.get());
    }
}
