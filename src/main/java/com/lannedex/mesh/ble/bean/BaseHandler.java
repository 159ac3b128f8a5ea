/*
 * Base Handler that keeps only a weak reference to its target, so queued messages do not keep the
 * target from being collected.
 */
package com.lannedex.mesh.ble.bean;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class BaseHandler<T> extends Handler {

    private final WeakReference<T> reference;

    public BaseHandler(T activity) {
        reference = new WeakReference<>(activity);
    }

    /**
     * May return null once the target has been collected, so subclasses must check it before use.
     */
    protected T getTarget() {
        return reference.get();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
