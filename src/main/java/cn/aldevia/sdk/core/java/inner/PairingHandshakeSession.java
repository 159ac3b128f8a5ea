/*
 * AbstractSession used for the pairing handshake; both constructors pass their arguments through
 * unchanged, and getName supplies its log tag.
 */
package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.core.java.encrypt.DHParams;

import org.jetbrains.annotations.NotNull;

final class PairingHandshakeSession extends AbstractSession {
    public PairingHandshakeSession(byte[] privateKey, byte[] publicKey, DHParams dhParameter) {
        super(privateKey, publicKey, dhParameter);
    }

    public PairingHandshakeSession(short autoExchangeParamLen, byte DHType) throws Exception {
        super(autoExchangeParamLen, DHType);
    }

    @NotNull
    @Override
    protected String getName() {
        return "PairingHandshakeSession";
    }
}
