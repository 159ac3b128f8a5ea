/*
 * Decides client handling from the device type that XLinkGatewayDeviceHelper reads from a device
 * tag. Type 2 tags keep their client and are rewritten to the tag from
 * getGatewayDevTagBySubDevTag; all other tags are told to disconnect and pass through unchanged.
 */
package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.v5.util.XLinkGatewayDeviceHelper;

public class XLinkGatewayDeviceClientInterceptor implements DeviceClientInterceptor {
    @Override
    public boolean isClientShouldDisconnect(String deviceTag, String clientTag) {
        if (XLinkGatewayDeviceHelper.getDeviceTypeByDevTag(deviceTag) != 2) {
            return true;
        }
        return false;
    }

    @Override
    public String interceptDeviceTag(String deviceTag) {
        if (XLinkGatewayDeviceHelper.getDeviceTypeByDevTag(deviceTag) == 2) {
            return XLinkGatewayDeviceHelper.getGatewayDevTagBySubDevTag(deviceTag);
        }
        return deviceTag;
    }

}
