/*
 * Reads and writes the reply to a trigger-update-list request. It holds a TLV header, a 4-byte
 * timestamp, a 2-byte message id and a 1-byte result, followed only when isSuccess() holds by a
 * 1-byte code count and that many one-byte codes. parse, toBytes and parseLen each test
 * isSuccess() at the same points, so the optional tail appears in all three or in none.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.TriggerUpdateListResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

public class TriggerUpdateListResponsePacketPacketParser {
    public static final TriggerUpdateListResponsePacket parse(byte[] pkt) throws Exception {
        TriggerUpdateListResponsePacket packet = new TriggerUpdateListResponsePacket();
        parse(pkt, packet);
        return packet;
    }

    public static int parse(byte[] pkt, TriggerUpdateListResponsePacket packet) throws Exception {
        int pos = TLVHeaderPacketPacketParser.parse(pkt, packet);
        ByteBuffer buffer = ByteBuffer.wrap(pkt, pos, pkt.length - pos);

        packet.timestamp = buffer.getInt();
        packet.msgId = buffer.getShort();
        packet.ret = buffer.get();

        if (packet.isSuccess()) {
            packet.retCount = buffer.get();
        }

        // retCodes is assigned only when the count is above zero, so a successful reply with no
        // codes leaves the field untouched.
        if (packet.isSuccess()) {
            byte[] retCodes = new byte[packet.retCount];
            if (retCodes.length > 0) {
                buffer.get(retCodes);
                packet.retCodes = retCodes;
            }
        }

        return buffer.position();
    }

    public static byte[] toBytes(TriggerUpdateListResponsePacket packet) throws Exception {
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

        buffer.put(packet.ret);

        if (packet.isSuccess()) {
            buffer.put(packet.retCount);
        }

        // When no codes are set, retCount zero bytes are written, so the output still fills the
        // size parseLen reserved.
        if (packet.isSuccess()) {
            if (packet.retCodes != null && packet.retCodes.length != 0) {
                buffer.put(packet.retCodes);
            } else {
                buffer.put(new byte[packet.retCount]);
            }
        }

        return buffer.array();
    }

    public static int parseLen(TriggerUpdateListResponsePacket packet) {
        if (packet == null) {
            return 0;
        }

        int len = 0;
        // Example: a success with retCount 3 adds 1 + 3 to the fixed 7 bytes, giving 11 plus the
        // header; a failure gives 7 plus the header.
        if (packet.isSuccess()) {
            len += 1;
        }

        if (packet.isSuccess()) {
            len += packet.retCount;
        }

        len += 1 + 2 + 4;

        return len + TLVHeaderPacketPacketParser.parseLen(packet);
    }
}
