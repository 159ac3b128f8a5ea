/*
 * Converts a ticket request: the body after the TLV header is a 4-byte timestamp, a 2-byte msgId
 * and a 1-byte ticketType. parse reads the header through TLVHeaderPacketPacketParser, then the
 * body from the offset it returns. toBytes writes header and body into a buffer of parseLen bytes,
 * which is the header length plus 7.
 */
package cn.aldevia.sdk.core.java.model.parse.local;

import cn.aldevia.sdk.core.java.model.local.GetTicketRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class GetTicketRequestPacketPacketParser {
    
    public static final GetTicketRequestPacket parse(byte[] bytes) {
        GetTicketRequestPacket packet = new GetTicketRequestPacket();
        parse(bytes, packet);
        return packet;
    }
    
    public static final int parse(byte[] bytes, GetTicketRequestPacket packet) {
        int parsedLength = 0;
        int start = TLVHeaderPacketPacketParser.parse(bytes, packet);
        int length = bytes.length - start;
        ByteBuffer buffer = ByteBuffer.wrap(bytes, start, length);
        try {
            packet.timestamp = buffer.getInt();
            packet.msgId = buffer.getShort();
            packet.ticketType = buffer.get();
        } catch (BufferUnderflowException e) {
        }
        // The returned value is an index into bytes, not a body length: with start 10 and a full
        // body it is 17. On truncation the underflow is swallowed and the index where reading
        // stopped comes back.
        parsedLength = buffer.position();
        return parsedLength;
    }
    
    public static final byte[] toBytes(GetTicketRequestPacket packet) {
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(packet));
        byte[] bytes = TLVHeaderPacketPacketParser.toBytes(packet);
        if (bytes != null) {
            buffer.put(bytes);
        }
        buffer.putInt(packet.timestamp);
        buffer.putShort(packet.msgId);
        buffer.put(packet.ticketType);
        return buffer.array();
    }
    
    public static final int parseLen(GetTicketRequestPacket packet) {
        int len = 0;
        len += TLVHeaderPacketPacketParser.parseLen(packet);
        len += 4;
        len += 2;
        len += 1;
        return len;
    }
}
