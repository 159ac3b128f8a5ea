package cn.aldevia.sdk.core.java.inner;

/**
 * Single devices: every device has its own client, so the tag is its own lookup key and the
 * client is dropped with the device.
 */
public class XLinkCoreDeviceClientInterceptor implements DeviceClientInterceptor {
    @Override
    public boolean isClientShouldDisconnect(String deviceTag, String clientTag) {
        return true;
    }

    @Override
    public String interceptDeviceTag(String deviceTag) {
        return deviceTag;
    }
}
