/*
 * Encodes and decodes the request to delete a trigger: TLV header, then a 4-byte timestamp, a
 * 2-byte msgId and the 4-byte triggerId, in that order in all three methods. The body is a fixed
 * 10 bytes, so parseLen is the header length plus 10 and toBytes fills exactly that.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.TriggerRemoveRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

/**
 * 类说明
 * 删除Trigger请求
 */
public class TriggerRemoveRequestPacketPacketParser {

    public static final TriggerRemoveRequestPacket parse(byte[] data) throws Exception {
        TriggerRemoveRequestPacket packet = new TriggerRemoveRequestPacket();
        parse(data, packet);
        return packet;
    }

    /**
     * Returns the absolute index in data just past triggerId, because the wrapped buffer's
     * position starts at the header end. A body shorter than 10 bytes throws
     * BufferUnderflowException.
     */
    public static int parse(byte[] data, TriggerRemoveRequestPacket packet) throws Exception {
        int basePos = TLVHeaderPacketPacketParser.parse(data, packet);
        ByteBuffer buffer = ByteBuffer.wrap(data, basePos, data.length - basePos);
        packet.timestamp = buffer.getInt();
        packet.msgId = buffer.getShort();
        packet.triggerId = buffer.getInt();
        return buffer.position();
    }

    public static byte[] toBytes(TriggerRemoveRequestPacket packet) throws Exception {
        if (packet == null) {
            return null;
        }
        // Sizing by parseLen first lets the header bytes and the body fit in one fixed allocation;
        // the whole backing array is returned.
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(packet));
        byte[] tmp = TLVHeaderPacketPacketParser.toBytes(packet);
        if (tmp != null) {
            buffer.put(tmp);
        }
        buffer.putInt(packet.timestamp);
        buffer.putShort(packet.msgId);
        buffer.putInt(packet.triggerId);
        return buffer.array();
    }

    public static int parseLen(TriggerRemoveRequestPacket packet) {
        if (packet == null) {
            return 0;
        }
        int len = 0;
        // timestamp
        len += 4;
        // msgId
        len += 2;
        // triggerId
        len += 4;
        len += TLVHeaderPacketPacketParser.parseLen(packet);
        return len;
    }

}
