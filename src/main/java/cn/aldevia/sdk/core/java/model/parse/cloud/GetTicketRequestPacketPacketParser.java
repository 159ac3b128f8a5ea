/*
 * Converts a ticket request packet between bytes and a GetTicketRequestPacket; the header goes
 * through TLVHeaderPacketPacketParser, and the body is only a 2-byte message id.
 */
package cn.aldevia.sdk.core.java.model.parse.cloud;

import cn.aldevia.sdk.core.java.model.cloud.GetTicketRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * 获取Ticket请求报文解析
 */
public class GetTicketRequestPacketPacketParser {

    public static final GetTicketRequestPacket parse(byte[] bytes) {
        GetTicketRequestPacket getTicketRequestPacket = new GetTicketRequestPacket();
        parse(bytes, getTicketRequestPacket);
        return getTicketRequestPacket;
    }

    public static final int parse(byte[] bytes, GetTicketRequestPacket getTicketRequestPacket) {
        int TLVHeaderPacketPacketLength = TLVHeaderPacketPacketParser.parse(bytes, getTicketRequestPacket);
        ByteBuffer buf = ByteBuffer.wrap(bytes, TLVHeaderPacketPacketLength, bytes.length - TLVHeaderPacketPacketLength);
        try {
            getTicketRequestPacket.msgId = buf.getShort();
        } catch(BufferUnderflowException underflowException) {
        }
        // Returns the absolute position in bytes, which is the header length plus 2 after a full
        // parse. If fewer than 2 bytes follow the header, the underflow is swallowed and the
        // header length alone comes back.
        return buf.position();
    }

    public static final byte[] toBytes(GetTicketRequestPacket getTicketRequestPacket) {
        // parseLen sizes the buffer exactly, so the header and message id fill it and array()
        // returns it whole.
        ByteBuffer buf = ByteBuffer.allocate(parseLen(getTicketRequestPacket));
        byte[] TLVHeaderPacketBytes = TLVHeaderPacketPacketParser.toBytes(getTicketRequestPacket);
        if(TLVHeaderPacketBytes != null)
            buf.put(TLVHeaderPacketBytes);
        buf.putShort(getTicketRequestPacket.msgId);
        return buf.array();
    }

    public static final int parseLen(GetTicketRequestPacket getTicketRequestPacket) {
        int seek = 0;
        seek += 2;
        return TLVHeaderPacketPacketParser.parseLen(getTicketRequestPacket) + seek;
    }

}
