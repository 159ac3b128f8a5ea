/*
 * Wraps either a HandlerThread or a bare Looper behind the SDK's XLooperable interface. Each
 * constructor sets just one field. Every method checks the thread first and falls back to the
 * looper; getLooper and getXThread return null when neither is set. quitXLooper ends the loop of
 * whichever one is held.
 */
package cn.aldevia.wrapper.handler;

import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;

import cn.aldevia.sdk.common.handler.XLooperable;

public class XLinkLooper implements XLooperable{

    HandlerThread mThread;
    Looper mLooper;

    public XLinkLooper(@NonNull HandlerThread aThread){
        mThread = aThread;
    }

    public XLinkLooper(@NonNull Looper aLooper){
        mLooper = aLooper;
    }

    /**
     * For a thread-backed wrapper the looper is read from the HandlerThread on every call, and
     * HandlerThread.getLooper returns null if the thread is not alive.
     */
    public Looper getLooper(){
        if(mThread != null){
            return mThread.getLooper();
        }else if(mLooper != null){
            return mLooper;
        }
        return null;
    }

    /*
     * @see cn.aldevia.sdk.common.handler.XLooperable#getXThread()
     */
    @Override
    public Thread getXThread() {
        if(mThread != null){
            return mThread;
        }else if(mLooper != null){
            return mLooper.getThread();
        }
        return null;
    }

    /*
     * @see cn.aldevia.sdk.common.handler.XLooperable#isCurrentXThread()
     */
    @Override
    public boolean isCurrentXThread() {
        if(mThread != null){
            return mThread.getLooper() == Looper.myLooper();
        }else{
            return mLooper == Looper.myLooper();
        }
    }

    /*
     * @see cn.aldevia.sdk.common.handler.XLooperable#isSameXLooperable(cn.aldevia.sdk.common.handler.XLooperable)
     */
    @Override
    public boolean isSameXLooperable(XLooperable aCompare) {
        // Matching is by Looper identity, so a thread-backed wrapper and a looper-backed wrapper
        // match when they resolve to the same Looper; any value that is not an XLinkLooper gives
        // false.
        if(aCompare != null && aCompare instanceof XLinkLooper){
            return ((XLinkLooper)aCompare).getLooper() == getLooper();
        }
        return false;
    }

    /*
     * @see cn.aldevia.sdk.common.handler.XLooperable#quitXLooper()
     */
    @Override
    public void quitXLooper() {
        if(mThread != null){
            mThread.quit();
        }else if(mLooper != null){
            mLooper.quit();
        }
    }
}
