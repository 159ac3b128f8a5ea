/*
 * Converts a pairing-handshake response between bytes and its packet object. The header parser
 * handles the leading header, and this class reads or writes the body in big-endian order. The
 * body is msgId and ret, then, only when isSuccess() holds, an 8-byte pairingSessionId, a 2-byte
 * key length and that many key bytes. parseLen sizes the output buffer for toBytes, so it must add
 * exactly the optional fields the writer puts.
 */
package cn.aldevia.sdk.core.java.model.parse.local;

import cn.aldevia.sdk.core.java.model.local.PairingHandshakeResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

// 配网握手响应
public class PairingHandshakeResponsePacketPacketParser {

    public static final PairingHandshakeResponsePacket parse(byte[] bytes) {
        PairingHandshakeResponsePacket target = new PairingHandshakeResponsePacket();
        parse(bytes, target);

        return target;
    }

    /**
     * Fills target in place and returns the absolute index one past the last byte read, because
     * wrap with an offset starts the position at headerLen. A truncated body stops at the field
     * that ran short, leaving that field and later ones unassigned.
     */
    public static final int parse(byte[] bytes, PairingHandshakeResponsePacket target) {
        int headerLen = TLVHeaderPacketPacketParser.parse(bytes, target);
        ByteBuffer buffer = ByteBuffer.wrap(bytes, headerLen, bytes.length - headerLen);

        try {
            target.msgId = buffer.getShort();
            target.ret = buffer.get();
            if (target.isSuccess()) {
                target.pairingSessionId = new byte[8];
                if (target.pairingSessionId.length > 0) {
                    buffer.get(target.pairingSessionId);
                }
            }

            if (target.isSuccess()) {
                target.devPairingHandshakePubKeyLen = buffer.getShort();
            }

            if (target.isSuccess()) {
                // The length is a signed short, so a wire value of 0x8000 or more reads as
                // negative. checkedLength rejects it, or any length past the remaining bytes, by
                // throwing underflow, which ends parsing.
                target.devPairingHandshakePubKey = new byte[checkedLength(target.devPairingHandshakePubKeyLen, buffer)];
                if (target.devPairingHandshakePubKey.length > 0) {
                    buffer.get(target.devPairingHandshakePubKey);
                }
            }

        } catch (BufferUnderflowException e) {
        }

        return buffer.position();
    }

    private static int checkedLength(int len, ByteBuffer buffer) {
        if (len < 0 || len > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        return len;
    }

    public static final byte[] toBytes(PairingHandshakeResponsePacket source) {
        // The buffer size comes from parseLen. With isSuccess() true and a key length of 65, the
        // body is 3 + 8 + 2 + 65 = 78 bytes plus the header.
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(source));
        byte[] headerLen = TLVHeaderPacketPacketParser.toBytes(source);
        if (headerLen != null) {
            buffer.put(headerLen);
        }

        buffer.putShort(source.msgId);
        buffer.put(source.ret);
        if (source.isSuccess()) {
            if (source.pairingSessionId != null && source.pairingSessionId.length != 0) {
                buffer.put(source.pairingSessionId);
            } else {
                buffer.put(new byte[8]);
            }
        }

        if (source.isSuccess()) {
            buffer.putShort(source.devPairingHandshakePubKeyLen);
        }

        if (source.isSuccess()) {
            if (source.devPairingHandshakePubKey != null && source.devPairingHandshakePubKey.length != 0) {
                buffer.put(source.devPairingHandshakePubKey);
            } else {
                // A null or empty key is written as zero bytes of the declared length, so the
                // output still matches parseLen.
                buffer.put(new byte[source.devPairingHandshakePubKeyLen]);
            }
        }

        return buffer.array();
    }

    public static final int parseLen(PairingHandshakeResponsePacket source) {
        int len = 0;
        len += 3; // msgId(16), ret(8)
        len += source.isSuccess() ? 8 : 0;
        len += source.isSuccess() ? 2 : 0;
        len += source.isSuccess() ? source.devPairingHandshakePubKeyLen : 0;
        len += TLVHeaderPacketPacketParser.parseLen(source);
        return len;
    }

}
