/*
 * Decodes and encodes a trigger record, with multi-byte fields big-endian. The layout is a 1-byte
 * enable flag, a 2-byte name length and the name, and a 2-byte extend-data length and the data.
 * Then come a 1-byte count with that many condition option frames, and a 1-byte count with that
 * many action option frames. parse consumes these with one cursor and returns the bytes used.
 * parseLen adds up the same parts to size the buffer that toBytes fills in the same order.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.gateway.TriggerFrame;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFramePacketParser;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 获取指定创建好的触发联动数据帧
 */
public class TriggerFramePacketParser {
    public static final TriggerFrame parse(byte[] buffer) throws Exception {
        TriggerFrame packet = new TriggerFrame();
        parse(buffer, packet);
        return packet;
    }

    public static int parse(byte[] buffer, TriggerFrame packet) throws Exception {

        int index = 0;
        // index is zero, so the whole array is wrapped and the returned position is the number of
        // bytes consumed.
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, 0, buffer.length - index);

        packet.enable = byteBuffer.get();
        packet.nameLen = byteBuffer.getShort();//2
        // nameLen is a signed short. A value read as negative, or one larger than the bytes left,
        // raises IllegalArgumentException before the name array is allocated.
        if (packet.nameLen < 0 || packet.nameLen > byteBuffer.remaining()) {
            throw new IllegalArgumentException("invalid name length: " + packet.nameLen);
        }
        byte[] nameBuffer = new byte[packet.nameLen];
        // A zero length leaves name unassigned, so it stays null on a fresh packet.
        if (nameBuffer.length > 0) {
            byteBuffer.get(nameBuffer);
            packet.name = nameBuffer;

        }
        packet.extendDataLen = byteBuffer.getShort();//2
        if (packet.extendDataLen < 0 || packet.extendDataLen > byteBuffer.remaining()) {
            throw new IllegalArgumentException("invalid extend data length: " + packet.extendDataLen);
        }
        byte[] extendData = new byte[packet.extendDataLen];
        if (extendData.length > 0) {
            byteBuffer.get(extendData);
            packet.extendData = extendData;

        }

        // The count is a signed byte, so only 0 to 127 yield entries; a value read as negative
        // skips the loop.
        packet.conditionSize = byteBuffer.get();
        packet.conditions = new ArrayList<>();
        for (int i = 0; i < packet.conditionSize; i++) {
            // Running out of bytes ends the list with fewer than conditionSize entries, and the
            // next read of the action count then throws BufferUnderflowException.
            if (!byteBuffer.hasRemaining()) {
                break;
            }

            // Each frame is parsed from a copy of the remaining bytes so the option-frame parser
            // starts at offset zero. The cursor then advances by that frame's encoded length.
            byte[] tmpPayload = new byte[byteBuffer.remaining()];
            byteBuffer.slice().get(tmpPayload);
            OptionFrame optionFrame = OptionFramePacketParser.parse(tmpPayload);
            packet.conditions.add(optionFrame);

            byteBuffer.position(byteBuffer.position() + OptionFramePacketParser.parseLen(optionFrame));

        }

        packet.actionSize = byteBuffer.get();
        packet.actions = new ArrayList<>();
        for (int i = 0; i < packet.actionSize; i++) {
            if (!byteBuffer.hasRemaining()) {
                break;
            }
            byte[] tmpPayload = new byte[byteBuffer.remaining()];
            byteBuffer.slice().get(tmpPayload);
            OptionFrame optionFrame = OptionFramePacketParser.parse(tmpPayload);
            packet.actions.add(optionFrame);

            byteBuffer.position(byteBuffer.position() + OptionFramePacketParser.parseLen(optionFrame));
        }

        return byteBuffer.position();
    }

    public static byte[] toBytes(TriggerFrame packet) throws Exception {
        if (packet == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(parseLen(packet));
        byteBuffer.put(packet.enable);
        byteBuffer.putShort(packet.nameLen);
        // An absent name is written as nameLen zero bytes. A present name must be exactly nameLen
        // long to fit the buffer sized by parseLen.
        if (packet.name == null || packet.name.length == 0) {
            byteBuffer.put(new byte[packet.nameLen]);
        } else {
            byteBuffer.put(packet.name);
        }
        byteBuffer.putShort(packet.extendDataLen);
        if (packet.extendData == null || packet.extendData.length == 0) {
            byteBuffer.put(new byte[packet.extendDataLen]);
        } else {
            byteBuffer.put(packet.extendData);
        }

        byteBuffer.put(packet.conditionSize);
        // conditions must hold at least conditionSize entries, because get(i) is called for every
        // index below the count.
        for (int i = 0; i < packet.conditionSize; i++) {
            if (!byteBuffer.hasRemaining()) {
                break;
            }
            byte[] tmpBytes = OptionFramePacketParser.toBytes(packet.conditions.get(i));
            byteBuffer.put(tmpBytes);
        }
        byteBuffer.put(packet.actionSize);
        for (int i = 0; i < packet.actionSize; i++) {
            if (!byteBuffer.hasRemaining()) {
                break;
            }
            byte[] tmpBytes = OptionFramePacketParser.toBytes(packet.actions.get(i));
            byteBuffer.put(tmpBytes);
        }
        return byteBuffer.array();
    }

    public static int parseLen(TriggerFrame packet) {
        if (packet == null) {
            return 0;
        }
        int tmpLen = 0;

        // Only indices below both the count and the list size add their encoded frame length.
        for (int i = 0; i < packet.conditionSize; i++) {
            if (i < packet.conditions.size()) {
                tmpLen += OptionFramePacketParser.parseLen(packet.conditions.get(i));
            }
        }
        for (int i = 0; i < packet.actionSize; i++) {
            if (i < packet.actions.size()) {
                tmpLen += OptionFramePacketParser.parseLen(packet.actions.get(i));
            }
        }
        // The constants are 3 for enable plus the name length field, 2 for the extend-data length
        // field, and 1 each for the two counts. For example, nameLen 4, extendDataLen 2 and one
        // 6-byte condition give 3+4+2+2+1+1+6 = 19.
        tmpLen += 3 + packet.nameLen + 2 + packet.extendDataLen + 1 + 1;
        return tmpLen;
    }
}
