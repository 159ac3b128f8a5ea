/*
 * Converts a trigger-creation request between bytes and a TriggerAddRequestPacket. After the TLV
 * header come a 4-byte timestamp, a 2-byte msgId and a 1-byte enable flag. Then come a 2-byte
 * nameLen with the name bytes and a 2-byte extendDataLen with the extension bytes. Last come a
 * 1-byte conditionSize with condition frames and a 1-byte actionSize with action frames. The order
 * of the steps in parse, toBytes and parseLen must stay the same, since each field is found only
 * by its position after the previous one.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.gateway.TriggerAddRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFramePacketParser;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class TriggerAddRequestPacketPacketParser {

    public static final TriggerAddRequestPacket parse(byte[] arrayOfByte) throws Exception {
        TriggerAddRequestPacket triggerAddRequestPacket = new TriggerAddRequestPacket();
        parse(arrayOfByte, triggerAddRequestPacket);
        return triggerAddRequestPacket;
    }


    public static int parse(byte[] arrayOfByte, TriggerAddRequestPacket triggerAddRequestPacket) throws Exception {
        int i = TLVHeaderPacketPacketParser.parse(arrayOfByte, triggerAddRequestPacket);
        ByteBuffer byteBuffer = ByteBuffer.wrap(arrayOfByte, i, arrayOfByte.length - i);

        triggerAddRequestPacket.timestamp = byteBuffer.getInt();
        triggerAddRequestPacket.msgId = byteBuffer.getShort();
        triggerAddRequestPacket.enable = byteBuffer.get();
        // nameLen is a signed 16-bit value, so lengths of 0x8000 and above read as negative.
        triggerAddRequestPacket.nameLen = byteBuffer.getShort();

        // A negative length, or one longer than the bytes left, throws before any allocation,
        // which keeps a bad length from creating a huge array.
        if (triggerAddRequestPacket.nameLen < 0 || triggerAddRequestPacket.nameLen > byteBuffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] bytes = new byte[triggerAddRequestPacket.nameLen];
        // A zero length leaves name unassigned; the same rule applies to extendData below.
        if (bytes.length > 0) {
            byteBuffer.get(bytes);
            triggerAddRequestPacket.name = bytes;
        }
        triggerAddRequestPacket.extendDataLen = byteBuffer.getShort();

        if (triggerAddRequestPacket.extendDataLen < 0 || triggerAddRequestPacket.extendDataLen > byteBuffer.remaining()) {
            throw new BufferUnderflowException();
        }
        bytes = new byte[triggerAddRequestPacket.extendDataLen];
        if (bytes.length > 0) {
            byteBuffer.get(bytes);
            triggerAddRequestPacket.extendData = bytes;
        }
        // The condition list is always assigned; its loop stops at conditionSize frames or at the
        // end of the array, whichever comes first.
        triggerAddRequestPacket.conditionSize = byteBuffer.get();
        triggerAddRequestPacket.conditions = new ArrayList<OptionFrame>();
        int b = 0;
        while ((b < triggerAddRequestPacket.conditionSize) && byteBuffer.hasRemaining()) {
            byte[] tmp = new byte[byteBuffer.remaining()];
            byteBuffer.slice().get(tmp);
            OptionFrame optionFrame = OptionFramePacketParser.parse(tmp);
            triggerAddRequestPacket.conditions.add(optionFrame);
            ((Buffer) byteBuffer).position(byteBuffer.position() + OptionFramePacketParser.parseLen(optionFrame));
            b++;
        }
        // actionSize is read right after the last condition, so a short condition list moves it to
        // a different offset.
        triggerAddRequestPacket.actionSize = byteBuffer.get();
        triggerAddRequestPacket.actions = new ArrayList<OptionFrame>();
        b = 0;
        while ((b < triggerAddRequestPacket.actionSize) && byteBuffer.hasRemaining()) {
            byte[] tmp = new byte[byteBuffer.remaining()];
            byteBuffer.slice().get(tmp);
            OptionFrame optionFrame = OptionFramePacketParser.parse(tmp);
            triggerAddRequestPacket.actions.add(optionFrame);
            ((Buffer) byteBuffer).position(byteBuffer.position() + OptionFramePacketParser.parseLen(optionFrame));
            b++;
        }

        return byteBuffer.position();

    }

    public static byte[] toBytes(TriggerAddRequestPacket triggerAddRequestPacket) throws Exception {
        if (triggerAddRequestPacket == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(TriggerAddRequestPacketPacketParser.parseLen(triggerAddRequestPacket));

        // header
        byte[] header = TLVHeaderPacketPacketParser.toBytes(triggerAddRequestPacket);
        if (header != null) {
            byteBuffer.put(header);
        }

        byteBuffer.putInt(triggerAddRequestPacket.timestamp);
        byteBuffer.putShort(triggerAddRequestPacket.msgId);
        byteBuffer.put(triggerAddRequestPacket.enable);
        byteBuffer.putShort(triggerAddRequestPacket.nameLen);

        // A missing or empty name is padded with nameLen zero bytes, so the length prefix and the
        // bytes written stay in step with parseLen.
        if (triggerAddRequestPacket.name != null && triggerAddRequestPacket.name.length != 0) {
            byteBuffer.put(triggerAddRequestPacket.name);
        } else {
            byteBuffer.put(new byte[triggerAddRequestPacket.nameLen]);
        }
        byteBuffer.putShort(triggerAddRequestPacket.extendDataLen);

        if (triggerAddRequestPacket.extendData != null && triggerAddRequestPacket.extendData.length != 0) {
            byteBuffer.put(triggerAddRequestPacket.extendData);
        } else {
            byteBuffer.put(new byte[triggerAddRequestPacket.extendDataLen]);
        }
        byteBuffer.put(triggerAddRequestPacket.conditionSize);

        int b = 0;
        // Each loop writes up to its size field's count of frames by list index and stops early if
        // the buffer is already full.
        while ((b < triggerAddRequestPacket.conditionSize) && byteBuffer.hasRemaining()) {
            byteBuffer.put(OptionFramePacketParser.toBytes(triggerAddRequestPacket.conditions.get(b)));
            b++;
        }

        byteBuffer.put(triggerAddRequestPacket.actionSize);

        b = 0;
        while ((b < triggerAddRequestPacket.actionSize) && byteBuffer.hasRemaining()) {
            byteBuffer.put(OptionFramePacketParser.toBytes(triggerAddRequestPacket.actions.get(b)));
            b++;
        }

        return byteBuffer.array();

    }

    /**
     * Frame lengths are summed only up to the smaller of the size field and the list size, so a
     * list longer than its count adds nothing beyond the count.
     */
    public static int parseLen(TriggerAddRequestPacket triggerAddRequestPacket) {
        if (triggerAddRequestPacket == null) {
            return 0;
        }
        int totalLen = 0;


        {
            int b = 0;
            for (; b < triggerAddRequestPacket.conditionSize; b++) {
                if (b >= triggerAddRequestPacket.conditions.size()) {
                    break;
                }
                totalLen += OptionFramePacketParser.parseLen(triggerAddRequestPacket.conditions.get(b));
            }
        }

        {
            int b = 0;
            for (; b < triggerAddRequestPacket.actionSize; b++) {
                if (b >= triggerAddRequestPacket.actions.size()) {
                    break;
                }
                totalLen += OptionFramePacketParser.parseLen(triggerAddRequestPacket.actions.get(b));
            }
        }

        // The 9 covers timestamp, msgId, enable and nameLen; then come the name, 2 for
        // extendDataLen, the extension data, and 1 each for conditionSize and actionSize. For
        // example, nameLen 5, no extension, no frames and a 4-byte header give 9 + 5 + 2 + 0 + 1 +
        // 1 + 4 = 22.
        totalLen += (4 + 2 + 1 + 2);
        totalLen += triggerAddRequestPacket.nameLen;
        totalLen += 2;
        totalLen += triggerAddRequestPacket.extendDataLen;
        totalLen += 1;
        totalLen += 1;
        totalLen += TLVHeaderPacketPacketParser.parseLen(triggerAddRequestPacket);
        return totalLen;
    }

}
