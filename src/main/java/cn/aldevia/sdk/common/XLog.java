package cn.aldevia.sdk.common;

/**
 * Static SDK log. init sets the config, startLog opens the log file it names, stopLog closes it;
 * console output works before init with the default config.
 */
public class XLog {

    private static final BaseLog sLog = new BaseLog();

    public static void init(BaseLog.Config config) {
        sLog.setConfig(config);
    }

    public static void startLog() {
        sLog.start();
    }

    public static void stopLog() {
        sLog.stop();
    }

    public static int log(int level, String tag, String msg, Throwable tr) {
        return sLog.log(level, tag, msg, tr);
    }

    public static int d(String tag, String msg) {
        return log(BaseLog.DEBUG, tag, msg, null);
    }

    public static int d(String tag, String msg, Throwable tr) {
        return log(BaseLog.DEBUG, tag, msg, tr);
    }

    public static int i(String tag, String msg) {
        return log(BaseLog.INFO, tag, msg, null);
    }

    public static int w(String tag, String msg) {
        return log(BaseLog.WARN, tag, msg, null);
    }

    public static int e(String tag, String msg) {
        return log(BaseLog.ERROR, tag, msg, null);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return log(BaseLog.ERROR, tag, msg, tr);
    }
}
