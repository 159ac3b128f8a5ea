/*
 * Converts a pairing response between bytes and its packet object: the header parser covers the
 * leading header and this class covers the big-endian body. msgId and ret are always present.
 * deviceType, firmwareVersion, pairingId, a signature length and the signature bytes follow only
 * when isSuccess() holds on the ret just read. toBytes writes into a buffer sized by parseLen, so
 * both must agree on which fields are optional.
 */
package cn.aldevia.sdk.core.java.model.parse.local;

import cn.aldevia.sdk.core.java.model.local.PairingResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

// 配网响应
public class PairingResponsePacketPacketParser {

    public static final PairingResponsePacket parse(byte[] bytes) {
        PairingResponsePacket target = new PairingResponsePacket();
        parse(bytes, target);

        return target;
    }

    /**
     * Each isSuccess() check runs against the freshly parsed ret, so a failure ret ends the body
     * after 3 bytes. Underflow from a short array or a bad signature length is swallowed, and the
     * returned absolute position shows how far reading got.
     */
    public static final int parse(byte[] bytes, PairingResponsePacket target) {
        int headerLen = TLVHeaderPacketPacketParser.parse(bytes, target);
        ByteBuffer buffer = ByteBuffer.wrap(bytes, headerLen, bytes.length - headerLen);

        try {
            target.msgId = buffer.getShort();
            target.ret = buffer.get();
            if (target.isSuccess()) {
                target.deviceType = buffer.get();
            }

            if (target.isSuccess()) {
                target.firmwareVersion = buffer.getShort();
            }

            if (target.isSuccess()) {
                target.pairingId = buffer.getShort();
            }

            if (target.isSuccess()) {
                target.pairingSignatureLen = buffer.getShort();
            }

            if (target.isSuccess()) {
                target.pairingSignature = new byte[checkedLength(target.pairingSignatureLen, buffer)];
                if (target.pairingSignature.length > 0) {
                    buffer.get(target.pairingSignature);
                }
            }

        } catch (BufferUnderflowException e) {
        }

        return buffer.position();
    }

    /**
     * Guards array allocation by throwing underflow, which parse catches, so no array larger than
     * the input is created. It rejects a length below zero, which a short wire value of 0x8000 or
     * more becomes, and any length above the bytes left.
     */
    private static int checkedLength(int len, ByteBuffer buffer) {
        if (len < 0 || len > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        return len;
    }

    public static final byte[] toBytes(PairingResponsePacket source) {
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(source));
        byte[] headerLen = TLVHeaderPacketPacketParser.toBytes(source);
        if (headerLen != null) {
            buffer.put(headerLen);
        }

        buffer.putShort(source.msgId);
        buffer.put(source.ret);
        if (source.isSuccess()) {
            buffer.put(source.deviceType);
        }

        if (source.isSuccess()) {
            buffer.putShort(source.firmwareVersion);
        }

        if (source.isSuccess()) {
            buffer.putShort(source.pairingId);
        }

        if (source.isSuccess()) {
            buffer.putShort(source.pairingSignatureLen);
        }

        if (source.isSuccess()) {
            if (source.pairingSignature != null && source.pairingSignature.length != 0) {
                buffer.put(source.pairingSignature);
            } else {
                buffer.put(new byte[source.pairingSignatureLen]);
            }
        }

        return buffer.array();
    }

    /**
     * On success with a 64-byte signature the body is 3 + 1 + 2 + 2 + 2 + 64 = 74 bytes plus the
     * header. On failure it is only 3 plus the header.
     */
    public static final int parseLen(PairingResponsePacket source) {
        int len = 0;
        len += 3; // msgId(16), ret(8)
        len += source.isSuccess() ? 1 : 0;
        len += source.isSuccess() ? 2 : 0;
        len += source.isSuccess() ? 2 : 0;
        len += source.isSuccess() ? 2 : 0;
        len += source.isSuccess() ? source.pairingSignatureLen : 0;
        len += TLVHeaderPacketPacketParser.parseLen(source);
        return len;
    }

}
