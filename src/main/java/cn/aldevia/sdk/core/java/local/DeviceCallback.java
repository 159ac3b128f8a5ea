/*
 * Reports a device operation's success or failure, with the device.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.model.XLinkCoreDevice;

public interface DeviceCallback {
    void onSuccess(XLinkCoreDevice coreDevice);
    void onFailure(XLinkCoreDevice coreDevice);
}
