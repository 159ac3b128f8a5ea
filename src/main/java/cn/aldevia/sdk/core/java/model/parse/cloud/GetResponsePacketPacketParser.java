/*
 * Converts a GET response packet between bytes and a GetResponsePacket, with
 * TLVHeaderPacketPacketParser handling the header. The body starts with a 2-byte message id, a
 * 1-byte result and a 1-byte flag. A 2-byte name length follows when hasNameInfo() is true, then a
 * name of nameLen bytes when that length is positive. When hasDataPointInfo() is true, a payload
 * sized from packetLen comes last. parse, toBytes and parseLen test the same conditions in the
 * same order, so the results of those checks decide the layout on both sides.
 */
package cn.aldevia.sdk.core.java.model.parse.cloud;

import cn.aldevia.sdk.core.java.model.cloud.GetResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * GET响应报文解析
 */
public class GetResponsePacketPacketParser {

    public static final GetResponsePacket parse(byte[] bytes) {
        GetResponsePacket getResponsePacket = new GetResponsePacket();
        parse(bytes, getResponsePacket);
        return getResponsePacket;
    }

    public static final int parse(byte[] bytes, GetResponsePacket getResponsePacket) {
        int TLVHeaderPacketPacketLength = TLVHeaderPacketPacketParser.parse(bytes, getResponsePacket);
        ByteBuffer buf = ByteBuffer.wrap(bytes, TLVHeaderPacketPacketLength, bytes.length - TLVHeaderPacketPacketLength);
        try {
            getResponsePacket.msgId = buf.getShort();
            getResponsePacket.ret = buf.get();
            getResponsePacket.flag = buf.get();
            if(getResponsePacket.hasNameInfo())
                getResponsePacket.nameLen = buf.getShort();
            // Without name info, nameLen is not read here and keeps whatever value the object
            // already held.
            if(getResponsePacket.nameLen > 0) {
                getResponsePacket.name = new byte[getResponsePacket.nameLen];
                if(getResponsePacket.name.length > 0) {
                buf.get(getResponsePacket.name); }
            }
            if(getResponsePacket.hasDataPointInfo()) {
                // Payload size is packetLen minus the 4 fixed bytes, the name, and the 2-byte name
                // length if present. For example, packetLen 30 with a 6-byte name gives 30 - 4 - 6
                // - 2 = 18.
                getResponsePacket.payload = new byte[checkLength(getResponsePacket.packetLen - 2 - 1 - 1 - getResponsePacket.nameLen - (getResponsePacket.hasNameInfo() ? 2 : 0))];
                if(getResponsePacket.payload.length > 0) {
                buf.get(getResponsePacket.payload); }
            }
        } catch(BufferUnderflowException underflowException) {
        }
        // Underflow, including a negative payload size rejected by checkLength, is swallowed, and
        // the fields read so far stay set.
        return buf.position();
    }

    public static final byte[] toBytes(GetResponsePacket getResponsePacket) {
        ByteBuffer buf = ByteBuffer.allocate(parseLen(getResponsePacket));
        byte[] TLVHeaderPacketBytes = TLVHeaderPacketPacketParser.toBytes(getResponsePacket);
        if(TLVHeaderPacketBytes != null)
            buf.put(TLVHeaderPacketBytes);
        buf.putShort(getResponsePacket.msgId);
        buf.put(getResponsePacket.ret);
        buf.put(getResponsePacket.flag);
        if(getResponsePacket.hasNameInfo())
            buf.putShort(getResponsePacket.nameLen);
        if(getResponsePacket.nameLen > 0) {
            if(getResponsePacket.name != null && getResponsePacket.name.length != 0)
                buf.put(getResponsePacket.name);
            else
                buf.put(new byte[getResponsePacket.nameLen]);
        }
        if(getResponsePacket.hasDataPointInfo()) {
            if(getResponsePacket.payload != null && getResponsePacket.payload.length != 0)
                buf.put(getResponsePacket.payload);
            else
                buf.put(new byte[getResponsePacket.packetLen - 2 - 1 - 1 - getResponsePacket.nameLen - (getResponsePacket.hasNameInfo() ? 2 : 0)]);
        }
        return buf.array();
    }

    public static final int parseLen(GetResponsePacket getResponsePacket) {
        int seek = 0;
        seek += 2;
        seek += 1;
        seek += 1;
        if(getResponsePacket.hasNameInfo())
            seek += 2;
        if(getResponsePacket.nameLen > 0)
            seek += getResponsePacket.nameLen;
        if(getResponsePacket.hasDataPointInfo())
            seek += getResponsePacket.packetLen - 2 - 1 - 1 - getResponsePacket.nameLen - (getResponsePacket.hasNameInfo() ? 2 : 0);
        return TLVHeaderPacketPacketParser.parseLen(getResponsePacket) + seek;
    }

    private static int checkLength(int len) {
        if(len < 0)
            throw new BufferUnderflowException();
        return len;
    }

}
