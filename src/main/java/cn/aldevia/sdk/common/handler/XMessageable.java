package cn.aldevia.sdk.common.handler;

/**
 * A message for an XHandlerable: id, object, two ints, an optional runnable and XBundle values.
 */
public interface XMessageable {

    int getMsgId();

    Object getObj();

    int getArg1();

    int getArg2();

    Runnable getRunnable();

    /** A value of the message's XBundle, null when absent. */
    Object getValue(String key);

    /** The value when it is of exactly this class, else defaultValue. */
    <T> T getValue(Class<T> clazz, String key, T defaultValue);

    void release();
}
