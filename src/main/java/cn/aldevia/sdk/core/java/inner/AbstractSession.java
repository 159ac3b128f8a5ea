/*
 * Holds one Diffie-Hellman session between the app and a device. The app's key pair and DH
 * parameters are fixed at construction, either generated for a device's DH type or passed in. The
 * shared secret is derived only when the device's public key arrives through setDevSessionPubKey.
 * A session counts as valid only once that secret is non-empty and a non-empty session id has been
 * set, so callers need both setDevSessionPubKey and setSessionId. Hashing and equality follow the
 * shared secret alone, and subclasses supply only the name used in log messages.
 */
package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.JsonBuilder;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.java.encrypt.DHEncrypt;
import cn.aldevia.sdk.core.java.encrypt.DHKeyPair;
import cn.aldevia.sdk.core.java.encrypt.DHParamSpec;
import cn.aldevia.sdk.core.java.encrypt.DHParams;
import cn.aldevia.sdk.core.java.encrypt.EncryptManager;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class AbstractSession implements SessionReadable {
    byte[] devSessionPubKey;
    byte[] appSessionPriKey;
    byte[] appSessionPubKey;
    /**
     * Derived secret: null until genSessionKey succeeds, and set back to null whenever its inputs
     * are missing or generation fails.
     */
    byte[] sessionSecretKey;
    DHParams dhParams;
    /**
     * An empty string means no session id yet; isSessionIdValid relies on this.
     */
    String sessionId = "";
    /**
     * Cached hashCode result, where 0 means not computed; genSessionKey clears it because the hash
     * depends on sessionSecretKey.
     */
    private int hashCache;

    protected AbstractSession() {
    }

    /**
     * Builds fresh parameters of the given length with the encryptor registered for DHType, makes
     * a key pair from them and keeps the encoded keys; any exception from the encryptor reaches
     * the caller and no session is built.
     */
    public AbstractSession(short autoExchangeParamLen, byte DHType) throws Exception {
        DHEncrypt decrypter = EncryptManager.getInstance().getEncryptor(DHType);
        DHParamSpec tmpParam = decrypter.createParams(autoExchangeParamLen);
        DHKeyPair tmpKeyPair = decrypter.createKeyPair(tmpParam);
        dhParams = decrypter.createDHParams(tmpParam);
        setKeys(tmpKeyPair.privateKey.getEncoded(), tmpKeyPair.publicKey.getEncoded(), dhParams);
    }

    public AbstractSession(byte[] privateKey, byte[] publicKey, DHParams dhParameter) {
        setKeys(privateKey, publicKey, dhParameter);
    }

    private void setKeys(byte[] privateKey, byte[] publicKey, DHParams dhParameter) {
        appSessionPriKey = privateKey;
        appSessionPubKey = publicKey;
        dhParams = dhParameter;
    }

    @Override
    public boolean isSessionValid() {
        return !ByteUtil.isEmpty(sessionSecretKey)
                && isSessionIdValid();
    }

    @Override
    public boolean isSessionIdValid() {
        return !StringUtil.isEmpty(sessionId);
    }

    @Nullable
    @Override
    public String getSessionId() {
        return sessionId;
    }

    @NotNull
    @Override
    public byte[] getSessionSecretKey() {
        // A null secret maps to the shared empty array so callers need no null check; a set secret
        // is returned as the stored array, while the key getters below hand out copies.
        if (sessionSecretKey == null) {
            return ByteUtil.EMPTY_BYTES;
        }
        return sessionSecretKey;
    }

    @NotNull
    @Override
    public byte[] getAppSessionPubKey() {
        // A copy is returned, so a caller changing the result does not alter the stored key.
        if (appSessionPubKey != null) {
            return Arrays.copyOf(appSessionPubKey, appSessionPubKey.length);
        }
        return ByteUtil.EMPTY_BYTES;
    }

    @NotNull
    @Override
    public byte[] getAppSessionPriKey() {
        if (appSessionPriKey != null) {
            return Arrays.copyOf(appSessionPriKey, appSessionPriKey.length);
        }
        return ByteUtil.EMPTY_BYTES;
    }

    @NotNull
    @Override
    public byte[] getDevSessionPubKey() {
        if (devSessionPubKey != null) {
            return Arrays.copyOf(devSessionPubKey, devSessionPubKey.length);
        }
        return ByteUtil.EMPTY_BYTES;
    }

    @NotNull
    @Override
    public byte[] getDHParamP() {
        // Returns the stored prime array when present, and an empty array when either the
        // parameters or p are missing.
        if (dhParams == null || dhParams.p == null) {
            return ByteUtil.EMPTY_BYTES;
        }
        return dhParams.p;
    }

    @Override
    public byte getDHParamG() {
        // 0 is what callers get when no parameters are set.
        if (dhParams == null) {
            return 0;
        }
        return dhParams.g;
    }

    /**
     * The secret is re-derived only when the key really changes, and Arrays.equals also treats two
     * nulls as equal. Passing the same key again keeps the existing secret and cached hash, while
     * a changed key that is null clears the secret.
     */
    public void setDevSessionPubKey(@NotNull DHEncrypt decrypter, byte[] publicKey) {
        if (!Arrays.equals(devSessionPubKey, publicKey)) {
            XLog.d(getName(), "devSessionPubKey is update and sessionKey need to update too");
            devSessionPubKey = publicKey;
            genSessionKey(decrypter);
        }
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    private void genSessionKey(@NotNull DHEncrypt decrypter) {
        if (devSessionPubKey == null
                || appSessionPriKey == null
                || dhParams == null) {
            sessionSecretKey = null;
        } else {
            try {
                // The generator byte is wrapped as a one-byte array, e.g. g = 2 becomes {2}, and
                // passed with the device public key, the app private key and the prime p.
                sessionSecretKey = decrypter.generateKey(
                        devSessionPubKey, appSessionPriKey, dhParams.p, new byte[]{dhParams.g});
                // generateKey can return null without throwing; the secret then stays null and
                // isSessionValid reports false.
                if (sessionSecretKey == null) {
                    XLog.d(getName(),
                            "weird,happened in [genSessionKey] params for generating key should not be null,maybe start open session in a wrong way");
                } else {
                    XLog.d(getName(), "generate session key success");
                }
            } catch (Exception e) {
                XLog.e(getName(), "generate session key fail:" + e.getMessage());
                // A failed generation leaves no earlier secret behind.
                sessionSecretKey = null;
            }
        }
        // Cleared on every path, because the secret the hash depends on may have changed.
        hashCache = 0;
    }

    @Override
    public int hashCode() {
        // Computed lazily. A null secret hashes to 0 (Arrays.hashCode of null), so for a session
        // without a secret this branch runs again on every call.
        if (hashCache == 0) {
            hashCache = Arrays.hashCode(sessionSecretKey);
        }
        return hashCache;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Only objects that pass CommonUtil.isClassEquals against this runtime class are compared,
        // and then by secret bytes alone; session id and keys take no part.
        if (!CommonUtil.isClassEquals(getClass(), obj)) {
            return false;
        }
        AbstractSession another = (AbstractSession) obj;
        return Arrays.equals(sessionSecretKey, another.sessionSecretKey);
    }

    @Override
    public String toString() {
        // Writes all keys as hex, including the private key and the secret, along with the session
        // id and the DH parameters.
        return JsonBuilder.newJsonBuilder()
                .putBytesToHex("devSessionPubKey", devSessionPubKey)
                .putBytesToHex("appSessionPriKey", appSessionPriKey)
                .putBytesToHex("appSessionPubKey", appSessionPubKey)
                .put("sessionId", sessionId)
                .putBytesToHex("sessionKey", sessionSecretKey)
                .putBytesToHex("DHParam-P", getDHParamP())
                .put("DHParam-G", getDHParamG())
                .toString();
    }


    /**
     * Tag passed to every XLog call in this class.
     */
    @NotNull
    protected abstract String getName();
}
