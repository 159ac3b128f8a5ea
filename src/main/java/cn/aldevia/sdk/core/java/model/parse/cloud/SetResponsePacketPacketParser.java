/*
 * Converts a SET response packet between bytes and a SetResponsePacket; after the header, parsed
 * and written by TLVHeaderPacketPacketParser, the body is a 2-byte message id and a 1-byte result.
 */
package cn.aldevia.sdk.core.java.model.parse.cloud;

import cn.aldevia.sdk.core.java.model.cloud.SetResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * SET响应报文解析
 */
public class SetResponsePacketPacketParser {

    public static final SetResponsePacket parse(byte[] bytes) {
        SetResponsePacket setResponsePacket = new SetResponsePacket();
        parse(bytes, setResponsePacket);
        return setResponsePacket;
    }

    public static final int parse(byte[] bytes, SetResponsePacket setResponsePacket) {
        int TLVHeaderPacketPacketLength = TLVHeaderPacketPacketParser.parse(bytes, setResponsePacket);
        ByteBuffer buf = ByteBuffer.wrap(bytes, TLVHeaderPacketPacketLength, bytes.length - TLVHeaderPacketPacketLength);
        try {
            setResponsePacket.msgId = buf.getShort();
            setResponsePacket.ret = buf.get();
        } catch(BufferUnderflowException underflowException) {
        }
        // The position is absolute in bytes, so a full parse returns the header length plus 3. On
        // a short input, the underflow is swallowed and the position stops before the field that
        // did not fit.
        return buf.position();
    }

    public static final byte[] toBytes(SetResponsePacket setResponsePacket) {
        ByteBuffer buf = ByteBuffer.allocate(parseLen(setResponsePacket));
        byte[] TLVHeaderPacketBytes = TLVHeaderPacketPacketParser.toBytes(setResponsePacket);
        if(TLVHeaderPacketBytes != null)
            buf.put(TLVHeaderPacketBytes);
        buf.putShort(setResponsePacket.msgId);
        buf.put(setResponsePacket.ret);
        return buf.array();
    }

    /**
     * Must match the fields toBytes writes, since toBytes allocates exactly this size.
     */
    public static final int parseLen(SetResponsePacket setResponsePacket) {
        int seek = 0;
        seek += 2;
        seek += 1;
        return TLVHeaderPacketPacketParser.parseLen(setResponsePacket) + seek;
    }

}
