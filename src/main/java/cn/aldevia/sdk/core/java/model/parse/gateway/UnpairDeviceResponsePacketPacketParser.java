/*
 * Reads and writes an unpair-device response: a TLV header followed by a 4-byte timestamp, a
 * 2-byte message id and a 1-byte result. toBytes allocates the size from parseLen and writes the
 * fields in the order parse reads them.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.UnpairDeviceResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

public class UnpairDeviceResponsePacketPacketParser {
    public static final UnpairDeviceResponsePacket parse(byte[] pkt) throws Exception {
        UnpairDeviceResponsePacket packet = new UnpairDeviceResponsePacket();
        parse(pkt, packet);
        return packet;
    }

    /**
     * Returns the absolute offset in pkt after the result byte, because wrap keeps pkt's indices.
     * A body shorter than 7 bytes makes the reads throw BufferUnderflowException.
     */
    public static int parse(byte[] pkt, UnpairDeviceResponsePacket packet) throws Exception {
        int pos = TLVHeaderPacketPacketParser.parse(pkt, packet);
        ByteBuffer buffer = ByteBuffer.wrap(pkt, pos, pkt.length - pos);

        packet.timestamp = buffer.getInt();
        packet.msgId = buffer.getShort();
        packet.ret = buffer.get();

        return buffer.position();
    }

    public static byte[] toBytes(UnpairDeviceResponsePacket packet) throws Exception {
        if (packet == null) {
            return null;
        }

        int len = parseLen(packet);
        ByteBuffer buffer = ByteBuffer.allocate(len);

        byte[] bytes = TLVHeaderPacketPacketParser.toBytes(packet);
        if (bytes != null) {
            buffer.put(bytes);
        }

        buffer.putInt(packet.timestamp);
        buffer.putShort(packet.msgId);
        buffer.put(packet.ret);

        return buffer.array();
    }

    public static int parseLen(UnpairDeviceResponsePacket packet) {
        if (packet == null) {
            return 0;
        }

        return 4 + 2 + 1 + TLVHeaderPacketPacketParser.parseLen(packet);
    }
}
