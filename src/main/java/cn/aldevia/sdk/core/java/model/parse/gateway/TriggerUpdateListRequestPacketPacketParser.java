/*
 * Converts a trigger-update-list request between bytes and the packet object. The layout is a TLV
 * header, a 4-byte timestamp, a 2-byte message id, a 1-byte trigger count, and then that many
 * option frames, all big-endian by ByteBuffer default. parse and toBytes walk the fields in this
 * same order. toBytes sizes its buffer by calling parseLen first, so the three methods must change
 * together when the layout does.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.gateway.TriggerUpdateListRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFramePacketParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class TriggerUpdateListRequestPacketPacketParser {
    public static final TriggerUpdateListRequestPacket parse(byte[] pkt) throws Exception {
        TriggerUpdateListRequestPacket packet = new TriggerUpdateListRequestPacket();
        parse(pkt, packet);
        return packet;
    }

    /**
     * Returns the absolute offset in pkt just past this packet, because wrap keeps pkt's indices
     * and the buffer starts at the header's end position.
     */
    public static int parse(byte[] pkt, TriggerUpdateListRequestPacket packet) throws Exception {
        int pos = TLVHeaderPacketPacketParser.parse(pkt, packet);
        ByteBuffer buffer = ByteBuffer.wrap(pkt, pos, pkt.length - pos);

        packet.timestamp = buffer.getInt();
        packet.msgId = buffer.getShort();
        packet.triggerCount = buffer.get();

        packet.triggers = new ArrayList<>();
        // Stops early if the bytes run out before triggerCount frames are read, which leaves fewer
        // triggers than the count.
        for (int i = 0; i < packet.triggerCount; i++) {
            if (!buffer.hasRemaining()) {
                break;
            }

            // Each frame parser gets a copy of every remaining byte. The outer buffer then skips
            // exactly that frame's encoded length, so the next frame starts right after it.
            byte[] left = new byte[buffer.remaining()];
            ByteBuffer leftBuffer = buffer.slice();
            leftBuffer.get(left);

            OptionFrame obj = OptionFramePacketParser.parse(left);
            packet.triggers.add(obj);
            ((Buffer) buffer).position(buffer.position() + OptionFramePacketParser.parseLen(obj));
        }

        return buffer.position();
    }

    public static byte[] toBytes(TriggerUpdateListRequestPacket packet) throws Exception {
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
        buffer.put(packet.triggerCount);

        for (int i = 0; i < packet.triggerCount; i++) {
            if (!buffer.hasRemaining()) {
                break;
            }

            buffer.put(OptionFramePacketParser.toBytes(packet.triggers.get(i)));
        }

        return buffer.array();
    }

    public static int parseLen(TriggerUpdateListRequestPacket packet) {
        if (packet == null) {
            return 0;
        }

        int len = 0;
        // Only frames present in the list are counted. For example, triggerCount 3 with frames of
        // 5, 6 and 7 bytes gives 18, plus 7 fixed bytes, plus the header length.
        for (int i = 0; i < packet.triggerCount; i++) {
            if (i >= packet.triggers.size()) {
                break;
            }

            len += OptionFramePacketParser.parseLen(packet.triggers.get(i));
        }

        len += 1 + 2 + 4;

        return len + TLVHeaderPacketPacketParser.parseLen(packet);
    }
}
