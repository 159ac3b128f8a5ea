/*
 * Writes each log line to two outputs, each filtered by its own Config level: the console route (a
 * Loggable or System.out) and a day file opened for appending. setConfig replaces the settings,
 * start opens the file they name and stop closes it, so file settings apply only after a start
 * that follows setConfig. log reads the config once per call and formats the timestamped line only
 * for the outputs that pass.
 */
package cn.aldevia.sdk.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log sink driven by a {@link Config}: lines at or above the debug level go to the Loggable (or
 * standard output when none is set), lines at or above the buffer level are appended to a log
 * file while logging is started and the file is enabled.
 */
public class BaseLog {

    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;

    private Config mConfig = new Config();
    private Writer mFileWriter;
    /**
     * SimpleDateFormat is not thread-safe, which is why format locks it for each use.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public synchronized void setConfig(Config config) {
        // null resets to the defaults instead of being stored, so log never reads a null config;
        // an open file is left alone until start or stop runs.
        mConfig = config != null ? config : new Config();
    }

    /**
     * Opens the log file when the config enables it; a file that cannot be opened leaves file
     * logging off.
     */
    public synchronized void start() {
        // Closes any earlier writer first, so a second start reopens the file without leaving the
        // old one open.
        stop();
        if (mConfig.enableLogFile && mConfig.logoutPath != null) {
            // The day is fixed when start runs, so lines keep going to that file past midnight
            // until start is called again.
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            String prefix = mConfig.logPreFix != null ? mConfig.logPreFix + "_" : "";
            try {
                new File(mConfig.logoutPath).mkdirs();
                // With prefix "app" the name is app_, then the day as yyyyMMdd, then .log; with no
                // prefix it is just the day. Append mode keeps the day's earlier lines.
                mFileWriter = new FileWriter(new File(mConfig.logoutPath, prefix + day + ".log"), true);
            } catch (IOException e) {
                // mFileWriter stays null, and writeFile then drops every line.
                mFileWriter = null;
            }
        }
    }

    public synchronized void stop() {
        if (mFileWriter != null) {
            try {
                mFileWriter.close();
            } catch (IOException ignored) {
            }
            mFileWriter = null;
        }
    }

    public int log(int level, String tag, String msg, Throwable tr) {
        // Taken once so both checks use the same settings even if setConfig runs in the meantime.
        Config config = mConfig;
        // With the defaults, DEBUG (3) passes debugLevel 3 and VERBOSE (2) does not.
        if (level >= config.debugLevel) {
            if (config.loggable != null) {
                config.loggable.log(level, tag, msg, tr);
            } else {
                System.out.println(format(level, tag, msg, tr));
            }
        }
        // The default bufferLevel of Integer.MAX_VALUE lets no standard level through, so nothing
        // reaches the file until setBufferLevel lowers it; when both outputs pass, the line is
        // formatted twice.
        if (level >= config.bufferLevel) {
            writeFile(format(level, tag, msg, tr));
        }
        // Returns the level passed in, whether or not any output took the line.
        return level;
    }

    private synchronized void writeFile(String line) {
        if (mFileWriter == null) {
            return;
        }
        try {
            mFileWriter.write(line);
            mFileWriter.write('\n');
            // Flushing every line keeps the file current if the process dies, at the cost of one
            // disk write per call.
            mFileWriter.flush();
        } catch (IOException e) {
            // After a write error the file is closed, and file logging stays off until start runs
            // again.
            stop();
        }
    }

    private String format(int level, String tag, String msg, Throwable tr) {
        StringBuilder sb = new StringBuilder();
        synchronized (mTimeFormat) {
            sb.append(mTimeFormat.format(new Date()));
        }
        // The letter index is level minus 1, clamped to 0..5: 2 gives V, 3 D, 4 I, 5 W and 6 E;
        // anything above 6 gives E and anything below 2 gives V.
        sb.append(' ').append("VVDIWE".charAt(Math.max(0, Math.min(level, 6) - 1))).append('/')
                .append(tag).append(": ").append(msg);
        // The stack trace follows on its own lines, so one call can add several lines to the file.
        if (tr != null) {
            StringWriter sw = new StringWriter();
            tr.printStackTrace(new PrintWriter(sw));
            sb.append('\n').append(sw);
        }
        return sb.toString();
    }

    /**
     * Log settings. Levels use the android.util.Log priorities; the defaults print debug and above
     * and write no file.
     */
    public static class Config {
        /**
         * Integer.MAX_VALUE keeps file output off by default.
         */
        private int bufferLevel = Integer.MAX_VALUE;
        private int debugLevel = DEBUG;
        /**
         * start opens a file only when this is true and logoutPath is set; if either is missing,
         * no file is written.
         */
        private boolean enableLogFile = false;
        private String logoutPath;
        private String logPreFix;
        private Loggable loggable;

        public Config setBufferLevel(int level) {
            this.bufferLevel = level;
            return this;
        }

        public Config setDebugLevel(int level) {
            this.debugLevel = level;
            return this;
        }

        public Config setEnableLogFile(boolean enable) {
            this.enableLogFile = enable;
            return this;
        }

        public Config setLogoutPath(String path) {
            this.logoutPath = path;
            return this;
        }

        public Config setLogPreFix(String prefix) {
            this.logPreFix = prefix;
            return this;
        }

        public Config setLoggable(Loggable loggable) {
            this.loggable = loggable;
            return this;
        }
    }
}
