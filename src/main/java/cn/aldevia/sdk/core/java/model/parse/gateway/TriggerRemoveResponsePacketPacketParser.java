/*
 * Encodes and decodes the reply to a trigger deletion: TLV header, then a 4-byte timestamp, a
 * 2-byte msgId and a 1-byte ret, big-endian as ByteBuffer uses by default. Unlike the query and
 * linkage replies, nothing follows the ret byte whatever its value, so the body is always 7 bytes.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.TriggerRemoveResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

/**
 * 类说明
 * 删除Trigger响应
 */
public class TriggerRemoveResponsePacketPacketParser {

    public static final TriggerRemoveResponsePacket parse(byte[] data) throws Exception {
        TriggerRemoveResponsePacket packet = new TriggerRemoveResponsePacket();
        parse(data, packet);
        return packet;
    }

    /**
     * The returned value is the absolute offset in data just after ret, that is header length + 7.
     */
    public static int parse(byte[] data, TriggerRemoveResponsePacket packet) throws Exception {
        int basePos = TLVHeaderPacketPacketParser.parse(data, packet);
        ByteBuffer buffer = ByteBuffer.wrap(data, basePos, data.length - basePos);
        packet.timestamp = buffer.getInt();
        packet.msgId = buffer.getShort();
        packet.ret = buffer.get();
        return buffer.position();
    }

    public static byte[] toBytes(TriggerRemoveResponsePacket packet) throws Exception {
        if (packet == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(packet));
        byte[] tmp = TLVHeaderPacketPacketParser.toBytes(packet);
        if (tmp != null) {
            buffer.put(tmp);
        }
        buffer.putInt(packet.timestamp);
        buffer.putShort(packet.msgId);
        buffer.put(packet.ret);
        return buffer.array();
    }

    /**
     * A null packet sizes to 0, matching toBytes returning null for it.
     */
    public static int parseLen(TriggerRemoveResponsePacket packet) {
        if (packet == null) {
            return 0;
        }
        int len = 0;
        // timestamp
        len += 4;
        // msgId
        len += 2;
        // ret
        len += 1;
        len += TLVHeaderPacketPacketParser.parseLen(packet);
        return len;
    }

}
