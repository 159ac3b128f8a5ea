/*
 * Each method maps its level to a BaseLog constant and forwards tag, message and throwable to
 * XLog.log, returning its int; the overloads without a throwable pass null for it.
 */
package cn.aldevia.sdk.v5.module.main;

import cn.aldevia.sdk.common.BaseLog;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.task.TaskLogger;

/**
 * Sends the task framework's log to XLog.
 */
class TaskLoggerImpl implements TaskLogger.ILogger {

    /**
     * RestfulLoggerImpl inherits these methods unchanged, so a change here also changes how the
     * REST client's log is written.
     */
    @Override
    public int v(String tag, String msg) {
        return XLog.log(BaseLog.VERBOSE, tag, msg, null);
    }

    @Override
    public int v(String tag, String msg, Throwable tr) {
        return XLog.log(BaseLog.VERBOSE, tag, msg, tr);
    }

    @Override
    public int d(String tag, String msg) {
        return XLog.log(BaseLog.DEBUG, tag, msg, null);
    }

    @Override
    public int d(String tag, String msg, Throwable tr) {
        return XLog.log(BaseLog.DEBUG, tag, msg, tr);
    }

    @Override
    public int i(String tag, String msg) {
        return XLog.log(BaseLog.INFO, tag, msg, null);
    }

    @Override
    public int i(String tag, String msg, Throwable tr) {
        return XLog.log(BaseLog.INFO, tag, msg, tr);
    }

    @Override
    public int w(String tag, String msg) {
        return XLog.log(BaseLog.WARN, tag, msg, null);
    }

    @Override
    public int w(String tag, String msg, Throwable tr) {
        return XLog.log(BaseLog.WARN, tag, msg, tr);
    }

    @Override
    public int w(String tag, Throwable tr) {
        // The only overload without a message: it passes null for msg and leaves the text to the
        // tag and throwable.
        return XLog.log(BaseLog.WARN, tag, null, tr);
    }

    @Override
    public int e(String tag, String msg) {
        return XLog.log(BaseLog.ERROR, tag, msg, null);
    }

    @Override
    public int e(String tag, String msg, Throwable tr) {
        return XLog.log(BaseLog.ERROR, tag, msg, tr);
    }
}
