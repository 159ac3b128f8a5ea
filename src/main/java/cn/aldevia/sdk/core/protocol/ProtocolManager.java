/*
 * A process-wide singleton that forwards every ProtocolInterceptor query to a delegate installed
 * by init. While no delegate is set, it returns fixed fallbacks. The nested Holder class creates
 * the instance on the first getInstance call. Queries made before init, or after deinit, return
 * zero, false, null or a placeholder version instead of throwing.
 */
package cn.aldevia.sdk.core.protocol;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProtocolManager implements ProtocolInterceptor {

    /**
     * Null until init and again after deinit; every method checks it before forwarding.
     */
    private ProtocolInterceptor delegate;

    public static ProtocolManager getInstance() {
        return Holder.instance;
    }

    private ProtocolManager() {}

    /**
     * A second call replaces the earlier delegate, so only the last one installed answers.
     */
    public void init(@NotNull ProtocolInterceptor delegate) {
        this.delegate = delegate;
    }

    public void deinit() {
        this.delegate = null;
    }

    @Override
    public int getTopicCountForSessionSubscribed(@NotNull String appId) {
        if (null != this.delegate) {
            return this.delegate.getTopicCountForSessionSubscribed(appId);
        }
        // With no delegate, the caller is told no session topics are subscribed.
        return 0;
    }

    @Override
    public byte getProtocolVersion() {
        if (null != this.delegate) {
            return this.delegate.getProtocolVersion();
        }
        // Zero matches none of the PACKET_PROTOCOL_VERSION constants, which start at 1.
        return 0;
    }

    @Override
    public boolean isSupportedProtocolVersion(byte protocolVersion) {
        if (null != this.delegate) {
            return this.delegate.isSupportedProtocolVersion(protocolVersion);
        }
        // With no delegate, every protocol version is rejected.
        return false;
    }

    @Nullable
    @Override
    public Collection<String> getPresubscribedSessionTopics(@NotNull String appId, @NotNull String sessionId) {
        if (null != this.delegate) {
            return this.delegate.getPresubscribedSessionTopics(appId, sessionId);
        }
        return null;
    }

    @Nullable
    @Override
    public Map<Integer, String> getPresubscribedSessionTopicsWithTopicId(@NotNull String appId, @NotNull String sessionId) {
        if (null != this.delegate) {
            return this.delegate.getPresubscribedSessionTopicsWithTopicId(appId, sessionId);
        }
        return null;
    }

    @NotNull
    @Override
    public String getSDKVersion() {
        if (null != this.delegate) {
            return this.delegate.getSDKVersion();
        }
        // A fixed string keeps the @NotNull contract when no delegate is set.
        return "UNCHECKED_VERSION_NAME";
    }

    /**
     * The JVM initializes this nested class only on first access, so the instance is created once,
     * lazily, without explicit locking.
     */
    private static final class Holder {
        private static final ProtocolManager instance = new ProtocolManager();
    }
}
