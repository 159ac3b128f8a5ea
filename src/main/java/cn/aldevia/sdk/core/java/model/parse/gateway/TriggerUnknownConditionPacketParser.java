/*
 * Handles conditions of an unknown kind as nothing but the common condition part, which
 * TriggerConditionPacketParser encodes and decodes, with no fields of their own. Each method
 * reduces to the base parser's work and adds nothing.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.TriggerUnknownCondition;

import java.nio.ByteBuffer;

/**
 * 类说明 未知条件
 */
public class TriggerUnknownConditionPacketParser {

    public static final TriggerUnknownCondition parse(byte[] data) throws Exception {
        TriggerUnknownCondition frame = new TriggerUnknownCondition();
        parse(data, frame);
        return frame;
    }

    public static int parse(byte[] data, TriggerUnknownCondition frame) throws Exception {
        int basePos = TriggerConditionPacketParser.parse(data, frame);
        ByteBuffer buffer = ByteBuffer.wrap(data, basePos, data.length - basePos);
        // The wrapped buffer's position starts at basePos and nothing is read, so this returns
        // basePos unchanged and any bytes after the base part stay unparsed.
        return buffer.position();
    }

    public static byte[] toBytes(TriggerUnknownCondition frame) throws Exception {
        if (frame == null) {
            return null;
        }
        // The buffer is exactly the base length, so its array holds just the base bytes.
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(frame));
        byte[]  tmp = TriggerConditionPacketParser.toBytes(frame);
        if (tmp != null) {
            buffer.put(tmp);
        }
        return buffer.array();
    }

    public static int parseLen(TriggerUnknownCondition frame) {
        if (frame == null) {
            return 0;
        }
        int len = 0;
        len += TriggerConditionPacketParser.parseLen(frame);
        return len;
    }

}
