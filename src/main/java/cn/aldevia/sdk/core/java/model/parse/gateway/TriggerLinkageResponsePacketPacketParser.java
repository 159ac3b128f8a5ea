/*
 * Encodes and decodes the reply to a linkage trigger: TLV header, 4-byte timestamp, 2-byte msgId
 * and 1-byte ret. Only when isSuccess() holds do a 1-byte triggerCount and triggerCount*4 bytes of
 * trigger ids follow, and the ids are kept as raw bytes. parse, toBytes and parseLen all test
 * isSuccess() at the same points, so a failed reply is 7 bytes after the header whether it is
 * read, written or sized.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.TriggerLinkageResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

/**
 * 类说明
 * Trigger联动响应
 */
public class TriggerLinkageResponsePacketPacketParser {

    public static final TriggerLinkageResponsePacket parse(byte[] data) throws Exception {
        TriggerLinkageResponsePacket packet = new TriggerLinkageResponsePacket();
        parse(data, packet);
        return packet;
    }

    public static int parse(byte[] data, TriggerLinkageResponsePacket packet) throws Exception {
        int basePos = TLVHeaderPacketPacketParser.parse(data, packet);
        ByteBuffer buffer = ByteBuffer.wrap(data, basePos, data.length - basePos);
        packet.timestamp = buffer.getInt();
        packet.msgId = buffer.getShort();
        packet.ret = buffer.get();
        if (packet.isSuccess()) {
            packet.triggerCount = buffer.get();
        }
        if (packet.isSuccess()) {
            // Ids are not split into integers here: triggerCount 2 reads 8 bytes into triggerIds,
            // while a count of 0 reads nothing and leaves triggerIds unset.
            byte[] tmp = new byte[packet.triggerCount * 4];
            if (tmp.length > 0) {
                buffer.get(tmp);
                packet.triggerIds = tmp;
            }
        }
        return buffer.position();
    }

    public static byte[] toBytes(TriggerLinkageResponsePacket packet) throws Exception {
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
            buffer.put(packet.triggerCount);
        }
        if (packet.isSuccess()) {
            // Missing ids are written as triggerCount*4 zero bytes so the length still matches
            // parseLen.
            if (packet.triggerIds == null || packet.triggerIds.length == 0) {
                buffer.put(new byte[packet.triggerCount * 4]);
            } else {
                buffer.put(packet.triggerIds);
            }
        }
        return buffer.array();
    }

    public static int parseLen(TriggerLinkageResponsePacket packet) {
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
        // triggerCount
        if (packet.isSuccess() && packet.isSuccess()) {
            len += 1;
        }
        // Example: a successful reply with triggerCount 3 is 4+2+1+1+12 = 20 bytes plus the
        // header.
        if (packet.isSuccess() && packet.isSuccess()) {
            // triggerIds
            len += packet.triggerCount * 4;
        }
        len += TLVHeaderPacketPacketParser.parseLen(packet);
        return len;
    }

}
