/*
 * Decodes and encodes a delay-range trigger condition: the shared condition header, then from and
 * to as two 4-byte big-endian ints. parse returns the absolute offset after to. parseLen is the
 * header length plus 8, and toBytes writes from before to into exactly that many bytes, so both
 * directions keep the same order.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.TriggerDelayRangeCondition;

import java.nio.ByteBuffer;

/**
 * 触发条件项数据解析
 */
public class TriggerDelayRangeConditionPacketParser {
    public static final TriggerDelayRangeCondition parse(byte[] buffer) throws Exception {
        TriggerDelayRangeCondition packet = new TriggerDelayRangeCondition();
        parse(buffer, packet);
        return packet;
    }

    public static int parse(byte[] buffer, TriggerDelayRangeCondition packet) throws Exception {
        int index = 0;
        index += TriggerConditionPacketParser.parse(buffer, packet);

        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, index, buffer.length - index);

        // Fewer than 8 bytes after the header throw BufferUnderflowException, possibly after from
        // has already been set.
        packet.from = byteBuffer.getInt();
        packet.to = byteBuffer.getInt();

        return byteBuffer.position();
    }

    public static byte[] toBytes(TriggerDelayRangeCondition packet) throws Exception {
        if (packet == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(parseLen(packet));
        byte[] tmpBytes;
        tmpBytes = TriggerConditionPacketParser.toBytes(packet);
        if (tmpBytes != null) {
            byteBuffer.put(tmpBytes);
        }
        byteBuffer.putInt(packet.from);
        byteBuffer.putInt(packet.to);

        return byteBuffer.array();
    }

    public static int parseLen(TriggerDelayRangeCondition packet) {
        if (packet == null) {
            return 0;
        }
        int tmpLen = 0;
        tmpLen += TriggerConditionPacketParser.parseLen(packet);
        // 4 bytes for from plus 4 for to; for example, a 6-byte header gives 14.
        tmpLen += 8;
        return tmpLen;
    }
}
