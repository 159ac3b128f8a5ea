/*
 * Manages XDevice values, treating a device as inner only when it is a non-null XLinkInnerDevice.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.data.AbsManager;
import cn.aldevia.sdk.v5.model.XDevice;

class InnerDeviceManager extends AbsManager<String, XDevice> {

    @Override
    protected boolean isInnerDevice(XDevice xDevice) {
        return xDevice != null && XLinkInnerDevice.class.isInstance(xDevice);
    }

}
