/*
 * Manages per-device local sessions kept in LocalSessionManager under the device tag.
 * generateSession returns the stored session, or creates one with a new key pair for the device's
 * DH settings. updateSession then supplies the device's public key and session id and records the
 * session id to device tag mapping in XLinkCoreDeviceManager. deleteSession removes that mapping
 * again along with the session.
 */
package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.core.java.encrypt.EncryptManager;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;

import org.jetbrains.annotations.Nullable;

public class XLinkCoreLocalSessionInterceptor implements SessionActionInterceptor {
    @Override
    public boolean updateSession(String deviceTag, String sessionId, byte[] sessionDevPubKey) {
        LocalSession session = LocalSessionManager.getInstance().get(deviceTag);
        XLinkCoreDevice device = XLinkInnerLocalDeviceManager.getInstance().get(deviceTag);
        // All four must be present; otherwise nothing changes and false is returned.
        if (device == null
                || session == null
                || sessionId == null
                || sessionDevPubKey == null) {
            return false;
        }
        // Setting a changed key re-derives the session secret with the encryptor for this device's
        // DH type.
        session.setDevSessionPubKey(EncryptManager.getInstance().getEncryptor((byte) device.getDHType()), sessionDevPubKey);
        session.setSessionId(sessionId);
        XLinkCoreDeviceManager.getInstance().putSessionMapDevice(sessionId, deviceTag);
        return true;
    }

    @Override
    public boolean deleteSession(String deviceTag) {
        LocalSession session = LocalSessionManager.getInstance().removeByKey(deviceTag);
        if (session != null) {
            // The result reflects removal of the session id mapping; it is false when no session
            // was stored.
            return XLinkCoreDeviceManager.getInstance().removeSessionMapDevice(session.getSessionId());
        }
        return false;
    }

    @Nullable
    @Override
    public SessionReadable generateSession(String deviceTag) {
        LocalSession session = LocalSessionManager.getInstance().get(deviceTag);
        if (session != null) {
            return session;
        }
        XLinkCoreDevice device = XLinkInnerLocalDeviceManager.getInstance().get(deviceTag);
        if (device != null) {
            try {
                session = new LocalSession(device.getMaxKeyExchangeParamLength(), (byte) device.getDHType());
                LocalSessionManager.getInstance().put(deviceTag, session);
                return session;
            } catch (Exception e) {
                // A key generation failure yields null, and nothing is stored.
                return null;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public SessionReadable getReadableSession(String deviceTag) {
        // Looks up only and never creates a session.
        return LocalSessionManager.getInstance().get(deviceTag);
    }
}
