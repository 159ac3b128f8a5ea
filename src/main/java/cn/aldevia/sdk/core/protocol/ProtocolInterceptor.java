/*
 * Contract for the protocol settings the SDK queries: the protocol version and its acceptance
 * check, the session topics to pre-subscribe (as a list or keyed by topic ID), how many there are,
 * and the SDK version string.
 */
package cn.aldevia.sdk.core.protocol;

import cn.aldevia.sdk.core.XLinkInterceptor;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProtocolInterceptor extends XLinkInterceptor {
    int getTopicCountForSessionSubscribed(@NotNull String sessionId);
    byte getProtocolVersion();
    boolean isSupportedProtocolVersion(byte protocolVersion);
    @Nullable
    Collection<String> getPresubscribedSessionTopics(@NotNull String appId, @NotNull String sessionId);
    @Nullable
    Map<Integer, String> getPresubscribedSessionTopicsWithTopicId(@NotNull String appId, @NotNull String sessionId);
    @NotNull
    String getSDKVersion();
}
