/*
 * Stand-in for the HiFlying SmartLink SDK's OnSmartLinkListener (a vendor jar no registry
 * serves): what MulticastSmartLinker reports, on the main thread.
 */
package com.hiflying.smartlink;

public interface OnSmartLinkListener {
    /** A module answered with its MAC. */
    void onLinked(SmartLinkedModule module);

    /** The linking was stopped (stop()) after it had started. */
    void onCompleted();

    /** The timeout passed before stop() was called. */
    void onTimeOut();
}
