/*
 * Lookup, listing and removal of XLinkCoreDevice objects keyed by device tag.
 */
package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.core.model.XLinkCoreDevice;

import java.util.Collection;

public interface DeviceRegistry {
    XLinkCoreDevice getDevice(String deviceTag);
    Collection<XLinkCoreDevice> getAllDevices();
    void removeDevice(String deviceTag);
}
