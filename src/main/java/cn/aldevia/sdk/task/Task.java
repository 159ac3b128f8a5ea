package cn.aldevia.sdk.task;

import cn.aldevia.sdk.task.exception.CancellationException;
import cn.aldevia.sdk.task.exception.DependenceTimeoutException;
import cn.aldevia.sdk.task.exception.TimeoutException;

import java.util.Timer;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base class of a task scheduled by this framework. Subclasses implement
 * execute and report the outcome through setResult or setError; override
 * onRetry to decide whether a finished run should be retried.
 *
 */
public abstract class Task<T> implements Runnable {

    private static final String TAG = "Task";

    private int mId;
    private String mTaskName;
    private String mTag;
    private String mDependenceTag;

    private boolean mInterrupted;
    private volatile boolean mShouldRetry;

    private int mTimeout;
    private int mDependenceTimeout;
    private TaskExecutor mExecutor;
    private TaskListener<T> mTaskListener;
    private TaskStateListener mTaskStateListener;

    private Result<T> mResult;
    private State mState = State.INIT;

    private Builder mBuilder;

    private boolean mIsAlreadyCanceled;

    /**
     * Held by run() around execute() and by the after-execute step, so the retry or stop decision
     * never overlaps a running execute(). It is reentrant, so a result set inside execute() on the
     * same thread can take it again when the after-execute step runs inline.
     */
    private Lock mAfterExecuteLock;
    private Lock mExecuteLock;
    /**
     * Decides retry or stop once a result exists. When submitted to the pool it waits on
     * mAfterExecuteLock until execute() has returned.
     */
    private Runnable mAfterExecuteRunnable = new Runnable() {
        @Override
        public void run() {
            mAfterExecuteLock.lock();
            T anotherData = null;
            // A cancellation or dependence timeout ends the task without asking onRetry. A plain
            // TimeoutException still goes through beforeRetry and onRetry.
            if (mResult != null && mResult.error != null
                    && (mResult.error instanceof CancellationException || mResult.error instanceof DependenceTimeoutException)) {
                mShouldRetry = false;
            } else {
                if (mResult == null) {
                    TaskLogger.d(TAG, "mResult is null! " + Thread.currentThread() + " | " + getTaskName());
                }
                // Both hooks may receive null when no result was set.
                beforeRetry(mResult);
                mShouldRetry = onRetry(mResult);
                anotherData = mResult != null ? mResult.result : null;
            }

            if (mShouldRetry) {
                TaskLogger.d(TAG, "retry task | " + getTaskName());
                if (mTaskListener != null) {
                    mTaskListener.onRetry(Task.this, anotherData);
                }
                if (mExecutor != null) {
                    // Cleared so the resubmitted run() passes its mInterrupted checks and calls
                    // execute() again. The lock is released before resubmitting, and the early
                    // return keeps the final unlock from running a second time.
                    mInterrupted = false;
                    mAfterExecuteLock.unlock();
                    mExecutor.submitRetry(Task.this);
                    return;
                }
            } else {
                TaskLogger.d(TAG, "prepare stop task | " + getTaskName());
                // This guard means the listener gets onComplete or onError only once, even if this
                // step runs again.
                if (getState() != State.STOPPED) {
                    changeState(State.STOPPED);
                    internalOnStop();
                }
            }
            mAfterExecuteLock.unlock();
        }
    };

    public enum State {
        INIT, CANCEL, PENDING, RUNNING, STOPPED
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public int getId() {
        return mId;
    }

    public void setTaskName(String name) {
        this.mTaskName = name;
    }

    public String getTaskName() {
        // Falls back to the class name when no name was set.
        if (null == mTaskName) {
            return getClass().getName();
        }
        return mTaskName;
    }

    /**
     * optional tag of task, different with dependency tag, use it to group
     * tasks or as id
     *
     * @see Task#provideDependenceTag()
     * @return
     */
    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    /**
     * This constructor leaves the tag and dependence tag null and the dependence timeout 0.
     */
    protected Task(int id, int timeout, TaskListener<T> taskListener) {
        this.mTimeout = timeout;
        this.mId = id;
        this.mTaskListener = taskListener;

        mAfterExecuteLock = new ReentrantLock();
        mExecuteLock = new ReentrantLock();
    }

    /**
     * construct by builder
     * @param builder
     */
    public Task(Builder builder) {
        this(builder.getId(), builder.getTimeout(), builder.getListener());
        this.mBuilder = builder;
        this.mTag = builder.getTag();
        this.mDependenceTag = builder.getDependenceTag();
        // Read from the field, since Builder has no getter for it.
        this.mDependenceTimeout = builder.mDependenceTimeout;
        TaskLogger.i(TAG, "Task Name:" + getTaskName());
    }

    public void setExecutor(TaskExecutor executor) {
        this.mExecutor = executor;
    }

    public TaskExecutor getExecutor() {
        return mExecutor;
    }

    /**
     * Requires an executor to be set first.
     */
    protected Timer getTimerQueue() {
        return getExecutor().getTimerQueue();
    }

    public TaskListener<T> getTaskListener() {
        return mTaskListener;
    }

    /**
     * dependency tag of task, use it to declare which tag of tasks will be
     * notified when current task stopped, default is null and will do nothing
     *
     * @see Task#provideDependenceTag()
     * @return
     */
    public String provideDependenceTag() {
        return mDependenceTag;
    }

    public int getDependenceTimeout() {
        return mDependenceTimeout;
    }

    public void setDependenceTimeout(int dependenceTimeout) {
        this.mDependenceTimeout = dependenceTimeout;
    }

    /**
     * With an executor this reflects the tracked future only. After the task stops and is removed
     * from the executor's map, this returns false.
     */
    public boolean isCanceled() {
        if (mExecutor != null) {
            Future futureOfTask = mExecutor.getFutureOfTask(this);
            return futureOfTask != null && futureOfTask.isCancelled();
        } else {
            TaskLogger.d(TAG,"weird,happened in [task-isCanceled] executor should not be null,maybe the task not init in a normal way");
            return mIsAlreadyCanceled;
        }
    }

    public void setResult(T object) {
        setResult(object, false);
    }

    public synchronized void setError(Throwable e) {
        setError(e, false);
    }

    /**
     * Mark this task as timeout,this may be invoked more than once while it is a task dependence
     * ,make sure to be only once
     *
     */
    public synchronized void markTimeout(){
        markTimeout(false);
    }

    public synchronized void cancel() {
        cancel(false);
    }

    /**
     * Not synchronized itself; the synchronized innerSetResult serialises it with cancel and
     * markTimeout.
     */
    public void setResult(T object, boolean force) {

        innerSetResult(object, null, force);
    }

    public void setError(Throwable e, boolean force) {

        innerSetResult(null, e, force);
    }

    /**
     * force replaces an existing result, but the after-execute step is queued only when no result
     * existed. A forced call therefore never starts a second retry or stop decision.
     */
    public synchronized void markTimeout(boolean force) {
        boolean hasSet = resultHasSet();
        if (!force && hasSet) {
            return;
        }
        this.mResult = new Result<T>(new TimeoutException(this));
        this.mInterrupted = true;
        // it means that it's a new result set , need to invokeAfterExecuteRunnable
        if (!hasSet) {
            invokeAfterExecuteRunnable();
        }
        // cancel the running future
        if(mExecutor!=null){
            // The future is cancelled with interruption, so a running execute() may see an
            // InterruptedException.
            mExecutor.cancelTask(this);
        }
    }

    public synchronized void cancel(boolean force) {
        TaskLogger.d(TAG, "cancel task:" + this);
        // Set before the early return, so isCanceled reports true without an executor even when a
        // result was already present.
        mIsAlreadyCanceled = true;
        boolean hasSet = resultHasSet();
        if (!force && hasSet) {
            return;
        }
        this.mResult = new Result<T>(new CancellationException(this));
        this.mInterrupted = true;
        // it means that it's a new result set , need to invokeAfterExecuteRunnable
        if (!hasSet) {
            invokeAfterExecuteRunnable();
        }
        if(mExecutor!=null){
            mExecutor.cancelTask(this);
        }
    }

    TaskStateListener getTaskStateListener() {
        return mTaskStateListener;
    }

    void setTaskStateListener(TaskStateListener taskStateListener) {
        this.mTaskStateListener = taskStateListener;
    }


    /**
     * If both arguments are null the call is ignored, so setResult(null) never finishes a task. A
     * non-null result wins over an error. The first result wins unless force is set.
     */
    synchronized void innerSetResult(T anotherResult, Throwable error, boolean force) {

        if (anotherResult == null && error == null) {
            return;
        }
        boolean hasSet = resultHasSet();
        if (!force && hasSet) {
            return;
        }

        if (anotherResult != null) {
            this.mResult = new Result<T>(anotherResult);
        } else {
            this.mResult = new Result<T>(error);
        }
        this.mInterrupted = true;
        // it means that it's a new result set , need to invokeAfterExecuteRunnable
        if (!hasSet) {
            invokeAfterExecuteRunnable();
        }
    }


    @Override
    public void run() {

        try {
            mExecuteLock.lock();
            // mShouldRetry tells a first run from a retry. Only a first run must be PENDING, moves
            // to RUNNING and fires onStart.
            if(!mShouldRetry){
                if (mState != State.PENDING) {
                    throw new IllegalStateException(this + " not in PENDING state");
                }
                changeState(State.RUNNING);
                internalOnStart();
            }
            // mInterrupted is true when a result was already set, for example by a cancel while
            // queued; execute() is then skipped.
            if (!mInterrupted) {
                //should reset result when retry
                synchronized (this) {
                    if (!mInterrupted) {
                        mResult = null;
                    }
                }
                // The flag is checked again after the lock is taken, because a cancel or timeout
                // may have set a result while this thread waited.
                mAfterExecuteLock.lock();
                if (!mInterrupted) {
                    TaskLogger.d("task", getClass().getSimpleName() + " on execute()");
                    execute();
                }
                mAfterExecuteLock.unlock();
            }
        } catch (InterruptedException e) {

            // An interrupt, such as from the future being cancelled, becomes a
            // CancellationException. setError ignores it if a result is already set.
            this.mInterrupted = false;
            mAfterExecuteLock.unlock();
            /*
             * if cancel already set a result, this error is ignored
             */
            setError(new CancellationException(this));
        } catch (Throwable e) {
            /*
             * make sure a result is set
             */
            TaskLogger.e(TAG,"execute task Throwable:" + e);
            e.printStackTrace();

            this.mInterrupted = false;
            if (((ReentrantLock) mAfterExecuteLock).isHeldByCurrentThread()) {
                mAfterExecuteLock.unlock();
            }
            setError(e);
        } finally {
            // Reset on every exit so a later retry is not skipped.
            this.mInterrupted = false;
            mExecuteLock.unlock();
        }
    }

    /**
     * Prefers the executor's pool. Inline on the calling thread is the fallback when there is no
     * executor or the service is shut down.
     */
    private void invokeAfterExecuteRunnable() {
        if ((getExecutor() != null) && (getExecutor().getExecutorService() != null) && !getExecutor().getExecutorService().isShutdown()) {
            getExecutor().getExecutorService().submit(mAfterExecuteRunnable);
        } else {
            // figure out possible case.
            TaskLogger.e(TAG, "invokeAfterExecuteRunnable in current thread");
            // Inline from inside execute() works because the lock is reentrant. From any other
            // thread, the caller blocks here until execute() returns.
            mAfterExecuteRunnable.run();
        }
    }

    /**
     * Called before onRetry decides whether the task is retried
     *
     * @param result
     */
    protected void beforeRetry(Result<T> result) {

    }

    /**
     * do something here,should call #setResult() or #setError() to
     * indicate you have done it,or it may be retrying or should call
     * #markTimeout() if it's timeout while task depends on other task result
     * ,this must be invoked,!! make sure invoke these methods just once.
     *
     * @throws Exception
     */
    public abstract void execute() throws Exception;

    /**
     * this is invoked just when added to queue
     */
    public void onAddedToQueue(){
    }

    public boolean onRetry(Result<T> result) {
        return false;
    }

    /**
     * called when the task starts running
     *
     * @param task current task
     */
    public void onStart(Task<T> task) {
        TaskLogger.d("task", getTaskName() + " on start()");
    }

    public void onStop(Task<T> task, Result<T> result) {
        TaskLogger.d("task", getTaskName() + " on stop()");
    }

    private void changeState(State newState) {
        State oldState = mState;
        this.mState = newState;
        if (mTaskStateListener != null && !oldState.equals(newState)) {
            mTaskStateListener.onTaskStateChanged(this, oldState, newState);
        }
    }

    private void internalOnStart() {
        onStart(this);
        if (mTaskListener != null) {
            this.mTaskListener.onStart(this);
        }
    }

    /**
     * Reads mResult.error, so a result must be set before the stop. An error takes precedence over
     * a result value.
     */
    @SuppressWarnings("unchecked")
    private void internalOnStop() {
        onStop(this, mResult);
        if (mTaskListener != null) {
            if (mResult.error != null) {
                this.mTaskListener.onError(this, mResult.error);
            } else {
                this.mTaskListener.onComplete(this, mResult.result);
            }
        } else {
            // make sure some situations,if happened
            TaskLogger.d(TAG, "task listener is null and nothing will be called back");
        }
    }

    protected boolean resultHasSet() {
        return mResult != null;
    }

    public Result<T> getResult() {
        return mResult;
    }


    public void notifyDependence( Result<T> result) {
        if (getExecutor() != null) {
            getExecutor().notifyDependence(this, result);
        } else {
            TaskLogger.e(TAG,
                    "task notifyDependence executor is null,please send this log to developer");
        }
    }

    /**
     *
     * @param dependenceTag tag of target tasks
     * @param result result of current task
     * @return if you want to handle use dependence result on your own way,must return true
     */
    public boolean handleDependenceTaskNotify(String dependenceTag,Result<?> result){
        return false;
    }

    /**
     *
     * @param dependenceTag tag of target tasks
     * @param result result of current task
     * @return if you want to handle task started on your own way,must return true
     */
    public boolean handleDependenceTaskStarted(String dependenceTag,Result<?> result){
        return false;
    }

    /**
     *
     * @param dependenceTag tag of target tasks
     * @param result result of current task
     * @return if you want to handle task stopped on your own way,must return true
     */
    public boolean handleDependenceTaskStopped(String dependenceTag,Result<?> result){
        return false;
    }



    /**
     * Equality and hash use only the id. Two tasks with the same id are one key in the executor's
     * maps, so the second replaces the first's future and timer.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Task)) {
            return false;
        }
        Task task = (Task) o;

        return mId == task.mId;

    }

    @Override
    public int hashCode() {
        return mId;
    }

    @Override
    public String toString() {

        // Goes through isCanceled, so without an executor this also writes a debug log line.
        return "{task name = " + getTaskName() + ", task state = " + getState() + ", task cancel = "
                + isCanceled() + "}";
    }

    /*
     * ================================task builder =========================
     * ==
     */
    public static abstract class Builder<T extends Task<V>, B extends Builder, V> {

        protected int mId;
        /**
         * Timeouts are read from TaskConfig when the builder is created. The executor treats the
         * timeout as milliseconds, and a value of zero or less schedules no timer.
         */
        protected int mTimeout = TaskConfig.defaultConfig().getTaskTimeout();
        protected int mDependenceTimeout = TaskConfig.defaultConfig().getTaskDependenceTimeout();
        /**
         * Builder-made tasks get an empty tag. The protected constructor leaves the tag null.
         */
        protected String mTag = "";
        protected String mDependenceTag;
        protected TaskListener<V> mListener;

        /**
         * The random default id, bounded by 10000, can match another task's id; see equals.
         */
        protected Builder() {
            // default id
            this.mId = TaskConfig.defaultConfig().getRandomInteger(10000);
        }

        public abstract T build();

        public B setListener(TaskListener<V> listener) {
            this.mListener = listener;
            return (B) this;
        }

        public B setId(int id) {
            this.mId = id;
            return (B) this;
        }

        public B setTimeout(int timeout) {
            this.mTimeout = timeout;
            return (B) this;
        }

        public B setTag(String tag) {
            this.mTag = tag;
            return (B) this;
        }

        public B setDependenceTag(String dependencyTag) {
            this.mDependenceTag = dependencyTag;
            return (B) this;
        }

        public B setDependenceTimeout(int dependenceTimeout) {
            this.mDependenceTimeout = dependenceTimeout;
            return (B) this;
        }

        public int getId() {
            return mId;
        }

        public int getTimeout() {
            return mTimeout;
        }

        public String getTag() {
            return mTag;
        }

        public String getDependenceTag() {
            return mDependenceTag;
        }

        public TaskListener<V> getListener() {
            return mListener;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(200);
            builder.append("{");

            builder.append("tag :").append(mDependenceTag);
            builder.append(",timeout :").append(String.valueOf(mTimeout));
            builder.append("}");

            return builder.toString();
        }
    }

    interface TaskStateListener {
        void onTaskStateChanged(Task task, State oldState, State newState);
    }

    /**
     * result of task
     *
     */
    public static class Result<R> {

        public R result;
        /**
         * data like dependency task's result
         */
        public Object data;
        public Throwable error;

        public Result() {

        }

        public Result(R result) {
            this.result = result;
        }

        public Result(Throwable error) {
            this.error = error;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "result=" + result +
                    "data=" + data +
                    ", error=" + error +
                    '}';
        }
    }


    private static String dumpTopStackElement() {
        return dumpTopStackElement("cn.aldevia", 8, 2);
    }

    /**
     * @param packageName package which will be considered not null
     * @param limit       how many stack line to print
     * @param ignoreLimit the top level stack which will be ignored
     * @return the stack string
     */
    private static String dumpTopStackElement(String packageName, int limit,
                                              int ignoreLimit) {

        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();

        if (null != stacks && stacks.length > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append("\n    ");
            int count = 0;
            for (int i = 0; i < stacks.length; i++) {
                StackTraceElement stackTraceElement = stacks[i];

                if (!stackTraceElement.getClassName().startsWith(packageName)) {
                    continue;
                }
                if (count >= limit) {
                    break;
                }

                // A frame is printed only after ignoreLimit has gone below zero. With ignoreLimit
                // 2, the first three frames from the package are skipped, and up to limit frames
                // after them are printed.
                if (ignoreLimit < 0) {
                    sb.append(stackTraceElement.getClassName())
                            .append(".").append(stackTraceElement.getMethodName())
                            .append("(").append(stackTraceElement.getFileName())
                            .append(":").append(stackTraceElement.getLineNumber())
                            .append(")");
                    sb.append("\n    ");
                    count++;
                }
                --ignoreLimit;
            }
            return sb.toString();
        }

        return null;
    }
}
