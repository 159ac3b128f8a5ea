/*
 * Drives tasks through a TaskQueue on a four-thread MaxThreadTaskExecutor and checks how each one
 * ends, as seen by a Recorder listener. A task ends in onComplete after setResult, and in onError
 * after a thrown exception or setError. A task that sets no outcome fails with TimeoutException,
 * and cancel gives CancellationException plus an interrupt of the running body. The remaining
 * cases are spaced backoff retries and a task held back until a tagged task stops. Tasks are built
 * from lambdas by task(), each with a fresh id from one shared counter, and the queue is stopped
 * after every test.
 */
package cn.aldevia.sdk.task;

import cn.aldevia.sdk.task.exception.CancellationException;
import cn.aldevia.sdk.task.exception.DependenceTimeoutException;
import cn.aldevia.sdk.task.exception.TimeoutException;
import cn.aldevia.sdk.task.exector.MaxThreadTaskExecutor;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The task framework's rules: outcome, timeout, cancel, retry with backoff, dependence. */
public class TaskTest {

    /**
     * Lets a test body call setResult or setError on its own task and throw checked exceptions,
     * which Runnable or Consumer would not allow.
     */
    interface Body {
        void run(Task<String> task) throws Exception;
    }

    /**
     * Static, so ids stay unique across every task this class builds, including the anonymous ones
     * in the dependence test.
     */
    private static final AtomicInteger sIds = new AtomicInteger(1);

    private final TaskQueue mQueue = new TaskQueue(new MaxThreadTaskExecutor(4));

    @After
    public void stopQueue() {
        // Each test instance owns its queue as a field; this ends it once the test is over.
        mQueue.stop(false);
    }

    /**
     * The timeout goes straight to the Task constructor. The tests pass 0 for tasks that must not
     * time out on their own and 100 where a timeout is the expected end.
     */
    static Task<String> task(Recorder<String> listener, int timeout, final Body body) {
        return new Task<String>(sIds.getAndIncrement(), timeout, listener) {
            @Override
            public void execute() throws Exception {
                // execute reports nothing itself; the outcome is whatever the body sets on this
                // task or throws.
                body.run(this);
            }
        };
    }

    @Test
    public void successEndsInOnCompleteAndFailureInOnError() throws Exception {
        Recorder<String> ok = new Recorder<>();
        Task<String> okTask = task(ok, 0, t -> t.setResult("done"));
        Recorder<String> thrown = new Recorder<>();
        Recorder<String> failed = new Recorder<>();
        mQueue.submit(okTask);
        mQueue.submit(task(thrown, 0, t -> {
            throw new IOException("boom");
        }));
        mQueue.submit(task(failed, 0, t -> t.setError(new IllegalStateException("bad"))));

        ok.await();
        // Exactly two events: onStart, then onComplete with the value handed to setResult. No
        // retry or error is recorded.
        assertEquals(Arrays.asList("start", "complete:done"), ok.events);
        // By the time onComplete has released the recorder, the task's state already reads
        // STOPPED.
        assertEquals(Task.State.STOPPED, okTask.getState());
        thrown.await();
        // An exception escaping execute reaches onError unchanged, so its message survives.
        assertEquals("boom", thrown.error.getMessage());
        failed.await();
        assertTrue(failed.error instanceof IllegalStateException);
        // setError ends the task like a throw would: only the start and one error event, with no
        // retry.
        assertEquals(2, failed.events.size());
    }

    @Test
    public void silentTaskTimesOutAndCancelInterruptsExecute() throws Exception {
        Recorder<String> silent = new Recorder<>();
        // The body returns without a result or error, so the 100 ms timeout is the only way this
        // task can end.
        mQueue.submit(task(silent, 100, t -> { }));
        silent.await();
        assertTrue(silent.error instanceof TimeoutException);

        final CountDownLatch running = new CountDownLatch(1);
        final CountDownLatch interrupted = new CountDownLatch(1);
        Recorder<String> blocked = new Recorder<>();
        // Timeout 0, so only cancel can end this task before its ten-second sleep returns.
        Task<String> blockedTask = task(blocked, 0, t -> {
            running.countDown();
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                interrupted.countDown();
                throw e;
            }
        });
        mQueue.submit(blockedTask);
        // Cancel is sent only once execute is under way; otherwise the test could not show that
        // cancel interrupts a running body.
        assertTrue(running.await(5, TimeUnit.SECONDS));
        blockedTask.cancel();
        blocked.await();
        assertTrue(blocked.error instanceof CancellationException);
        // The body saw InterruptedException, so cancel both reports CancellationException and
        // interrupts the executing thread.
        assertTrue(interrupted.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void backoffRetriesFailuresUpToTheMaximumAndStopsOnSuccess() throws Exception {
        Recorder<String> failing = new Recorder<>();
        // Max retry 2, interval 60 ms, and a success run that never comes. The task runs 1 + 2 = 3
        // times and reports the third failure.
        RetryTask always = new RetryTask.Builder(2, 60, failing, Integer.MAX_VALUE).build();
        Recorder<String> recovering = new Recorder<>();
        mQueue.submit(always);
        // Max retry 5, but it succeeds on its third run, so retrying stops early after two
        // retries.
        mQueue.submit(new RetryTask.Builder(5, 0, recovering, 3).build());

        failing.await();
        // Each failure before the last is reported through onRetry, not onError. Only the final
        // message, fail 3, reaches onError.
        assertEquals(Arrays.asList("start", "retry", "retry", "error:fail 3"), failing.events);
        assertEquals(3, always.runTimes.size());
        for (int i = 1; i < always.runTimes.size(); i++) {
            // Each gap between run start times must come close to the 60 ms interval; the bound
            // checked is 55 ms.
            assertTrue(always.runTimes.get(i) - always.runTimes.get(i - 1) >= 55);
        }
        recovering.await();
        assertEquals(Arrays.asList("start", "retry", "retry", "complete:ok"), recovering.events);
    }

    @Test
    public void dependentTaskWaitsForItsTagOrTimesOut() throws Exception {
        final List<String> order = Collections.synchronizedList(new ArrayList<String>());
        Recorder<String> dependent = new Recorder<>();
        // This task declares a dependence on the tag session. handleDependenceTaskStopped decides
        // from the tagged task's result whether it may run, and here it runs only if that result
        // is opened.
        Task<String> waiting = new Task<String>(sIds.getAndIncrement(), 0, dependent) {
            @Override
            public void execute() {
                order.add("dependent runs");
                setResult("after");
            }

            @Override
            public String provideDependenceTag() {
                return "session";
            }

            @Override
            public boolean handleDependenceTaskStopped(String dependenceTag, Result<?> result) {
                return "opened".equals(result.result);
            }
        };
        // It waits up to 5 s for a task with that tag to stop.
        waiting.setDependenceTimeout(5000);
        Recorder<String> opener = new Recorder<>();
        Task<String> open = task(opener, 0, t -> {
            Thread.sleep(100);
            order.add("session opened");
            t.setResult("opened");
        });
        // The tag links this task to the dependence tag that waiting provides.
        open.setTag("session");

        // waiting is submitted before open, yet the order list must show it ran only after open
        // finished.
        mQueue.submit(waiting);
        mQueue.submit(open);
        dependent.await();
        assertEquals(Arrays.asList("session opened", "dependent runs"), order);

        Recorder<String> orphan = new Recorder<>();
        Task<String> never = new Task<String>(sIds.getAndIncrement(), 0, orphan) {
            @Override
            public void execute() {
                setResult("should not run");
            }

            @Override
            public String provideDependenceTag() {
                return "nobody";
            }
        };
        // No task ever carries the tag nobody, so after 100 ms this task ends in onError with
        // DependenceTimeoutException.
        never.setDependenceTimeout(100);
        mQueue.submit(never);
        orphan.await();
        assertTrue(orphan.error instanceof DependenceTimeoutException);
    }

    /** Fails until its run number reaches succeedOn. */
    static class RetryTask extends BackoffRetryTask<String> {
        /**
         * Start time of every run; its size also numbers the runs. The list is synchronized
         * because runs append to it while the test thread reads it.
         */
        final List<Long> runTimes = Collections.synchronizedList(new ArrayList<Long>());
        private final int mSucceedOn;

        RetryTask(Builder builder) {
            super(builder);
            mSucceedOn = builder.succeedOn;
        }

        @Override
        public void execute() {
            runTimes.add(System.currentTimeMillis());
            // Run n succeeds once n >= succeedOn. With Integer.MAX_VALUE no run ever succeeds.
            if (runTimes.size() >= mSucceedOn) {
                setResult("ok");
            } else {
                setError(new IOException("fail " + runTimes.size()));
            }
        }

        static class Builder extends BackoffRetryTask.Builder<RetryTask, Builder, String> {
            final int succeedOn;

            Builder(int maxRetry, int interval, Recorder<String> listener, int succeedOn) {
                // These are fields inherited from BackoffRetryTask.Builder, set directly. Every
                // RetryTask has timeout 0.
                mMaxRetryCount = maxRetry;
                mTimeout = 0;
                this.succeedOn = succeedOn;
                setRetryInterval(interval).setListener(listener);
            }

            @Override
            public RetryTask build() {
                return new RetryTask(this);
            }
        }
    }

    /** Records the callbacks in order; await waits for onComplete or onError. */
    static class Recorder<T> implements TaskListener<T> {
        /**
         * Synchronized because callbacks arrive on executor threads while the test thread reads
         * the list.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Counted down once, by whichever of onComplete or onError ends the task; onStart and
         * onRetry leave it alone.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * The last error given to onError; tests read it only after await returns.
         */
        volatile Throwable error;

        @Override
        public void onStart(Task<T> task) {
            events.add("start");
        }

        @Override
        public void onError(Task<T> task, Throwable e) {
            error = e;
            events.add("error:" + e.getMessage());
            done.countDown();
        }

        @Override
        public void onRetry(Task<T> task, T lastResult) {
            events.add("retry");
        }

        @Override
        public void onComplete(Task<T> task, T result) {
            events.add("complete:" + result);
            done.countDown();
        }

        void await() throws InterruptedException {
            // Fails the test if neither end callback arrives within 5 s, instead of blocking
            // forever.
            assertTrue("task did not finish", done.await(5, TimeUnit.SECONDS));
        }
    }
}
