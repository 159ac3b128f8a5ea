/*
 * Routes every static logging call through one replaceable ILogger delegate and, by default,
 * writes timestamped lines to the console. Each static v/d/i/w/e overload forwards to
 * sInternalLogger. The built-in delegate maps the method letter to a level constant and calls
 * print. print normalizes the tag and message, stamps the current time, and sends ERROR to stderr
 * and every other level to stdout. setLoggerImpl swaps the delegate for all later calls, so a host
 * can redirect output without changing callers; the built-in delegate returns the level it logged
 * at.
 */
package cn.aldevia.restful;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int NONE = Integer.MAX_VALUE;

    public static int DEBUG_LEVEL = NONE;
    public static int BUFFER_LEVEL = NONE;

    /**
     * Default delegate: each method passes its fixed level to print, with null for the missing
     * message or throwable, so w(tag, tr) logs an empty message plus the trace.
     */
    private static ILogger sInternalLogger = new ILogger() {
        @Override
        public int v(String tag, String msg) {
            return Logger.print(VERBOSE, tag, msg, null);
        }

        @Override
        public int v(String tag, String msg, Throwable tr) {
            return Logger.print(VERBOSE, tag, msg, tr);
        }

        @Override
        public int d(String tag, String msg) {
            return Logger.print(DEBUG, tag, msg, null);
        }

        @Override
        public int d(String tag, String msg, Throwable tr) {
            return Logger.print(DEBUG, tag, msg, tr);
        }

        @Override
        public int i(String tag, String msg) {
            return Logger.print(INFO, tag, msg, null);
        }

        @Override
        public int i(String tag, String msg, Throwable tr) {
            return Logger.print(INFO, tag, msg, tr);
        }

        @Override
        public int w(String tag, String msg) {
            return Logger.print(WARN, tag, msg, null);
        }

        @Override
        public int w(String tag, String msg, Throwable tr) {
            return Logger.print(WARN, tag, msg, tr);
        }

        @Override
        public int w(String tag, Throwable tr) {
            return Logger.print(WARN, tag, null, tr);
        }

        @Override
        public int e(String tag, String msg) {
            return Logger.print(ERROR, tag, msg, null);
        }

        @Override
        public int e(String tag, String msg, Throwable tr) {
            return Logger.print(ERROR, tag, msg, tr);
        }
    };

    /**
     * Builds one line of date, padded tag and message, then prints it; a throwable's stack trace
     * comes out before that line, through printStackTrace, which writes to System.err.
     */
    private static int print(int level, String tag, String msg, Throwable tr) {
        // A null tag becomes empty and a longer one keeps its first 24 characters, matching the
        // 24-column tag field in the format below; a 30-character tag loses its last 6.
        if (tag == null) {
            tag = "";
        } else if (tag.length() > 24) {
            tag = tag.substring(0, 24);
        }

        if (msg == null) {
            msg = "";
        }

        // The Date and formatter are created on first use and then reused; the Date is reset to
        // the current time on each call instead of being reallocated.
        if (sDate == null) {
            sDate = new Date();
        }
        if (sDateFormat == null) {
            sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        }
        sDate.setTime(System.currentTimeMillis());
        // With %2$-24s the tag is left-justified and padded to 24 characters, so tag "Net" is
        // followed by 21 spaces, then the two literal spaces before the message.
        String fullMessage = String.format("%1$s %2$-24s  %3$s", sDateFormat.format(sDate), tag, msg);

        if (tr != null) {
            tr.printStackTrace();
        }

        // Only ERROR goes to stderr; VERBOSE, DEBUG, INFO and WARN all go to stdout.
        if (level == ERROR) {
            System.err.println(fullMessage);
        } else {
            System.out.println(fullMessage);
        }

        return level;
    }

    private static SimpleDateFormat sDateFormat;
    private static Date sDate;

    /**
     * Each static entry point returns the delegate's result, or -1 if no delegate is set.
     */
    public static int v(String tag, String msg) {
        if (sInternalLogger != null) {
            return sInternalLogger.v(tag, msg);
        }
        return -1;
    }

    public static int v(String tag, String msg, Throwable tr) {
        if (sInternalLogger != null) {
            return sInternalLogger.v(tag, msg, tr);
        }
        return -1;
    }

    public static int d(String tag, String msg) {
        if (sInternalLogger != null) {
            return sInternalLogger.d(tag, msg);
        }
        return -1;
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (sInternalLogger != null) {
            return sInternalLogger.d(tag, msg, tr);
        }
        return -1;
    }

    public static int i(String tag, String msg) {
        if (sInternalLogger != null) {
            return sInternalLogger.i(tag, msg);
        }
        return -1;
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (sInternalLogger != null) {
            return sInternalLogger.i(tag, msg, tr);
        }
        return -1;
    }

    public static int w(String tag, String msg) {
        if (sInternalLogger != null) {
            return sInternalLogger.w(tag, msg);
        }
        return -1;
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (sInternalLogger != null) {
            return sInternalLogger.w(tag, msg, tr);
        }
        return -1;
    }

    public static int w(String tag, Throwable tr) {
        if (sInternalLogger != null) {
            return sInternalLogger.w(tag, tr);
        }
        return -1;
    }

    public static int e(String tag, String msg) {
        if (sInternalLogger != null) {
            return sInternalLogger.e(tag, msg);
        }
        return -1;
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (sInternalLogger != null) {
            return sInternalLogger.e(tag, msg, tr);
        }
        return -1;
    }

    /**
     * A null argument is ignored, so the current delegate stays in place.
     */
    public static void setLoggerImpl(ILogger logger) {
        if (logger != null) {
            sInternalLogger = logger;
        }
    }

    /**
     * Contract for a replacement logger; its methods mirror the static API one to one, including
     * the tag-and-throwable w overload.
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
