package cn.aldevia.sdk.common;

/**
 * Output target of the SDK log. Levels are the android.util.Log priorities, 2 (VERBOSE) to
 * 6 (ERROR).
 */
public interface Loggable {

    int log(int level, String tag, String msg, Throwable tr);
}
