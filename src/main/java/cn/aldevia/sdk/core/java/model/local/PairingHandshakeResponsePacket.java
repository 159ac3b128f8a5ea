/*
 * Holds a handshake reply: result code, the device's public key with its length, and a pairing
 * session id.
 */
package cn.aldevia.sdk.core.java.model.local;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class PairingHandshakeResponsePacket extends TLVHeaderPacket {
    public short msgId;
    public byte ret;
    public short devPairingHandshakePubKeyLen;
    public byte[] devPairingHandshakePubKey;
    public byte[] pairingSessionId;

    /**
     * 判断返回包是否成功
     * @return true 成功，false 失败
     */
    public boolean isSuccess() {
        return ret == 0;
    }
}
