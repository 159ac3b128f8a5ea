/*
 * Implements the SDK's XHMLHelperable on plain threads. Each Loop wraps a one-thread
 * ScheduledThreadPoolExecutor, and each Handler schedules Msg objects on its loop's executor. A
 * pending set lets a handler check for and remove messages before they run. A message runs its
 * Runnable if it has one; otherwise it goes to the handler's XMsgHandleAction. Every loop ever
 * made is kept, which is how the calling thread's loop is found.
 */
package cn.aldevia.sdk.v5;

import cn.aldevia.sdk.common.handler.XBundle;
import cn.aldevia.sdk.common.handler.XHMLHelperable;
import cn.aldevia.sdk.common.handler.XHandlerable;
import cn.aldevia.sdk.common.handler.XLooperable;
import cn.aldevia.sdk.common.handler.XMessageable;
import cn.aldevia.sdk.common.handler.XMsgHandleAction;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Plain-JVM loopers, handlers and messages for the SDK's XLinkHandlerHelper in tests that run
 * XLinkSDK without Android (the wrapper's XLinkXHMLHelperImp needs Android's loopers): a looper is
 * one thread running its messages in time order.
 */
final class JvmHandlers implements XHMLHelperable {

    /**
     * Copy-on-write because loops are added from any thread while getCurrentThreadLooper iterates.
     * Loops are never removed, not even after quitXLooper.
     */
    private final Set<Loop> loops = new CopyOnWriteArraySet<>();
    /**
     * Created with the instance, so the main loop's thread is already running before anyone asks
     * for it.
     */
    private final Loop main = newLoop("main");

    private Loop newLoop(String name) {
        Loop loop = new Loop(name);
        loops.add(loop);
        return loop;
    }

    @Override
    public XLooperable getMainLooperable() {
        return main;
    }

    @Override
    public XLooperable getCurrentThreadLooper() {
        // Matches by the loop's thread. A thread that belongs to none of these loops gets null.
        for (Loop loop : loops) {
            if (loop.isCurrentXThread()) {
                return loop;
            }
        }
        return null;
    }

    @Override
    public XLooperable newIndependentLooperable() {
        return newLoop("independent");
    }

    @Override
    public XLooperable newThreadLooperable() {
        return newLoop("thread");
    }

    @Override
    public XHandlerable getHandlerable(XLooperable looperable) {
        // Assumes the looperable came from this helper; any other XLooperable fails the cast.
        return new Handler((Loop) looperable);
    }

    /**
     * Nothing to prepare, since a Loop's thread is already started by its constructor.
     */
    @Override
    public void prepareLooperable(XHandlerable handlerable, XLooperable looperable) {
    }

    @Override
    public XMessageable getMessageable(int msgId, Object obj, Runnable runnable, XBundle bundle) {
        return new Msg(msgId, obj, runnable, bundle);
    }

    private static final class Loop implements XLooperable {
        private volatile Thread thread;
        private final ScheduledThreadPoolExecutor executor;

        Loop(String name) {
            // The factory stores the thread it makes, which is how getXThread and isCurrentXThread
            // identify the loop. The thread is a daemon, so a loop that is never quit does not
            // keep the JVM alive.
            executor = new ScheduledThreadPoolExecutor(1, r -> {
                thread = new Thread(r, name);
                thread.setDaemon(true);
                return thread;
            });
            // Cancelled messages leave the executor's queue at once instead of waiting there until
            // their time.
            executor.setRemoveOnCancelPolicy(true);
            // Starts the single thread now, so thread is non-null as soon as the constructor
            // returns.
            executor.prestartAllCoreThreads();
        }

        @Override
        public Thread getXThread() {
            return thread;
        }

        @Override
        public boolean isCurrentXThread() {
            return Thread.currentThread() == thread;
        }

        @Override
        public boolean isSameXLooperable(XLooperable looperable) {
            return this == looperable;
        }

        @Override
        public void quitXLooper() {
            // Queued messages are dropped and the thread is interrupted; the loop still stays in
            // the loops set.
            executor.shutdownNow();
        }
    }

    private static final class Msg implements XMessageable {
        final int id;
        final Object obj;
        final Runnable runnable;
        final XBundle bundle;
        /**
         * Set by Handler.send so that removal can cancel the scheduled run. A Msg sent twice keeps
         * only its latest future.
         */
        Future<?> future;

        Msg(int id, Object obj, Runnable runnable, XBundle bundle) {
            this.id = id;
            this.obj = obj;
            this.runnable = runnable;
            this.bundle = bundle;
        }

        @Override
        public int getMsgId() {
            return id;
        }

        @Override
        public Object getObj() {
            return obj;
        }

        /**
         * arg1 and arg2 are not carried, so both always read 0.
         */
        @Override
        public int getArg1() {
            return 0;
        }

        @Override
        public int getArg2() {
            return 0;
        }

        @Override
        public Runnable getRunnable() {
            return runnable;
        }

        @Override
        public Object getValue(String key) {
            return bundle == null ? null : bundle.get(key);
        }

        @Override
        public <T> T getValue(Class<T> clazz, String key, T defaultValue) {
            Object value = getValue(key);
            // A missing key, a null bundle or a value of another type all give defaultValue.
            return clazz.isInstance(value) ? clazz.cast(value) : defaultValue;
        }

        @Override
        public void release() {
        }
    }

    private static final class Handler implements XHandlerable {
        private final Loop loop;
        /**
         * Messages sent but not yet run or removed. The concurrent set lets senders, removers and
         * the loop thread touch it at once.
         */
        private final Set<Msg> pending = ConcurrentHashMap.newKeySet();
        private volatile XMsgHandleAction action;

        Handler(Loop loop) {
            this.loop = loop;
        }

        /**
         * The message enters pending before it is scheduled, so hasXMessage sees it from the
         * moment it is sent. A negative delay is clamped to 0.
         */
        private void send(Msg msg, long delayMillis) {
            pending.add(msg);
            msg.future = loop.executor.schedule(() -> {
                // Whoever takes the message out of pending first wins. If a remove call got it,
                // the run does nothing, which covers a cancel that came too late to unschedule it.
                if (!pending.remove(msg)) {
                    return;
                }
                if (msg.runnable != null) {
                    msg.runnable.run();
                } else if (action != null) {
                    action.handleMessage(this, msg);
                }
            }, Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
        }

        private void remove(Predicate<Msg> which) {
            for (Msg msg : pending) {
                // Only the caller that actually removed the message cancels its future.
                // cancel(false) lets a run that has already begun finish.
                if (which.test(msg) && pending.remove(msg) && msg.future != null) {
                    msg.future.cancel(false);
                }
            }
        }

        @Override
        public XLooperable getXLooper() {
            return loop;
        }

        @Override
        public void releaseXHandler() {
            action = null;
        }

        @Override
        public boolean hasXMessage(int msgId) {
            return pending.stream().anyMatch(m -> m.id == msgId);
        }

        @Override
        public void removeXMessages(int msgId) {
            remove(m -> m.id == msgId);
        }

        @Override
        public void removeCallbacksAndXMessages(Object token) {
            // A null token removes every pending message; otherwise only messages whose obj is
            // that exact object are removed.
            remove(m -> token == null || m.obj == token);
        }

        @Override
        public void sendXMessage(XMessageable message) {
            sendXMessageDelayed(message, 0);
        }

        @Override
        public void sendEmptyXMessage(int msgId) {
            send(new Msg(msgId, null, null, null), 0);
        }

        @Override
        public void postXRunnable(Runnable runnable) {
            postXRunnableDelayed(runnable, null, 0);
        }

        @Override
        public void postXRunnableDelayed(Runnable runnable, long delayMillis) {
            postXRunnableDelayed(runnable, null, delayMillis);
        }

        @Override
        public void postXRunnableDelayed(Runnable runnable, Object token, long delayMillis) {
            // Runnables travel as messages with id 0 and the token as obj, so removeXMessages(0)
            // removes posted runnables too.
            send(new Msg(0, token, runnable, null), delayMillis);
        }

        @Override
        public void sendXMessageDelayed(XMessageable message, long delayMillis) {
            // Assumes the message came from getMessageable; other XMessageable types fail the
            // cast.
            send((Msg) message, delayMillis);
        }

        @Override
        public void setXHandleMsgAction(XMsgHandleAction action) {
            this.action = action;
        }
    }
}
