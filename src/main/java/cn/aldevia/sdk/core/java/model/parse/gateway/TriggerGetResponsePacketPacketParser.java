/*
 * Encodes and decodes the reply to a trigger query: TLV header, 4-byte timestamp, 2-byte msgId and
 * 1-byte ret, then, only when isSuccess() holds, a 1-byte count and that many TriggerInfoFrame
 * records. Each record is decoded by TriggerInfoFramePacketParser, and that parser's parseLen
 * gives how far to advance, so its parse and its length must agree. toBytes allocates exactly
 * parseLen bytes and writes fields in the order parse reads them.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.TriggerGetResponsePacket;
import cn.aldevia.sdk.core.java.model.gateway.TriggerInfoFrame;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 类说明
 * 查询Trigger响应
 */
public class TriggerGetResponsePacketPacketParser {

    public static final TriggerGetResponsePacket parse(byte[] data) throws Exception {
        TriggerGetResponsePacket packet = new TriggerGetResponsePacket();
        parse(data, packet);
        return packet;
    }

    public static int parse(byte[] data, TriggerGetResponsePacket packet) throws Exception {
        int basePos = TLVHeaderPacketPacketParser.parse(data, packet);
        ByteBuffer buffer = ByteBuffer.wrap(data, basePos, data.length - basePos);
        packet.timestamp = buffer.getInt();
        packet.msgId = buffer.getShort();
        packet.ret = buffer.get();
        // isSuccess() is consulted only after ret has been read, so whether the count byte is read
        // follows from the decoded ret.
        if (packet.isSuccess()) {
            packet.triggerArraySize = buffer.get();
        }
        packet.triggerArray = new ArrayList<TriggerInfoFrame>();
        int i = 0;
        // Stops after triggerArraySize frames or when no bytes remain, whichever comes first. Each
        // pass copies all remaining bytes from the current position, since slice starts there. It
        // decodes one frame from the start of the copy, then moves the position forward by that
        // frame's parseLen; frames of 16 and 20 bytes move it by 36 in total.
        while (i < packet.triggerArraySize && buffer.hasRemaining()) {
            byte[] tmpBuffer = new byte[buffer.remaining()];
            buffer.slice().get(tmpBuffer);
            TriggerInfoFrame frame = TriggerInfoFramePacketParser.parse(tmpBuffer);
            packet.triggerArray.add(frame);
            buffer.position(buffer.position() + TriggerInfoFramePacketParser.parseLen(frame));
            i++;
        }
        return buffer.position();
    }

    public static byte[] toBytes(TriggerGetResponsePacket packet) throws Exception {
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
        if (packet.isSuccess()) {
            buffer.put(packet.triggerArraySize);
        }
        //写数组数据
        int i = 0;
        // Frames are written in list order with no separators, so when reading, frame boundaries
        // come only from each frame's own length fields.
        while (i < packet.triggerArraySize && buffer.hasRemaining()) {
            buffer.put(TriggerInfoFramePacketParser.toBytes(packet.triggerArray.get(i)));
            i++;
        }
        return buffer.array();
    }

    public static int parseLen(TriggerGetResponsePacket packet) {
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
        // triggerArraySize
        if (packet.isSuccess() && packet.isSuccess()) {
            len += 1;
        }
        int i = 0;
        // Counts at most triggerArraySize frames and never more than the list holds.
        while (i < packet.triggerArraySize && i < packet.triggerArray.size()) {
            len += TriggerInfoFramePacketParser.parseLen(packet.triggerArray.get(i));
            i++;
        }
        len += TLVHeaderPacketPacketParser.parseLen(packet);
        return len;
    }

}
