/*
 * Decodes and encodes a delay trigger condition: the shared condition header followed by one
 * 4-byte big-endian int held in delay. parse returns the absolute offset after that int. toBytes
 * writes the header and then delay into a buffer of exactly parseLen bytes, which is the header
 * length plus 4.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.TriggerDelayCondition;

import java.nio.ByteBuffer;

/**
 * 触发条件项数据解析
 */
public class TriggerDelayConditionPacketParser {
    public static final TriggerDelayCondition parse(byte[] buffer) throws Exception {
        TriggerDelayCondition packet = new TriggerDelayCondition();
        parse(buffer, packet);
        return packet;
    }

    public static int parse(byte[] buffer, TriggerDelayCondition packet) throws Exception {
        int index = 0;
        index += TriggerConditionPacketParser.parse(buffer, packet);

        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, index, buffer.length - index);

        // Fewer than 4 bytes after the header make getInt throw BufferUnderflowException.
        packet.delay = byteBuffer.getInt();

        return byteBuffer.position();
    }

    public static byte[] toBytes(TriggerDelayCondition packet) throws Exception {
        if (packet == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(parseLen(packet));
        byte[] tmpBytes;
        tmpBytes = TriggerConditionPacketParser.toBytes(packet);
        if (tmpBytes != null) {
            byteBuffer.put(tmpBytes);
        }
        byteBuffer.putInt(packet.delay);

        return byteBuffer.array();
    }

    public static int parseLen(TriggerDelayCondition packet) {
        if (packet == null) {
            return 0;
        }
        int tmpLen = 0;
        tmpLen += TriggerConditionPacketParser.parseLen(packet);
        // The 4 bytes are the delay field; for example, a header that encodes to 6 bytes gives a
        // total of 10.
        tmpLen += 4;
        return tmpLen;
    }
}
