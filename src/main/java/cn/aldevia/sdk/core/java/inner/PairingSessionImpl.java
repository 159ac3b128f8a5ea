/*
 * Pairing state for one device: a pairing id and signature, plus an optional handshake session
 * that negotiates keys for the pairing exchange. parse builds an instance that holds only a
 * handshake session, created from the device's stored key-exchange length and DH type. create
 * builds one that holds only the id and signature. updateHandshakeSession later feeds the device's
 * session id and public key into the handshake session, and equality and hashing depend on the
 * signature alone.
 */
package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.JsonBuilder;
import cn.aldevia.sdk.core.java.encrypt.DHEncrypt;
import cn.aldevia.sdk.core.java.encrypt.EncryptManager;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

class PairingSessionImpl implements PairingReadable {
    private short pairingId;
    private byte[] pairingSignature;

    private PairingHandshakeSession handshakeSession;
    private int hashCache;

    /**
     * Throws if key generation fails; if the device tag is unknown, the result has no handshake
     * session.
     */
    static PairingSessionImpl parse(String deviceTag) throws Exception {
        return new PairingSessionImpl(deviceTag);
    }

    static PairingSessionImpl create(short pairingId, @NotNull byte[] signature) {
        return new PairingSessionImpl(pairingId, signature);
    }

    private PairingSessionImpl(String deviceTag) throws Exception {
        ensureHandshakeSession(deviceTag);
    }

    private PairingSessionImpl(short pairingId, @NotNull byte[] signature) {
        setPairingId(pairingId);
        setPairingSignature(signature);
    }

    /**
     * Creates the handshake session at most once; an unknown device leaves it null, and the method
     * returns whatever is held.
     */
    private SessionReadable ensureHandshakeSession(String deviceTag) throws Exception {
        if (handshakeSession == null) {
            XLinkCoreDevice device = XLinkInnerLocalDeviceManager.getInstance().get(deviceTag);
            if (device != null) {
                handshakeSession = new PairingHandshakeSession(device.getMaxKeyExchangeParamLength(), (byte) device.getDHType());
            }
        }
        return handshakeSession;
    }

    @Override
    public short getPairingId() {
        return pairingId;
    }

    @NotNull
    @Override
    public byte[] getPairingSignature() {
        return pairingSignature != null ? pairingSignature : ByteUtil.EMPTY_BYTES;
    }


    @Nullable
    @Override
    public SessionReadable getHandshakeSession() {
        return handshakeSession;
    }

    @Override
    public boolean isHandshakeSessionValid() {
        return handshakeSession != null && handshakeSession.isSessionValid();
    }

    @Override
    public boolean isPairingSessionValid() {
        // Valid once a non-empty signature is set; the handshake session plays no part in this
        // check.
        return !ByteUtil.isEmpty(pairingSignature);
    }

    @NotNull
    @Override
    public JSONObject getPairingInfoJson(@NotNull JSONObject object, @NotNull String pairingIdKey, @NotNull String signatureKey) {
        try {
            // The id goes through ByteUtil.unshortToInt and is stored as a decimal string; the
            // signature is stored as hex.
            object.put(pairingIdKey, String.valueOf(ByteUtil.unshortToInt(pairingId)));
            object.put(signatureKey, ByteUtil.bytesToHex(pairingSignature));
            return object;
        } catch (Throwable e) {
            // Checked exceptions from put escape unwrapped through sneakyThrow; the throw keyword
            // only satisfies the compiler, since sneakyThrow never returns.
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns false when no handshake session exists, as for instances from create, or when the
     * device is unknown. Otherwise it sets the device key, which re-derives the secret if the key
     * changed, then sets the session id.
     */
    public boolean updateHandshakeSession(String deviceTag, String sessionId, byte[] sessionDevPubKey) {
        if (handshakeSession == null) {
            return false;
        }
        XLinkCoreDevice device = XLinkInnerLocalDeviceManager.getInstance().get(deviceTag);
        if (device == null) {
            return false;
        }
        DHEncrypt decrypter = EncryptManager.getInstance().getEncryptor((byte) device.getDHType());
        handshakeSession.setDevSessionPubKey(decrypter, sessionDevPubKey);
        handshakeSession.setSessionId(sessionId);
        return true;
    }

    @NotNull
    public PairingHandshakeSession getHandshakeSessionEntity() {
        return handshakeSession;
    }

    public void setPairingId(short pairingId) {
        this.pairingId = pairingId;
    }

    public void setPairingSignature(byte[] pairingSignature) {
        this.pairingSignature = pairingSignature;
        // The cached hash is derived from the signature, so it must be cleared whenever the
        // signature changes.
        hashCache = 0;
    }

    @Override
    public int hashCode() {
        if (hashCache == 0) {
            hashCache = Arrays.hashCode(pairingSignature);
        }
        return hashCache;
    }

    @Override
    public boolean equals(Object obj) {
        if (CommonUtil.isClassEquals(getClass(), obj)) {
            PairingSessionImpl another = (PairingSessionImpl) obj;
            // pairingId and the handshake session are not compared.
            return Arrays.equals(pairingSignature, another.pairingSignature);
        }
        return false;
    }

    @Override
    public String toString() {
        return JsonBuilder.newJsonBuilder()
                .put("pairingId", pairingId)
                .putBytesToHex("pairingSignature", pairingSignature)
                .toString();
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original checked exception is thrown as is.
        throw (T) thrown;
    }
}
