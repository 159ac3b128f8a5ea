/*
 * Reads and writes only the option-frame header that opens every trigger condition. The date,
 * delay and range condition parsers call it first and then append their own fields after it. parse
 * returns the offset just past the header. parseLen is the header length alone, and toBytes
 * allocates exactly that many bytes.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.TriggerCondition;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFrameHeaderPacketPacketParser;

import java.nio.ByteBuffer;

/**
 * 触发条件项数据解析
 */
public class TriggerConditionPacketParser {
    public static final TriggerCondition parse(byte[] buffer) throws Exception {
        TriggerCondition packet = new TriggerCondition();
        parse(buffer, packet);
        return packet;
    }

    /**
     * Wrapping at index leaves the position equal to index, so the value returned is the header
     * length that the option-frame parser reported.
     */
    public static int parse(byte[] buffer, TriggerCondition packet) throws Exception {
        int index = 0;
        index += OptionFrameHeaderPacketPacketParser.parse(buffer, packet);

        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, index, buffer.length - index);
        return byteBuffer.position();
    }

    public static byte[] toBytes(TriggerCondition packet) throws Exception {
        if (packet == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(parseLen(packet));
        byte[] tmpBytes;
        // If the header encoder returns null, the result is still parseLen bytes long, all zero.
        tmpBytes = OptionFrameHeaderPacketPacketParser.toBytes(packet);
        if (tmpBytes != null) {
            byteBuffer.put(tmpBytes);
        }
        return byteBuffer.array();
    }

    public static int parseLen(TriggerCondition packet) {
        if (packet == null) {
            return 0;
        }
        int tmpLen = 0;
        tmpLen += OptionFrameHeaderPacketPacketParser.parseLen(packet);
        return tmpLen;
    }
}
