/*
 * Routes log calls through a replaceable ILogger held in one static field. Each static method
 * forwards the tag, message and optional Throwable to that logger and returns its result, or
 * returns -1 when the field is null. The default logger writes one line per call to System.out and
 * treats every level the same way. setLoggerImpl swaps in another ILogger for all later calls.
 */
package cn.aldevia.sdk.task;

public class TaskLogger {
    private static final String TAG = "Logger";

    /**
     * These are level codes for callers and for ILogger implementations; the default logger below
     * prints every level the same way and never consults them.
     */
    public static final int NONE = Integer.MAX_VALUE;
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;


    /**
     * Every static method has this shape: forward to the current logger, or return -1 if the field
     * is null.
     */
    public static int v(String tag, String msg) {
        return sInternalLogger != null ? sInternalLogger.v(tag, msg) : -1;
    }

    public static int v(String tag, String msg, Throwable tr) {
        return sInternalLogger != null ? sInternalLogger.v(tag, msg, tr) : -1;
    }

    public static int d(String tag, String msg) {
        return sInternalLogger != null ? sInternalLogger.d(tag, msg) : -1;
    }

    public static int d(String tag, String msg, Throwable tr) {
        return sInternalLogger != null ? sInternalLogger.d(tag, msg, tr) : -1;
    }

    public static int i(String tag, String msg) {
        return sInternalLogger != null ? sInternalLogger.i(tag, msg) : -1;
    }

    public static int i(String tag, String msg, Throwable tr) {
        return sInternalLogger != null ? sInternalLogger.i(tag, msg, tr) : -1;
    }

    public static int w(String tag, String msg) {
        return sInternalLogger != null ? sInternalLogger.w(tag, msg) : -1;
    }

    public static int w(String tag, String msg, Throwable tr) {
        return sInternalLogger != null ? sInternalLogger.w(tag, msg, tr) : -1;
    }

    /**
     * This variant has no message; the default logger passes a null message, which StringBuffer
     * appends as the text "null".
     */
    public static int w(String tag, Throwable tr) {
        return sInternalLogger != null ? sInternalLogger.w(tag, tr) : -1;
    }

    public static int e(String tag, String msg) {
        return sInternalLogger != null ? sInternalLogger.e(tag, msg) : -1;
    }

    public static int e(String tag, String msg, Throwable tr) {
        return sInternalLogger != null ? sInternalLogger.e(tag, msg, tr) : -1;
    }

    /**
     * Both thresholds are public and mutable, and they start at Integer.MAX_VALUE, the same value
     * as NONE.
     */
    public static int BUFFER_LEVEL = Integer.MAX_VALUE;
    public static int DEBUG_LEVEL = Integer.MAX_VALUE;

    /**
     * The default logger is installed at class load, so logging works before any setLoggerImpl
     * call.
     */
    private static ILogger sInternalLogger = new ILogger() {
        // Builds one line as "[tag] msg", adding " <- " and the throwable's getMessage() only when
        // a Throwable is given. For example, tag "TaskQueue", msg "add" and a message "boom" print
        // "[TaskQueue] add <- boom". A throwable without a message prints "null" after the arrow,
        // and no stack trace is printed. The result is always 0.
        private int printLog(String tag, String msg, Throwable throwable){
            StringBuffer sb = new StringBuffer();
            sb.append("[");
            sb.append(tag);
            sb.append("] ");
            sb.append(msg);
            if (throwable != null) {
                sb.append(" <- ");
                sb.append(throwable.getMessage());
            }
            System.out.println(sb.toString());
            return 0;
        }

        @Override
        public int v(String tag, String msg) {
            return printLog(tag, msg,(Throwable)null);
        }

        @Override
        public int v(String tag, String msg, Throwable tr) {
            return printLog(tag, msg, tr);
        }

        @Override
        public int d(String tag, String msg) {
            return printLog(tag, msg, (Throwable)null);
        }

        @Override
        public int d(String tag, String msg, Throwable tr) {
            return printLog(tag, msg, tr);
        }

        @Override
        public int i(String tag, String msg) {
            return printLog(tag, msg, (Throwable)null);
        }

        @Override
        public int i(String tag, String msg, Throwable tr) {
            return printLog(tag, msg, tr);
        }

        @Override
        public int w(String tag, String msg) {
            return printLog(tag, msg, (Throwable)null);
        }

        @Override
        public int w(String tag, String msg, Throwable tr) {
            return printLog(tag, msg, tr);
        }

        @Override
        public int w(String tag, Throwable tr) {
            return printLog(tag, null, tr);
        }

        @Override
        public int e(String tag, String msg) {
            return printLog(tag, msg, (Throwable)null);
        }

        @Override
        public int e(String tag, String msg, Throwable tr) {
            return printLog(tag, msg, tr);
        }
    };

    /**
     * Replaces the logger used by every static method from then on; a null argument is ignored, so
     * the current logger stays in place.
     */
    public static void setLoggerImpl(ILogger impl) {
        if (impl != null) {
            sInternalLogger = impl;
        }
    }

    /**
     * This is the contract for pluggable loggers; each method's int result is returned unchanged
     * by the matching TaskLogger static method.
     */
    public interface ILogger {
        int v(String tag, String msg);
        int v(String tag, String msg, Throwable tr);
        int d(String tag, String msg);
        int d(String tag, String msg, Throwable tr);
        int i(String tag, String msg);
        int i(String tag, String msg, Throwable tr);
        int w(String tag, String msg);
        int w(String tag, String msg, Throwable tr);
        int w(String tag, Throwable tr);
        int e(String tag, String msg);
        int e(String tag, String msg, Throwable tr);
    }
}
