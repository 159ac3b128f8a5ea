/*
 * Read-only view of a pairing session: its validity, two-byte pairing id and signature, an
 * optional nested handshake session, and export of its details into JSON.
 */
package cn.aldevia.sdk.core.java.inner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Description : 会话对象的可读取部分
 */
public interface PairingReadable {

    boolean isPairingSessionValid();

    short getPairingId();

    @NotNull
    byte[] getPairingSignature();

    boolean isHandshakeSessionValid();

    /**
     * May be null; DeviceHelper checks isHandshakeSessionValid before calling it.
     */
    @Nullable
    SessionReadable getHandshakeSession();

    @NotNull
    JSONObject getPairingInfoJson(@NotNull JSONObject result, @NotNull String degist, @NotNull String v);

}
