/*
 * Holds the XLinkCoreCallback handed to the core. It stays null until setCallback is called.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.core.XLinkCoreCallback;

public class XLinkCoreOption {
    private XLinkCoreCallback mCallback;

    public XLinkCoreCallback getCallback() {
        return mCallback;
    }

    public void setCallback(XLinkCoreCallback mCallback) {
        this.mCallback = mCallback;
    }
}
