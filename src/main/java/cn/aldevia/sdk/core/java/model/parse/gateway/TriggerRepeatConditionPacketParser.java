/*
 * Encodes and decodes a timed trigger condition: the common condition part via
 * TriggerConditionPacketParser, then a 1-byte repeatType and a 4-byte repeatValue. The base parser
 * supplies the offset where repeatType starts, and parseLen adds the fixed 5 bytes to the base
 * length.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.TriggerRepeatCondition;

import java.nio.ByteBuffer;

/**
 * 类说明 定时触发条件
 */
public class TriggerRepeatConditionPacketParser {

    public static final TriggerRepeatCondition parse(byte[] data) throws Exception {
        TriggerRepeatCondition frame = new TriggerRepeatCondition();
        parse(data, frame);
        return frame;
    }

    /**
     * Returns the absolute offset after repeatValue, which is basePos + 5 for a complete input.
     */
    public static int parse(byte[] data, TriggerRepeatCondition frame) throws Exception {
        int basePos = TriggerConditionPacketParser.parse(data, frame);
        ByteBuffer buffer = ByteBuffer.wrap(data, basePos, data.length - basePos);
        frame.repeatType = buffer.get();
        frame.repeatValue = buffer.getInt();
        return buffer.position();
    }

    public static byte[] toBytes(TriggerRepeatCondition frame) throws Exception {
        if (frame == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(frame));
        byte[]  tmp = TriggerConditionPacketParser.toBytes(frame);
        if (tmp != null) {
            buffer.put(tmp);
        }
        // Fields are written in the same order parse reads them, so both survive a round trip.
        buffer.put(frame.repeatType);
        buffer.putInt(frame.repeatValue);
        return buffer.array();
    }

    public static int parseLen(TriggerRepeatCondition frame) {
        if (frame == null) {
            return 0;
        }
        int len = 0;
        // repeatType
        len += 1;
        // repeatValue
        len += 4;
        len += TriggerConditionPacketParser.parseLen(frame);
        return len;
    }

}
