/*
 * The task completes with Void, so found devices come only through onScanResult, one device per
 * call.
 */
package cn.aldevia.sdk.v5.listener;

import cn.aldevia.sdk.v5.model.XDevice;

/**
 * scan task listener: the task callbacks plus each device found, all on the listener's looper
 */
public abstract class XLinkScanDeviceListener extends XLinkTaskListener<Void> {

    public abstract void onScanResult(XDevice device);

    public void handleScanResult(final XDevice device) {
        // Posting rather than calling directly makes onScanResult run later, on the listener's
        // handler.
        getHandler().postXRunnable(new Runnable() {
            @Override
            public void run() {
                onScanResult(device);
            }
        });
    }
}
