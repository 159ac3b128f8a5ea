/*
 * Reads and writes a trigger-update request. After the TLV header come a 4-byte timestamp, a
 * 2-byte message id, a 4-byte trigger id and a 1-byte enable flag. Next are a 2-byte length with
 * that many name bytes and a 2-byte length with that many extend-data bytes. The body ends with a
 * 1-byte count of condition option frames followed by those frames, then a 1-byte count of action
 * option frames followed by those frames. parse, toBytes and parseLen follow this same order, and
 * toBytes allocates exactly parseLen bytes and returns the whole backing array.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.gateway.TriggerUpdateRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFramePacketParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class TriggerUpdateRequestPacketPacketParser {
    public static final TriggerUpdateRequestPacket parse(byte[] pkt) throws Exception {
        TriggerUpdateRequestPacket packet = new TriggerUpdateRequestPacket();
        parse(pkt, packet);
        return packet;
    }

    /**
     * Returns the absolute offset in pkt after the packet, because the wrapped buffer keeps pkt's
     * indices.
     */
    public static int parse(byte[] pkt, TriggerUpdateRequestPacket packet) throws Exception {
        int pos = TLVHeaderPacketPacketParser.parse(pkt, packet);
        ByteBuffer buffer = ByteBuffer.wrap(pkt, pos, pkt.length - pos);

        packet.timestamp = buffer.getInt();
        packet.msgId = buffer.getShort();
        packet.triggerId = buffer.getInt();
        packet.enable = buffer.get();
        packet.nameLen = buffer.getShort();

        // name and extendData are set only for a positive length; a zero length reads no bytes and
        // leaves the field as it was.
        byte[] name = new byte[packet.nameLen];
        if (name.length > 0) {
            buffer.get(name);
            packet.name = name;
        }

        packet.extendDataLen = buffer.getShort();
        byte[] extendData = new byte[packet.extendDataLen];
        if (extendData.length > 0) {
            buffer.get(extendData);
            packet.extendData = extendData;
        }

        packet.conditionSize = buffer.get();
        packet.conditions = new ArrayList<>();
        // Each condition frame is parsed from a copy of all remaining bytes, and the buffer then
        // moves past exactly that frame's length. Running out of bytes ends the loop with fewer
        // conditions than conditionSize.
        for (int i = 0; i < packet.conditionSize; i++) {
            if (!buffer.hasRemaining()) {
                break;
            }

            byte[] left1 = new byte[buffer.remaining()];
            ByteBuffer left1Buffer = buffer.slice();
            left1Buffer.get(left1);

            OptionFrame condition = OptionFramePacketParser.parse(left1);
            packet.conditions.add(condition);
            ((Buffer) buffer).position(buffer.position() + OptionFramePacketParser.parseLen(condition));
        }

        // The action count is read right after the last condition, so the condition loop must
        // consume precisely the condition bytes for this read to land on it.
        packet.actionSize = buffer.get();
        packet.actions = new ArrayList<>();
        for (int i = 0; i < packet.actionSize; i++) {
            if (!buffer.hasRemaining()) {
                break;
            }

            byte[] left1 = new byte[buffer.remaining()];
            ByteBuffer left1Buffer = buffer.slice();
            left1Buffer.get(left1);

            OptionFrame condition = OptionFramePacketParser.parse(left1);
            packet.actions.add(condition);
            ((Buffer) buffer).position(buffer.position() + OptionFramePacketParser.parseLen(condition));
        }

        return buffer.position();
    }

    public static byte[] toBytes(TriggerUpdateRequestPacket packet) throws Exception {
        if (packet == null) {
            return null;
        }

        int len = parseLen(packet);
        ByteBuffer buffer = ByteBuffer.allocate(len);

        byte[] bytes = TLVHeaderPacketPacketParser.toBytes(packet);
        if (bytes != null) {
            buffer.put(bytes);
        }

        buffer.putInt(packet.timestamp);
        buffer.putShort(packet.msgId);
        buffer.putInt(packet.triggerId);
        buffer.put(packet.enable);
        buffer.putShort(packet.nameLen);

        // A missing or empty name writes nameLen zero bytes, so the field keeps the length already
        // written before it.
        if (packet.name != null && packet.name.length != 0) {
            buffer.put(packet.name);
        } else {
            buffer.put(new byte[packet.nameLen]);
        }

        buffer.putShort(packet.extendDataLen);

        if (packet.extendData != null && packet.extendData.length != 0) {
            buffer.put(packet.extendData);
        } else {
            buffer.put(new byte[packet.extendDataLen]);
        }

        buffer.put(packet.conditionSize);
        for (int i = 0; i < packet.conditionSize; i++) {
            if (!buffer.hasRemaining()) {
                break;
            }

            buffer.put(OptionFramePacketParser.toBytes(packet.conditions.get(i)));
        }

        buffer.put(packet.actionSize);
        for (int i = 0; i < packet.actionSize; i++) {
            if (!buffer.hasRemaining()) {
                break;
            }

            buffer.put(OptionFramePacketParser.toBytes(packet.actions.get(i)));
        }

        return buffer.array();
    }

    public static int parseLen(TriggerUpdateRequestPacket packet) {
        if (packet == null) {
            return 0;
        }

        int len = 0;
        for (int i = 0; i < packet.conditionSize; i++) {
            if (i >= packet.conditions.size()) {
                break;
            }

            len += OptionFramePacketParser.parseLen(packet.conditions.get(i));
        }

        for (int i = 0; i < packet.actionSize; i++) {
            if (i >= packet.actions.size()) {
                break;
            }

            len += OptionFramePacketParser.parseLen(packet.actions.get(i));
        }

        // The fixed fields sum to 17 bytes (4+2+4+1+2+2+1+1: timestamp, message id, trigger id,
        // enable, two length fields, two counts). For example, a 5-byte name, no extend data and
        // no frames gives 22 plus the header.
        len += 4 + 2 + 4 + 1 + 2 + 2 + 1 + 1 + packet.nameLen + packet.extendDataLen;

        return len + TLVHeaderPacketPacketParser.parseLen(packet);
    }
}
