/*
 * Adapts the core protocol interceptor for gateway use. It reports protocol version 0x06 while
 * also accepting 0x05, and fixes the per-session topic count at 15. It rejects an empty devTag
 * with null, looks up the device type from the tag, and then returns the parent's presubscribed
 * topic list or id-to-topic map as it is.
 */
package cn.aldevia.sdk.core.protocol;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.v5.util.XLinkGatewayDeviceHelper;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XLinkGatewayProtocolInterceptor extends XLinkCoreProtocolInterceptor {

    @Override
    public byte getProtocolVersion() {
        return (byte) 0x06;
    }

    @Override
    public boolean isSupportedProtocolVersion(byte protocolVersion) {
        // Only 0x05 and 0x06 return true, so a peer one version behind the reported 0x06 is still
        // accepted; every other byte falls through to false.
        switch (protocolVersion) {
            case (byte) 0x05:
            case (byte) 0x06:
                return true;
        }
        return false;
    }

    @Override
    public int getTopicCountForSessionSubscribed(@NotNull String devTag) {
        return 15; // 0-14 topic
    }

    @Nullable
    @Override
    public Collection<String> getPresubscribedSessionTopics(@NotNull String devTag, @NotNull String sessionId) {
        // An empty tag returns null before the device-type lookup and the parent call are made.
        if (StringUtil.isEmpty(devTag)) {
            return null;
        }
        int devType = XLinkGatewayDeviceHelper.getDeviceTypeByDevTag(devTag);
        Collection<String> topicList = super.getPresubscribedSessionTopics(devTag, sessionId);
        // Every device type, type 1 included, reaches the same branch, so the result is always the
        // parent's collection, unchanged.
        switch (devType) {
            case 1:
            default:
                return topicList;
        }
    }

    @Nullable
    @Override
    public Map<Integer, String> getPresubscribedSessionTopicsWithTopicId(@NotNull String devTag, @NotNull String sessionId) {
        if (StringUtil.isEmpty(devTag)) {
            return null;
        }
        int devType = XLinkGatewayDeviceHelper.getDeviceTypeByDevTag(devTag);
        Map<Integer, String> topicList = super.getPresubscribedSessionTopicsWithTopicId(devTag, sessionId);
        // As with the plain topic list, every device type returns the parent's map as it is.
        switch (devType) {
            case 1:
            default:
                return topicList;
        }
    }

    @NotNull
    @Override
    public String getSDKVersion() {
        return "GFULL.6.0.0.21/JFULL.6.0.8.20";
    }

}
