/*
 * Decodes and encodes a delayed trigger condition: the shared condition header, then delay and
 * lastTriggerTime as two 4-byte big-endian ints in that order. parse returns the absolute offset
 * after lastTriggerTime. parseLen adds 8 to the header length. toBytes allocates that size and
 * writes the fields in the same order parse reads them.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.TriggerDelayTriggerCondition;

import java.nio.ByteBuffer;

/**
 * 触发条件项数据解析
 */
public class TriggerDelayTriggerConditionPacketParser {
    public static final TriggerDelayTriggerCondition parse(byte[] buffer) throws Exception {
        TriggerDelayTriggerCondition packet = new TriggerDelayTriggerCondition();
        parse(buffer, packet);
        return packet;
    }

    public static int parse(byte[] buffer, TriggerDelayTriggerCondition packet) throws Exception {
        int index = 0;
        index += TriggerConditionPacketParser.parse(buffer, packet);

        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, index, buffer.length - index);

        // Fewer than 8 bytes after the header throw BufferUnderflowException, possibly after delay
        // has already been set.
        packet.delay = byteBuffer.getInt();
        packet.lastTriggerTime = byteBuffer.getInt();

        return byteBuffer.position();
    }

    public static byte[] toBytes(TriggerDelayTriggerCondition packet) throws Exception {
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
        byteBuffer.putInt(packet.lastTriggerTime);

        return byteBuffer.array();
    }

    public static int parseLen(TriggerDelayTriggerCondition packet) {
        if (packet == null) {
            return 0;
        }
        int tmpLen = 0;
        tmpLen += TriggerConditionPacketParser.parseLen(packet);
        // 4 bytes for delay plus 4 for lastTriggerTime; for example, a 6-byte header gives 14.
        tmpLen += 8;
        return tmpLen;
    }
}
