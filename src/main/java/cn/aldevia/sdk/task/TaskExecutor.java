/*
 * Wraps an ExecutorService that a subclass creates, tracking each submitted task's Future and its
 * timeout timer in two maps. setQueue must run first, because it creates the service and both
 * maps. Submitting a task records its Future and schedules a TimeoutTask on one static Timer
 * shared by every executor. The state listener given to tasks on first submit watches their
 * RUNNING and STOPPED transitions to drop tracking entries, cancel timers and forward events to
 * mExecutorListener. A retry cancels the old timer and resubmits through the queue.
 */
package cn.aldevia.sdk.task;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static cn.aldevia.sdk.task.Task.State.PENDING;
import static cn.aldevia.sdk.task.Task.State.RUNNING;
import static cn.aldevia.sdk.task.Task.State.STOPPED;

/**
 * wrapper of executorService, also can set listener to learn about what's happening on queue
 *
 */
public abstract class TaskExecutor {

    private static final String TAG = "TaskExector";

    // timer queue shared by all executors for task timeouts
    private static Timer sTimeoutTimerQueue;

    private TaskQueue mQueue;
    private TaskExecutorListener mExecutorListener;

    private ExecutorService mExecutorService;
    /**
     * Guards submit, cancel and stop-removal, so that putting a Future and looking it up or
     * removing it never interleave.
     */
    private final Object mLock = new Object();

    /**
     * Task.equals and hashCode use only the id, so two tasks with the same id share one entry
     * here.
     */
    private Map<Task, Future> mTaskMap;
    private Map<Task, TimerTask> mTimeoutMap;

    static {
        sTimeoutTimerQueue = new Timer();
    }

    /**
     * Calling this again replaces the service and both maps, and drops every tracked entry.
     */
    public void setQueue(TaskQueue queue) {
        this.mQueue = queue;
        this.mExecutorService = createExecutorService();
        mTaskMap = new ConcurrentHashMap<Task, Future>();
        mTimeoutMap = new ConcurrentHashMap<Task, TimerTask>();
    }

    protected abstract ExecutorService createExecutorService();

    /**
     * submit task to executor service; on a first submit the task is set to PENDING
     * and gets the state listener, a retry keeps its state
     *
     * @param task
     */
    void submitAndExecute(Task<?> task, boolean isFirstSubmit) {
        assertExecutorServiceHasSet();
        if (task == null) {
            TaskLogger.e(TAG, "submit null task");
            return;
        }
        if (isFirstSubmit) {
            TaskLogger.d(TAG, "submit task = [" + task + "]");
        }
        synchronized (mLock) {
            // A retry keeps the task in its current state, because Task.run skips the PENDING
            // check while mShouldRetry is set.
            if (isFirstSubmit) {
                task.setState(PENDING);
                task.setTaskStateListener(mTaskStateListener);
            }
            Future future = mExecutorService.submit(task);
            // On a retry this overwrites the previous run's Future with the new one.
            mTaskMap.put(task, future);
            setupTimerWithTask(task);
        }
    }

    void cancelTask(Task task) {
        if (task == null) {
            return;
        }
        synchronized (mLock) {
            Future future = mTaskMap.get(task);
            if (future != null) {
                // With true, a running thread is interrupted; Task.run turns an
                // InterruptedException into a CancellationException error.
                future.cancel(true);
            }
        }
    }

    public Collection<Task> getTasksInQueue() {

        // Returns a copy, so callers can iterate it while tasks finish and are removed.
        return new HashSet<Task>(mTaskMap.keySet());
    }

    public void terminate(boolean await) {
        // try to cancel tasks
        for (Task task : mTaskMap.keySet()) {
            // Each cancel also reaches cancelTask, which cancels that task's Future; the
            // concurrent map's key set tolerates removals during this loop.
            task.cancel();
        }
        mExecutorService.shutdown();
        if (await) {
            try {
                // Waits without a practical limit; an interruption simply ends the wait.
                mExecutorService.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
            } catch (InterruptedException e) {

            }
        }
    }

    public void awaitAllFinish() throws ExecutionException, InterruptedException {
        for (Task task : mTaskMap.keySet()) {
            while (task.getState() != STOPPED) {
                // The map is re-read on each pass because a retry stores a new Future for the same
                // task.
                Future future = mTaskMap.get(task);
                if (future != null) {
                    try {
                        future.get();
                    } catch (CancellationException e) {
                        //canceled
                    }
                }
            }

        }
    }

    public TaskExecutorListener getExecutorListener() {
        return mExecutorListener;
    }

    public void setExecutorListener(TaskExecutorListener executorListener) {
        this.mExecutorListener = executorListener;
    }

    public void notifyDependence( Task task, Task.Result result) {
        if (mExecutorListener != null) {
            mExecutorListener.onDependenceNotify(this, task, result);
        }
    }

    public ExecutorService getExecutorService() {
        return mExecutorService;
    }

    Timer getTimerQueue() {
        return sTimeoutTimerQueue;
    }

    void submitRetry(Task task) {
        // Cancels the previous run's timer so that it cannot mark the new run as timed out.
        TimerTask timerTask = mTimeoutMap.remove(task);
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (mQueue != null) {
            mQueue.submitTaskToExecutor(task, false);
        }
    }

    private void setupTimerWithTask(Task task) {

        // A timeout of zero or less schedules no timer at all.
        if (task.getTimeout() > 0) {
            TimeoutTask timeoutTask = new TimeoutTask(this, task);
            mTimeoutMap.put(task, timeoutTask);

            try {
                // The delay is in milliseconds from submission, not from start: a timeout of 5000
                // fires 5 s after submit. The 1 ms period is cut short because TimeoutTask cancels
                // itself on its first run.
                sTimeoutTimerQueue.scheduleAtFixedRate(timeoutTask, task.getTimeout(), 1L);
            } catch (IllegalStateException e) {//if timer already cancelled
                // Timer throws this once it has been cancelled; the entry is dropped so no timer
                // is left recorded that will never fire.
                mTimeoutMap.remove(task);
            }
        }
    }

    private void removeTimer(Task task) {
        mTimeoutMap.remove(task);
    }

    private void assertExecutorServiceHasSet() {
        if (mExecutorService == null) {
            throw new NullPointerException("ExecutorService has not been initialized");
        }
    }

    private Task.TaskStateListener mTaskStateListener = new Task.TaskStateListener() {
        @Override
        public void onTaskStateChanged(Task task, Task.State oldState, Task.State newState) {

            TaskLogger.v(TAG, "onTaskStateChanged: task = [" + task + "], fromState = [" + oldState + "], toState = ["
                    + newState + "]");

            if (oldState == PENDING && newState == RUNNING) {

                // started
                if (mExecutorListener != null) {
                    mExecutorListener.onTaskStarted(TaskExecutor.this, task, task.getResult());
                }
            } else if (oldState == RUNNING && newState == STOPPED) {

                // stop
                boolean tracked;
                synchronized (mLock) {
                    // Only a task still present in mTaskMap is reported, so a given entry produces
                    // at most one stop notification.
                    tracked = mTaskMap.remove(task) != null;
                }
                if (tracked) {
                    TimerTask timerTask = mTimeoutMap.remove(task);
                    if (timerTask != null) {
                        timerTask.cancel();
                    }
                    if (mExecutorListener != null) {
                        mExecutorListener.onTaskStopped(TaskExecutor.this, task, task.getResult());
                    }
                }

            }
        }
    };

    Future getFutureOfTask(Task task) {

        return mTaskMap.get(task);
    }

    public TaskQueue getTaskQueue() {
        return mQueue;
    }

    interface TaskExecutorListener {
        void onDependenceNotify(TaskExecutor executor, Task task, Task.Result result);

        void onTaskStarted(TaskExecutor executor, Task task, Task.Result result);

        void onTaskStopped(TaskExecutor executor, Task task, Task.Result result);
    }

    private static class TimeoutTask extends TimerTask {

        private final Task mTask;
        private final TaskExecutor mTaskExecutor;

        public TimeoutTask(TaskExecutor mTaskExecutor, Task task) {
            this.mTaskExecutor = mTaskExecutor;
            this.mTask = task;
        }

        @Override
        public void run() {

            // Stops the 1 ms repeat, so this body runs once; a task that is not RUNNING at that
            // moment gets no later check.
            cancel();

            if (mTask.getState() == RUNNING) {

                TaskLogger.d(TAG, "task timeout: [" + mTask + "]");

                // Removes the entry so that a later retry or stop finds no timer to cancel.
                mTaskExecutor.removeTimer(mTask);

                // Has no effect when the task already has a result, because the call does not
                // force one.
                mTask.markTimeout();
            }
        }
    }
}
