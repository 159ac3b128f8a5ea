/*
 * Reads and writes a pairing request whose body after the header is only a 2-byte big-endian
 * msgId. parseLen gives the header length plus 2 and sizes the buffer that toBytes fills.
 */
package cn.aldevia.sdk.core.java.model.parse.local;

import cn.aldevia.sdk.core.java.model.local.PairingRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

// 配网请求跟设备申请配对
public class PairingRequestPacketPacketParser {

    public static final PairingRequestPacket parse(byte[] bytes) {
        PairingRequestPacket target = new PairingRequestPacket();
        parse(bytes, target);

        return target;
    }

    /**
     * Returns the absolute index after msgId. A body shorter than 2 bytes leaves msgId unassigned
     * and returns headerLen, since wrap starts the position at that offset.
     */
    public static final int parse(byte[] bytes, PairingRequestPacket target) {
        int headerLen = TLVHeaderPacketPacketParser.parse(bytes, target);
        ByteBuffer buffer = ByteBuffer.wrap(bytes, headerLen, bytes.length - headerLen);

        try {
            target.msgId = buffer.getShort();

        } catch (BufferUnderflowException e) {
        }

        return buffer.position();
    }

    public static final byte[] toBytes(PairingRequestPacket source) {
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(source));
        byte[] headerLen = TLVHeaderPacketPacketParser.toBytes(source);
        if (headerLen != null) {
            buffer.put(headerLen);
        }

        buffer.putShort(source.msgId);

        return buffer.array();
    }

    public static final int parseLen(PairingRequestPacket source) {
        int len = 0;
        len += 2; // msgId(16)
        len += TLVHeaderPacketPacketParser.parseLen(source);
        return len;
    }

}
