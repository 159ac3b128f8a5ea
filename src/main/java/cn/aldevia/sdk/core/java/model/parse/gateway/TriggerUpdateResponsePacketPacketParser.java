/*
 * Reads and writes a trigger-update response made of a TLV header followed by a 4-byte timestamp,
 * a 2-byte message id and a 1-byte result. toBytes asks parseLen for the size, then writes the
 * header and the three fields in the same order parse reads them.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.TriggerUpdateResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

public class TriggerUpdateResponsePacketPacketParser {
    public static final TriggerUpdateResponsePacket parse(byte[] pkt) throws Exception {
        TriggerUpdateResponsePacket packet = new TriggerUpdateResponsePacket();
        parse(pkt, packet);
        return packet;
    }

    /**
     * Returns the absolute offset in pkt after the result byte, because the wrapped buffer keeps
     * pkt's indices.
     */
    public static int parse(byte[] pkt, TriggerUpdateResponsePacket packet) throws Exception {
        int pos = TLVHeaderPacketPacketParser.parse(pkt, packet);
        ByteBuffer buffer = ByteBuffer.wrap(pkt, pos, pkt.length - pos);

        packet.timestamp = buffer.getInt();
        packet.msgId = buffer.getShort();
        packet.ret = buffer.get();

        return buffer.position();
    }

    public static byte[] toBytes(TriggerUpdateResponsePacket packet) throws Exception {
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

    public static int parseLen(TriggerUpdateResponsePacket packet) {
        if (packet == null) {
            return 0;
        }

        // A fixed body of 7 bytes plus whatever length the header reports.
        return TLVHeaderPacketPacketParser.parseLen(packet) + 4 + 2 + 1;
    }
}
