/*
 * Holds one local session, either from an id and secret key or built by AbstractSession from a
 * nonce and public key byte, plus a network protocol type byte. Its setSessionKey never stores
 * null, so readers of sessionSecretKey always get an array.
 */
package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.common.ByteUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Name:LocalSession
 * func: 本地会话类，会话ID＋会话密钥
 */

final class LocalSession extends AbstractSession {

    /**
     * Stays 0 until setNetworkProtocolType is called.
     */
    private byte networkProtocolType;

    /**
     * @param sessionId 会话ID
     * @param secretKey 会话密钥
     */
    LocalSession(String sessionId, byte[] secretKey) {

        // The id is set before the key; the key passes through the null-replacing override below.
        setSessionId(sessionId);

        setSessionKey(secretKey);

    }

    /**
     * @param nonce nonce
     * @param publicKey 公钥
     */

    LocalSession(short nonce, byte publicKey) throws Exception {

        super(nonce, publicKey);

    }

    /**
     * A null key becomes the shared empty array; a non-null key is stored by reference, so later
     * writes to the caller's array change the session key.
     */
    protected void setSessionKey(@Nullable byte[] key) {
        if (key == null) {
            this.sessionSecretKey = ByteUtil.EMPTY_BYTES;
        } else {
            this.sessionSecretKey = key;
        }
    }

    public void setNetworkProtocolType(byte networkProtocolType) {
        this.networkProtocolType = networkProtocolType;
    }

    public byte getNetworkProtocolType() {
        return networkProtocolType;
    }

    @NotNull
    @Override
    protected String getName() {
        return "LocalSession";
    }
}
