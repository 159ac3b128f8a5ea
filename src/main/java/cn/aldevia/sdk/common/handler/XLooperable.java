package cn.aldevia.sdk.common.handler;

/**
 * A message loop running on one thread.
 */
public interface XLooperable {

    Thread getXThread();

    boolean isCurrentXThread();

    boolean isSameXLooperable(XLooperable looperable);

    void quitXLooper();
}
