/*
 * Encodes and decodes the request that asks for triggers: a TLV header handled by
 * TLVHeaderPacketPacketParser, then a 4-byte timestamp and a 2-byte msgId, both big-endian as
 * ByteBuffer writes them by default. parse fills a packet from bytes. toBytes sizes its output
 * with parseLen and writes the header bytes before the body, so the body is always 6 bytes after
 * the header.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.TriggerGetRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

/**
 * 类说明
 * 查询Trigger请求
 */
public class TriggerGetRequestPacketPacketParser {

    public static final TriggerGetRequestPacket parse(byte[] data) throws Exception {
        TriggerGetRequestPacket packet = new TriggerGetRequestPacket();
        parse(data, packet);
        return packet;
    }

    /**
     * The buffer is wrapped starting at the offset the header parse returns, so the returned
     * position is an absolute index into data: header length + 6. Fewer than 6 bytes after the
     * header throws BufferUnderflowException.
     */
    public static int parse(byte[] data, TriggerGetRequestPacket packet) throws Exception {
        int basePos = TLVHeaderPacketPacketParser.parse(data, packet);
        ByteBuffer buffer = ByteBuffer.wrap(data, basePos, data.length - basePos);
        packet.timestamp = buffer.getInt();
        packet.msgId = buffer.getShort();
        return buffer.position();
    }

    public static byte[] toBytes(TriggerGetRequestPacket packet) throws Exception {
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
        return buffer.array();
    }

    public static int parseLen(TriggerGetRequestPacket packet) {
        if (packet == null) {
            return 0;
        }
        int len = 0;
        // timestamp
        len += 4;
        // msgId
        len += 2;
        len += TLVHeaderPacketPacketParser.parseLen(packet);
        return len;
    }

}
