/*
 * Encodes and decodes a linkage condition: the common trigger condition part from
 * TriggerConditionPacketParser, then a DeviceIdentifierFrame, a 1-byte compareMethod, and a
 * payload whose size is not sent but derived from packetLen. packetLen must therefore already hold
 * its value when parse reaches the payload and before toBytes or parseLen run.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.TriggerLinkageCondition;

import java.nio.ByteBuffer;

/**
 * 类说明 TriggerLinkageCondition
 */
public class TriggerLinkageConditionPacketParser {


    public static final TriggerLinkageCondition parse(byte[] data) throws Exception {
        TriggerLinkageCondition frame = new TriggerLinkageCondition();
        parse(data, frame);
        return frame;
    }

    public static int parse(byte[] data, TriggerLinkageCondition frame) throws Exception {
        int basePos = TriggerConditionPacketParser.parse(data, frame);
        ByteBuffer buffer = ByteBuffer.wrap(data, basePos, data.length - basePos);
        // Copies every remaining byte so the identifier parser starts at index 0, then moves the
        // position ahead by the identifier's parseLen.
        byte[] tmpBuffer = new byte[buffer.remaining()];
        buffer.slice().get(tmpBuffer);
        frame.deviceIdFrame = DeviceIdentifierFramePacketParser.parse(tmpBuffer);
        buffer.position(buffer.position() + DeviceIdentifierFramePacketParser.parseLen(frame.deviceIdFrame));
        frame.compareMethod = buffer.get();
        // The payload size is packetLen minus the identifier's getPacketLen() minus the one
        // compareMethod byte; packetLen 20 and an identifier reporting 12 leave 7 payload bytes. A
        // size of 0 leaves payload unset.
        byte[] tmp = new byte[frame.packetLen - frame.deviceIdFrame.getPacketLen() - 1];
        if (tmp.length > 0) {
            buffer.get(tmp);
            frame.payload = tmp;
        }
        return buffer.position();
    }

    public static byte[] toBytes(TriggerLinkageCondition frame) throws Exception {
        if (frame == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(frame));
        byte[] tmp = TriggerConditionPacketParser.toBytes(frame);
        if (tmp != null) {
            buffer.put(tmp);
        }
        buffer.put(DeviceIdentifierFramePacketParser.toBytes(frame.deviceIdFrame));
        buffer.put(frame.compareMethod);
        // Without payload bytes, zeros of the derived size are written so the output still fills
        // the buffer that parseLen sized.
        if (frame.payload == null || frame.payload.length == 0) {
            buffer.put(new byte[frame.packetLen - frame.deviceIdFrame.getPacketLen() - 1]);
        } else {
            buffer.put(frame.payload);
        }
        return buffer.array();
    }

    public static int parseLen(TriggerLinkageCondition frame) {
        if (frame == null) {
            return 0;
        }
        int len = 0;
        // DeviceIdentifierFrame
        len += DeviceIdentifierFramePacketParser.parseLen(frame.deviceIdFrame);
        // compareMethod
        len += 1;
        // payload
        len += (frame.packetLen - frame.deviceIdFrame.getPacketLen() - 1);
        len += TriggerConditionPacketParser.parseLen(frame);
        return len;
    }

}
