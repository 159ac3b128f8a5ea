/*
 * Holds submitted tasks and feeds them to a TaskExecutor, parking any task that names a dependence
 * tag until a task carrying that tag starts, stops or notifies, or until its dependence timeout
 * fires. Tasks submitted while the queue is stopped wait in mQueue and are handed over by start().
 * The executor reports progress through mExecutorListener, and those reports are replayed one at a
 * time on mMsgExecutor, where resolveDependenceTask matches them against mDependenceTagMap and
 * submits the waiters that accept. mQueueLock guards submission and state switching, and
 * mDependenceLock guards the lists in the dependence map.
 */
package cn.aldevia.sdk.task;

import cn.aldevia.sdk.task.exception.DependenceTimeoutException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskQueue {
    private static final String TAG = "TaskQueue";

    public enum State {
        STARTED,
        STOPPED,
    }

    private enum DependenceResolveType {
        STARTED,
        STOPPED,
        NOTIFY
    }

    /**
     * Volatile so that the unlocked reads in startPendingTask and getState see the latest value.
     */
    private volatile State mState = State.STOPPED;

    private final Object mQueueLock = new Object();

    private Queue<Task> mQueue = new ConcurrentLinkedQueue<>(); // 线程安全集合

    /**
     * The map is concurrent but its ArrayList values are not, which is why every change to a list
     * is made under mDependenceLock.
     */
    private Map<String /* tag */, List<Task>> mDependenceTagMap =
            new ConcurrentHashMap<>(); // 线程安全集合

    /**
     * A single thread, so dependence resolutions run one after another in the order the executor
     * reported them.
     */
    private ExecutorService mMsgExecutor = Executors.newSingleThreadExecutor();

    private Object mDependenceLock = new Object();

    private TaskExecutor mTaskExecutor;
    
    /**
     * These callbacks run on the executor's side; resolution is posted to mMsgExecutor, so the
     * follow-up submissions it triggers happen outside the executor's callback.
     */
    private TaskExecutor.TaskExecutorListener mExecutorListener = new TaskExecutor.TaskExecutorListener() {
        @Override
        public void onDependenceNotify(TaskExecutor executor, final Task task, final Task.Result result) {
            mMsgExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    resolveDependenceTask(task, result, DependenceResolveType.NOTIFY);
                }
            });
        }

        @Override
        public void onTaskStarted(TaskExecutor executor, final Task task, final Task.Result result) {
            mMsgExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    resolveDependenceTask(task, result, DependenceResolveType.STARTED);
                }
            });
        }

        @Override
        public void onTaskStopped(TaskExecutor executor, final Task task, final Task.Result result) {
            // 直接在TaskExecutor线程中移除已停止的任务
            mQueue.remove(task);
            // Drops the stopped task from every waiting list before resolution is posted. A
            // stopped task that was itself parked is then neither submitted by a later resolution
            // nor failed by its timer, which finds nothing to remove.
            synchronized (mDependenceLock) {
                for (List<Task> dependenceList : mDependenceTagMap.values()) {
                    dependenceList.remove(task);
                }
            }
            mMsgExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    resolveDependenceTask(task, result, DependenceResolveType.STOPPED);
                }
            });
        }
    };


    public TaskQueue(TaskExecutor executor) {
        this(executor, true);
    }

    /**
     * Binds the executor to this queue and listener before any start, so callbacks for later tasks
     * reach this queue. With isAutoStart false, submissions only collect in mQueue until start().
     */
    public TaskQueue(TaskExecutor executor, boolean isAutoStart) {
        if (executor == null) {
            throw new NullPointerException("TaskExecutor cannot be null");
        }
        mTaskExecutor = executor;
        mTaskExecutor.setQueue(this);
        mTaskExecutor.setExecutorListener(mExecutorListener);
        if (isAutoStart) {
            start();
        }
    }

    /**
     * When the queue is started, only INIT tasks are accepted, and each goes straight to the
     * executor or into the dependence map. When it is stopped, the task is only stored, without
     * the state check, and startPendingTask hands it over later if it is still INIT and not
     * canceled. Holding mQueueLock keeps a submission from interleaving with start or stop
     * switching the state.
     */
    public void submit(Task task) {
        synchronized (mQueueLock) {
            if (mState == State.STARTED) {
                if (task.getState() != Task.State.INIT) {
                    throw new IllegalStateException("task not in INIT state: " + task.toString());
                }
                mQueue.add(task);
                task.setExecutor(mTaskExecutor);
                task.onAddedToQueue();
                submitTaskToExecutor(task, true);
            } else {
                mQueue.add(task);
                task.onAddedToQueue();
            }
        }
    }

    public void cancelTask(Task task) {
        mTaskExecutor.cancelTask(task);
    }

    public Task peek() {
        return mQueue.peek();
    }

    public int size() {
        return mQueue.size();
    }

    public boolean contains(Task task) {
        return mQueue.contains(task);
    }

    /**
     * Counts tasks the executor reports as PENDING; tasks still parked in the dependence map are
     * counted separately by getWaitingDependenceTaskCount.
     */
    public int getPendingTaskCount() {
        int pendingTaskCount = 0;
        synchronized (mQueueLock) {
            for (Task task : mTaskExecutor.getTasksInQueue()) {
                if (task.getState() == Task.State.PENDING) {
                    pendingTaskCount++;
                }
            }
        }
        return pendingTaskCount;
    }

    public int getWaitingDependenceTaskCount() {
        int waitingDependenceTaskCount = 0;
        synchronized (mQueueLock) {
            for (List<Task> dependenceTaskList : mDependenceTagMap.values()) {
                waitingDependenceTaskCount += dependenceTaskList.size();
            }
        }
        return waitingDependenceTaskCount;
    }

    public int getRunningTaskCount() {
        int runningTaskCount = 0;
        synchronized (mQueueLock) {
            for (Task task : mTaskExecutor.getTasksInQueue()) {
                if (task.getState() == Task.State.RUNNING) {
                    runningTaskCount++;
                }
            }
        }
        return runningTaskCount;
    }

    /**
     * The three counts are taken one after another, each under its own lock acquisition, not as
     * one snapshot.
     */
    public int getTaskCount() {
        return getPendingTaskCount() + getRunningTaskCount() + getWaitingDependenceTaskCount();
    }

    public void awaitAllFinish() throws ExecutionException, InterruptedException {
        mTaskExecutor.awaitAllFinish();
    }

    /**
     * Only a STOPPED queue can start, so repeated calls do nothing. The state flips under the
     * lock, and pending tasks are handed over outside it.
     */
    public void start() {
        synchronized (mQueueLock) {
            if (mState != State.STOPPED) {
                return;
            }
            mState = State.STARTED;
        }
        startPendingTask();
    }

    /**
     * A queue that is not STARTED only drops its stored tasks and returns, leaving the executor
     * alone. A started queue is first marked STOPPED under the lock, so a concurrent submit
     * afterwards only stores its task. Then parked tasks are canceled, both collections are
     * cleared and the executor is terminated with the force flag.
     */
    public void stop(boolean force) {
        // 保证停止后已经提交的任务无法被继续提交
        synchronized (mQueueLock) {
            if (mState != State.STARTED) {
                //清理任务
                mQueue.clear();
                mState = State.STOPPED;
                return;
            }
            mState = State.STOPPED;
        }
        for (List<Task> dependenceTaskList : mDependenceTagMap.values()) {
            for (Task dependenceTask : dependenceTaskList) {
                dependenceTask.cancel(); // 所有依赖类任务均取消
            }
        }
        mDependenceTagMap.clear();
        mQueue.clear();
        mTaskExecutor.terminate(force);
    }


    /**
     * Unlike stop, this leaves the state and the executor alone. It cancels every parked task and
     * every queued task not already canceled, then empties both collections, so the queue can keep
     * accepting submissions.
     */
    public void clean() {
        for (List<Task> dependenceTaskList : mDependenceTagMap.values()) {
            for (Task dependenceTask : dependenceTaskList) {
                dependenceTask.cancel(); // 所有依赖类任务均取消
            }
        }
        mDependenceTagMap.clear();

        if (mQueue.size() > 0) {
            for (Task waitingTask : mQueue) {
                if(waitingTask != null && !waitingTask.isCanceled()){
                    waitingTask.cancel();
                }
            }
        }


        mQueue.clear();
    }

    /**
     * A task with a dependence tag is parked instead of executed; otherwise wait is passed
     * unchanged to submitAndExecute.
     */
    void submitTaskToExecutor(Task task, boolean wait) {
        // 如果需要放入依赖队列，则暂不提交给Executor
        if (!enqueueDependenceTask(task)) {
            mTaskExecutor.submitAndExecute(task, wait);
        }
    }

    /**
     * Returns true when the task was parked and must not be executed now. The tag is read once
     * outside the lock, so untagged tasks skip locking, and that first value is the map key used
     * here and by the timer.
     */
    private boolean enqueueDependenceTask(final Task task) {
        // 从任务中获取并加入等待映射表
        final String notifier = task.provideDependenceTag();
        if (!isEmpty(notifier)) {
            synchronized (mDependenceLock) {
                if (isEmpty(task.provideDependenceTag())) {
                    // 二次判断
                    return false;
                }
                List<Task> dependenceList = mDependenceTagMap.get(notifier);
                // An absent or empty list is replaced with a new one.
                if (isEmpty(dependenceList)) {
                    dependenceList = new ArrayList<>();
                    mDependenceTagMap.put(notifier, dependenceList);
                }
                dependenceList.add(task);
                // 设置依赖等待超时
                TaskLogger.d(TAG, "add task " + task + "[" + task.getId()
                        + "] to dependence queue with timeout:" + task.getDependenceTimeout() + " waiting for " + notifier);
                // A positive timeout schedules a one-shot check, because the TimerTask cancels
                // itself on its first run and the period of 1 never repeats it. If the task is
                // still in its tag's list, it is removed, along with the tag entry once that list
                // is empty, and failed with DependenceTimeoutException; if resolution already took
                // it, nothing happens. A zero or negative timeout only logs a warning, and the
                // task waits until a resolution, stop or clean.
                if (task.getDependenceTimeout() > 0) {
                    mTaskExecutor.getTimerQueue().scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            cancel(); // 执行后取消定时器
                            synchronized (mDependenceLock) {
                                List<Task> dependenceList = mDependenceTagMap.get(notifier);
                                if (isEmpty(dependenceList)) {
                                    return;
                                }
                                if (!dependenceList.remove(task)) {
                                    return;
                                }
                                if (dependenceList.size() == 0) {
                                    TaskLogger.d(TAG, "dependence timeout:" + notifier);
                                    mDependenceTagMap.remove(notifier); // 删除无用的映射
                                }
                            }
                            task.setError(new DependenceTimeoutException(task));
                        }
                    }, task.getDependenceTimeout(), 1);
                } else {
                    TaskLogger.w(TAG, "task=" + task.getClass() + " provided dependence tag but zero dependence timeout=" + task.getDependenceTimeout());
                }
                return true;
            }
        }
        return false;
    }

    private void startPendingTask() {
        if (mState != State.STARTED) {
            return;
        }

        // Hands over every stored task still in INIT and not canceled; other tasks are skipped but
        // stay in mQueue.
        for (Task task : mQueue) {
            if (task.getState() == Task.State.INIT && !task.isCanceled()) {
                submitTaskToExecutor(task, true);
            }
        }
    }


    /**
     * Looks up waiters by the reporting task's getTag(), matched against the tags the waiters
     * registered through provideDependenceTag. The list is taken out of the map, and each waiter
     * is offered the event through the handler for type only, since && binds tighter than ||.
     * Accepted waiters are removed and executed, and the rest are put back under the tag. For
     * example, tag "A" with [t1, t2] on STARTED where only t1 accepts: t1 is submitted and the map
     * ends with "A" -> [t2].
     */
    private void resolveDependenceTask(Task task, Task.Result result, final DependenceResolveType type) {
        String tag = task.getTag();
        if (isEmpty(tag)) {
            return;
        }
        synchronized (mDependenceLock) {
            if (!mDependenceTagMap.keySet().contains(tag)) {
                return;
            }
            List<Task> dependenceTaskList = mDependenceTagMap.remove(tag);
            TaskLogger.d(TAG, "resolving tag[" + tag + "] with dependence list size:"
                    + (dependenceTaskList == null ? 0 : dependenceTaskList.size())
                    + " in dependence callback:" + type);
            if (isEmpty(dependenceTaskList)) {
                return;
            }
            // Iterates over a copy, because accepted waiters are removed from the original list
            // inside the loop.
            List<Task> waitingList = new ArrayList<>(dependenceTaskList);
            for (Task waitingTask : waitingList) {
                if (type == DependenceResolveType.STARTED
                        && waitingTask.handleDependenceTaskStarted(tag, result)
                        || type == DependenceResolveType.STOPPED
                        && waitingTask.handleDependenceTaskStopped(tag, result)
                        || type == DependenceResolveType.NOTIFY
                        && waitingTask.handleDependenceTaskNotify(tag, result)) {

                    TaskLogger.d(TAG, "resolve dependence success: " + waitingTask + " in dependence callback:" + type);
                    dependenceTaskList.remove(waitingTask);
                    mTaskExecutor.submitAndExecute(waitingTask, true);
                }
            }
            if (!isEmpty(dependenceTaskList)) {
                mDependenceTagMap.put(tag, dependenceTaskList);
            }
        }
    }

    private boolean isEmpty(Collection collection) {
        return collection == null || collection.size() == 0;
    }

    private boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    public State getState() {
        return mState;
    }

}
