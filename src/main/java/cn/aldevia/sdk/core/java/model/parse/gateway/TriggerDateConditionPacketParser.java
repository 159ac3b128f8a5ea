/*
 * Decodes and encodes a date trigger condition: the shared condition header followed by one 4-byte
 * big-endian int stored in when. parse returns the absolute offset after that int. parseLen is the
 * header length plus 4, which is the exact size toBytes allocates before writing the header and
 * then when.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.TriggerDateCondition;

import java.nio.ByteBuffer;

/**
 * 触发条件项数据解析
 */
public class TriggerDateConditionPacketParser {
    public static final TriggerDateCondition parse(byte[] buffer) throws Exception {
        TriggerDateCondition packet = new TriggerDateCondition();
        parse(buffer, packet);
        return packet;
    }

    public static int parse(byte[] buffer, TriggerDateCondition packet) throws Exception {
        int index = 0;
        index += TriggerConditionPacketParser.parse(buffer, packet);

        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, index, buffer.length - index);

        // Fewer than 4 bytes after the header make getInt throw BufferUnderflowException.
        packet.when = byteBuffer.getInt();
        return byteBuffer.position();
    }

    public static byte[] toBytes(TriggerDateCondition packet) throws Exception {
        if (packet == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(parseLen(packet));
        byte[] tmpBytes;
        tmpBytes = TriggerConditionPacketParser.toBytes(packet);
        if (tmpBytes != null) {
            byteBuffer.put(tmpBytes);
        }
        byteBuffer.putInt(packet.when);
        return byteBuffer.array();
    }

    public static int parseLen(TriggerDateCondition packet) {
        if (packet == null) {
            return 0;
        }
        int tmpLen = 0;
        tmpLen += TriggerConditionPacketParser.parseLen(packet);
        // The 4 bytes are the when field; for example, a header that encodes to 6 bytes gives a
        // total of 10.
        tmpLen += 4;
        return tmpLen;
    }
}
