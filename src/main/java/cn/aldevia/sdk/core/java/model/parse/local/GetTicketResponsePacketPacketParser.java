/*
 * Converts a ticket response: after the TLV header come msgId (2 bytes), ret and ticketLen (1 byte
 * each), then ticketLen ticket bytes. parse reads in that order, and toBytes writes the same order
 * into a buffer sized by parseLen. ticketLen must match the ticket array for the buffer to be
 * filled exactly.
 */
package cn.aldevia.sdk.core.java.model.parse.local;

import cn.aldevia.sdk.core.java.model.local.GetTicketResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class GetTicketResponsePacketPacketParser {
    
    public static final GetTicketResponsePacket parse(byte[] bytes) {
        GetTicketResponsePacket packet = new GetTicketResponsePacket();
        parse(bytes, packet);
        return packet;
    }
    
    public static final int parse(byte[] bytes, GetTicketResponsePacket packet) {
        int parsedLength = 0;
        int start = TLVHeaderPacketPacketParser.parse(bytes, packet);
        int length = bytes.length - start;
        ByteBuffer buffer = ByteBuffer.wrap(bytes, start, length);
        try {
            packet.msgId = buffer.getShort();
            packet.ret = buffer.get();
            packet.ticketLen = buffer.get();
            // ticketLen is a signed byte, so lengths 0x80 to 0xFF read negative; checkedLength
            // then throws an underflow that the catch below turns into a stop, and ticket keeps
            // its previous value.
            packet.ticket = new byte[checkedLength(packet.ticketLen)];
            if (packet.ticket.length > 0) {
                buffer.get(packet.ticket);
            }
        } catch (BufferUnderflowException e) {
        }
        parsedLength = buffer.position();
        return parsedLength;
    }
    
    public static final byte[] toBytes(GetTicketResponsePacket packet) {
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(packet));
        byte[] bytes = TLVHeaderPacketPacketParser.toBytes(packet);
        if (bytes != null) {
            buffer.put(bytes);
        }
        buffer.putShort(packet.msgId);
        buffer.put(packet.ret);
        buffer.put(packet.ticketLen);
        if(packet.ticket != null && packet.ticket.length != 0) {
            buffer.put(packet.ticket);
        } else {
            // A missing ticket is written as ticketLen zero bytes, so the total still equals
            // parseLen.
            buffer.put(new byte[packet.ticketLen]);
        }
        return buffer.array();
    }
    
    /**
     * Header length + 4 fixed bytes + ticketLen; e.g. ticketLen 16 gives header + 20.
     */
    public static final int parseLen(GetTicketResponsePacket packet) {
        int len = 0;
        len += packet.ticketLen;
        len += 2;
        len += 1;
        len += 1;
        len += TLVHeaderPacketPacketParser.parseLen(packet);
        return len;
    }
    
    private static int checkedLength(int len) {
        if (len < 0) {
            throw new BufferUnderflowException();
        }
        return len;
    }
}
