/*
 * Encodes and decodes one trigger record: frameLen (2), triggerId (4), enable (1), nameLen (2)
 * with the name bytes, and extendDataLen (2) with the extend bytes. Then come a 1-byte condition
 * count with that many OptionFrame entries and a 1-byte action count with that many more. Option
 * entries are decoded and sized through OptionFramePacketParser, and the trigger query reply
 * relies on parseLen here to step from one record to the next.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.gateway.TriggerInfoFrame;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFramePacketParser;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 类说明 TriggerInfoFrame
 */
public class TriggerInfoFramePacketParser {

    public static final TriggerInfoFrame parse(byte[] data) throws Exception {
        TriggerInfoFrame frame = new TriggerInfoFrame();
        parse(data, frame);
        return frame;
    }

    /**
     * Reads from offset 0 of data, so the returned position is the number of bytes this record
     * consumed, and later bytes are ignored. frameLen is only stored; the boundaries come from
     * nameLen, extendDataLen and the two counts. A declared length larger than what remains throws
     * BufferUnderflowException.
     */
    public static int parse(byte[] data, TriggerInfoFrame frame) throws Exception {
        int basePos = 0;
        ByteBuffer buffer = ByteBuffer.wrap(data, basePos, data.length - basePos);
        frame.frameLen = buffer.getShort();
        frame.triggerId = buffer.getInt();
        frame.enable = buffer.get();
        frame.nameLen = buffer.getShort();
        byte[] tmp = new byte[frame.nameLen];
        // With nameLen 0 nothing is read and name keeps its prior value; extendData is handled the
        // same way below.
        if (tmp.length > 0) {
            buffer.get(tmp);
            frame.name = tmp;
        }
        frame.extendDataLen = buffer.getShort();
        tmp = new byte[frame.extendDataLen];
        if (tmp.length > 0) {
            buffer.get(tmp);
            frame.extendData = tmp;
        }
        frame.conditionSize = buffer.get();
        //初始化condition
        frame.conditions = new ArrayList<OptionFrame>();
        int i = 0;
        // Uses the same copy, decode and advance-by-parseLen step as the trigger list in a query
        // reply. The condition list ends exactly where the action count byte begins, so a wrong
        // condition length shifts every later field.
        while (i < frame.conditionSize && buffer.hasRemaining()) {
            byte[] tmpBuffer = new byte[buffer.remaining()];
            buffer.slice().get(tmpBuffer);
            OptionFrame triggerOptionFrame = OptionFramePacketParser.parse(tmpBuffer);
            frame.conditions.add(triggerOptionFrame);
            buffer.position(buffer.position() + OptionFramePacketParser.parseLen(triggerOptionFrame));
            i++;
        }
        frame.actionSize = buffer.get();
        //初始化Action
        frame.actions = new ArrayList<OptionFrame>();
        int j = 0;
        while (j < frame.actionSize && buffer.hasRemaining()) {
            byte[] tmpBuffer = new byte[buffer.remaining()];
            buffer.slice().get(tmpBuffer);
            OptionFrame triggerOptionFrame = OptionFramePacketParser.parse(tmpBuffer);
            frame.actions.add(triggerOptionFrame);
            buffer.position(buffer.position() + OptionFramePacketParser.parseLen(triggerOptionFrame));
            j++;
        }
        return buffer.position();
    }

    public static byte[] toBytes(TriggerInfoFrame frame) throws Exception {
        if (frame == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(frame));
        buffer.putShort(frame.frameLen);
        buffer.putInt(frame.triggerId);
        buffer.put(frame.enable);
        buffer.putShort(frame.nameLen);
        // A missing or empty name is written as nameLen zero bytes, so the written bytes still
        // fill the space parseLen reserved for the name.
        if (frame.name == null || frame.name.length == 0) {
            buffer.put(new byte[frame.nameLen]);
        } else {
            buffer.put(frame.name);
        }
        buffer.putShort(frame.extendDataLen);
        if (frame.extendData == null || frame.extendData.length == 0) {
            buffer.put(new byte[frame.extendDataLen]);
        } else {
            buffer.put(frame.extendData);
        }
        buffer.put(frame.conditionSize);
        int i = 0;
        while (i < frame.conditionSize && buffer.hasRemaining()) {
            OptionFrame frame1 = frame.conditions.get(i);
            buffer.put(OptionFramePacketParser.toBytes(frame1));
            i++;
        }
        buffer.put(frame.actionSize);
        int j = 0;
        while (j < frame.actionSize && buffer.hasRemaining()) {
            buffer.put(OptionFramePacketParser.toBytes(frame.actions.get(j)));
            j++;
        }
        return buffer.array();
    }

    public static int parseLen(TriggerInfoFrame frame) {
        if (frame == null) {
            return 0;
        }
        // Worked example: nameLen 3, extendDataLen 0 and no conditions or actions give
        // 2+4+1+2+3+2+0+1+1 = 16 bytes.
        int len = 0;
        // frameLen
        len += 2;
        // triggerId
        len += 4;
        // enable
        len += 1;
        // nameLen
        len += 2;
        // name
        len += frame.nameLen;
        // extendDataLen
        len += 2;
        // extendData
        len += frame.extendDataLen;
        // conditionSize
        len += 1;
        // Sizes at most conditionSize entries, bounded by the list size; the action loop below
        // does the same with actionSize.
        for (int i = 0; i < frame.conditionSize && i < frame.conditions.size(); i++) {
            OptionFrame frame1 = frame.conditions.get(i);
            len += OptionFramePacketParser.parseLen(frame1);
        }
        // actionSize
        len += 1;
        for (int i = 0; i < frame.actionSize && i < frame.actions.size(); i++) {
            OptionFrame action = frame.actions.get(i);
            len += OptionFramePacketParser.parseLen(action);
        }
        return len;
    }
}
