/*
 * Converts a get request: the body after the TLV header is a 4-byte timestamp, a 2-byte msgId and
 * a 1-byte flag, big-endian. parse fills the header through TLVHeaderPacketPacketParser, then the
 * body; toBytes writes both into a buffer sized by parseLen, so all three methods must keep this
 * field order and these widths.
 */
package cn.aldevia.sdk.core.java.model.parse.local;

import cn.aldevia.sdk.core.java.model.local.GetRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class GetRequestPacketPacketParser {
    
    public static final GetRequestPacket parse(byte[] bytes) {
        GetRequestPacket packet = new GetRequestPacket();
        parse(bytes, packet);
        return packet;
    }
    
    public static final int parse(byte[] bytes, GetRequestPacket packet) {
        int parsedLength = 0;
        int start = TLVHeaderPacketPacketParser.parse(bytes, packet);
        int length = bytes.length - start;
        ByteBuffer buffer = ByteBuffer.wrap(bytes, start, length);
        try {
            packet.timestamp = buffer.getInt();
            packet.msgId = buffer.getShort();
            packet.flag = buffer.get();
        } catch (BufferUnderflowException e) {
        }
        // Absolute index reached, start + 7 for a complete body; a truncated body stops at the
        // first field that does not fit, leaving it and later fields unchanged.
        parsedLength = buffer.position();
        return parsedLength;
    }
    
    public static final byte[] toBytes(GetRequestPacket packet) {
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(packet));
        byte[] bytes = TLVHeaderPacketPacketParser.toBytes(packet);
        if (bytes != null) {
            buffer.put(bytes);
        }
        buffer.putInt(packet.timestamp);
        buffer.putShort(packet.msgId);
        buffer.put(packet.flag);
        return buffer.array();
    }
    
    public static final int parseLen(GetRequestPacket packet) {
        int len = 0;
        len += TLVHeaderPacketPacketParser.parseLen(packet);
        len += 4;
        len += 2;
        len += 1;
        return len;
    }
}
