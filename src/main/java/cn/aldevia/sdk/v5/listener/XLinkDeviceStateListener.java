/*
 * Both callbacks take the device; the second argument is either an XDevice.State or an
 * XDevice.Event.
 */
package cn.aldevia.sdk.v5.listener;

import cn.aldevia.sdk.v5.model.XDevice;

/**
 * device connection state and device change listener
 */
public interface XLinkDeviceStateListener {

    void onDeviceStateChanged(XDevice device, XDevice.State state);

    void onDeviceChanged(XDevice device, XDevice.Event event);
}
