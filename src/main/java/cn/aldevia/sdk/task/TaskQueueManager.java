/*
 * Keeps a process-wide registry of TaskQueue instances keyed by a caller-chosen identifier,
 * created lazily with the default TaskConfig. A queue is made by createTaskQueueWithDefaultConfig
 * without being started, then registered and started by start(identify, queue) and fed through
 * submitTask. The stop, clean and remove methods act on queues by reference or identifier.
 * mSyncLock serializes registry changes and the stop and clean sweeps, while lookups read the
 * concurrent map without it.
 */
package cn.aldevia.sdk.task;

import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public class TaskQueueManager {

    private final static String TAG = "TaskQueueMananger";

    private TaskConfig mTaskConfig;
    private final Object mSyncLock = new Object();

    //已启动的TaskQueue
    private ConcurrentHashMap<String, TaskQueue> mQueueHashMap = new ConcurrentHashMap<>();

    public static TaskQueueManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * The instance is created when LazyHolder is first loaded, on the first getInstance() call,
     * and class initialization makes that creation happen once.
     */
    private static class LazyHolder {
        private static final TaskQueueManager INSTANCE = new TaskQueueManager(TaskConfig.defaultConfig());
    }

    private TaskQueueManager(TaskConfig taskConfig) {
        mTaskConfig = taskConfig;
    }


    public TaskQueue createTaskQueueWithDefaultConfig() {
        return new TaskQueue(getTaskConfig().getTaskExecutor(), false);
    }

    /**
     * An existing queue under the same identifier is replaced without being stopped.
     */
    public void start(String identify, TaskQueue queue) {
        synchronized (mSyncLock) {
            mQueueHashMap.put(identify, queue);
            queue.start();
        }
    }

    /**
     * The stop methods stop a queue but keep it registered; only stopAll also clears the registry,
     * and remove deregisters a queue without stopping it.
     */
    public void stop(TaskQueue queue) {
        synchronized (mSyncLock) {
            queue.stop(false);
        }

    }

    public void stop(TaskQueue queue, boolean force) {
        synchronized (mSyncLock) {
            queue.stop(force);
        }
    }

    public void stop(String identify) {
        synchronized (mSyncLock) {
            if (mQueueHashMap.containsKey(identify)) {
                mQueueHashMap.get(identify).stop(false);
            }
        }
    }

    public void stop(String identify, boolean force) {
        synchronized (mSyncLock) {
            if (mQueueHashMap.containsKey(identify)) {
                mQueueHashMap.get(identify).stop(force);
            }
        }
    }

    public void stopAll() {
        stopAll(false);
    }

    public void stopAll(boolean force) {
        synchronized (mSyncLock) {
            for (TaskQueue taskQueue : mQueueHashMap.values()) {
                taskQueue.stop(force);
            }
            mQueueHashMap.clear();
        }
    }

    public void clean() {
        synchronized (mSyncLock) {
            for (TaskQueue taskQueue : mQueueHashMap.values()) {
                taskQueue.clean();
            }
        }
    }

    public void remove(String identify) {
        synchronized (mSyncLock) {
            mQueueHashMap.remove(identify);
        }
    }

    public TaskQueue getTaskQueue(String identify) {
        return mQueueHashMap.get(identify);
    }

    /**
     * Silently drops the task when no queue is registered under identify.
     */
    public void submitTask(@NotNull String identify, @NotNull Task task) {
        TaskQueue queue = getTaskQueue(identify);
        if (queue != null) {
            queue.submit(task);
        }
    }

    /**
     * A null or empty identifier throws NullPointerException, and an unregistered one yields null
     * instead of a state.
     */
    public TaskQueue.State getTaskQueueState(String identify) {
        if (identify == null || identify.length() == 0) {
            throw new NullPointerException("tag is null");
        }
        if (!mQueueHashMap.containsKey(identify)) {
            return null;
        }
        return mQueueHashMap.get(identify).getState();
    }

    public TaskConfig getTaskConfig() {
        return mTaskConfig;
    }

    /**
     * TaskQueueManager does not override toString, so this returns Object's class-name-and-hash
     * text.
     */
    public String dump() {
        return this.toString();
    }
}
