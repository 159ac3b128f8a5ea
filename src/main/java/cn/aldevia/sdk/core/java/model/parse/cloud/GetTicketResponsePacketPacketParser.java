/*
 * Converts a ticket response packet between bytes and a GetTicketResponsePacket. After the header,
 * handled by TLVHeaderPacketPacketParser, the body is a 2-byte message id, a 1-byte result and a
 * fixed 4-byte ticket, 7 bytes in all.
 */
package cn.aldevia.sdk.core.java.model.parse.cloud;

import cn.aldevia.sdk.core.java.model.cloud.GetTicketResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * 获取Ticket响应报文解析
 */
public class GetTicketResponsePacketPacketParser {

    public static final GetTicketResponsePacket parse(byte[] bytes) {
        GetTicketResponsePacket getTicketResponsePacket = new GetTicketResponsePacket();
        parse(bytes, getTicketResponsePacket);
        return getTicketResponsePacket;
    }

    public static final int parse(byte[] bytes, GetTicketResponsePacket getTicketResponsePacket) {
        int TLVHeaderPacketPacketLength = TLVHeaderPacketPacketParser.parse(bytes, getTicketResponsePacket);
        ByteBuffer buf = ByteBuffer.wrap(bytes, TLVHeaderPacketPacketLength, bytes.length - TLVHeaderPacketPacketLength);
        try {
            getTicketResponsePacket.msgId = buf.getShort();
            getTicketResponsePacket.ret = buf.get();
            // The ticket is always 4 bytes, with no length on the wire. A body shorter than 7
            // bytes leaves the ticket allocated but all zero, since the bulk get transfers nothing
            // when it cannot read every byte.
            getTicketResponsePacket.ticket = new byte[4];
            if(getTicketResponsePacket.ticket.length > 0) {
            buf.get(getTicketResponsePacket.ticket); }
        } catch(BufferUnderflowException underflowException) {
        }
        // The returned position is absolute: the header length plus 7 on a full parse.
        return buf.position();
    }

    public static final byte[] toBytes(GetTicketResponsePacket getTicketResponsePacket) {
        ByteBuffer buf = ByteBuffer.allocate(parseLen(getTicketResponsePacket));
        byte[] TLVHeaderPacketBytes = TLVHeaderPacketPacketParser.toBytes(getTicketResponsePacket);
        if(TLVHeaderPacketBytes != null)
            buf.put(TLVHeaderPacketBytes);
        buf.putShort(getTicketResponsePacket.msgId);
        buf.put(getTicketResponsePacket.ret);
        if(getTicketResponsePacket.ticket != null && getTicketResponsePacket.ticket.length != 0)
            buf.put(getTicketResponsePacket.ticket);
        else
            buf.put(new byte[4]);
        return buf.array();
    }

    public static final int parseLen(GetTicketResponsePacket getTicketResponsePacket) {
        int seek = 0;
        seek += 2;
        seek += 1;
        seek += 4;
        return TLVHeaderPacketPacketParser.parseLen(getTicketResponsePacket) + seek;
    }

}
