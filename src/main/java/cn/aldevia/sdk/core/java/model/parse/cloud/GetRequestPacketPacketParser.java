/*
 * Converts a GET request packet between bytes and a GetRequestPacket; after the header, handled by
 * TLVHeaderPacketPacketParser, the body is a 2-byte message id and a 1-byte flag.
 */
package cn.aldevia.sdk.core.java.model.parse.cloud;

import cn.aldevia.sdk.core.java.model.cloud.GetRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * GET请求报文解析
 */
public class GetRequestPacketPacketParser {

    public static final GetRequestPacket parse(byte[] bytes) {
        GetRequestPacket getRequestPacket = new GetRequestPacket();
        parse(bytes, getRequestPacket);
        return getRequestPacket;
    }

    public static final int parse(byte[] bytes, GetRequestPacket getRequestPacket) {
        int TLVHeaderPacketPacketLength = TLVHeaderPacketPacketParser.parse(bytes, getRequestPacket);
        ByteBuffer buf = ByteBuffer.wrap(bytes, TLVHeaderPacketPacketLength, bytes.length - TLVHeaderPacketPacketLength);
        try {
            getRequestPacket.msgId = buf.getShort();
            getRequestPacket.flag = buf.get();
        } catch(BufferUnderflowException underflowException) {
        }
        // The position is absolute in bytes, so a full parse returns the header length plus 3. A
        // short input stops at the field that did not fit, and the underflow is swallowed.
        return buf.position();
    }

    public static final byte[] toBytes(GetRequestPacket getRequestPacket) {
        ByteBuffer buf = ByteBuffer.allocate(parseLen(getRequestPacket));
        byte[] TLVHeaderPacketBytes = TLVHeaderPacketPacketParser.toBytes(getRequestPacket);
        if(TLVHeaderPacketBytes != null)
            buf.put(TLVHeaderPacketBytes);
        buf.putShort(getRequestPacket.msgId);
        buf.put(getRequestPacket.flag);
        return buf.array();
    }

    /**
     * Must count the same fields toBytes writes, since toBytes allocates exactly this many bytes.
     */
    public static final int parseLen(GetRequestPacket getRequestPacket) {
        int seek = 0;
        seek += 2;
        seek += 1;
        return TLVHeaderPacketPacketParser.parseLen(getRequestPacket) + seek;
    }

}
