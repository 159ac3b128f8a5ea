/*
 * Converts a set-attribute response between bytes and a SetAttributeResponsePacket. The layout is
 * the TLV header followed by a 4-byte timestamp, a 2-byte msgId and a 1-byte ret, in big-endian
 * order. Unlike the other response parsers, it reads nothing more whatever ret holds.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.SetAttributeResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

public class SetAttributeResponsePacketPacketParser {

    public static final SetAttributeResponsePacket parse(byte[] arrayOfByte) throws Exception {
        SetAttributeResponsePacket setAttributeResponsePacket = new SetAttributeResponsePacket();
        parse(arrayOfByte, setAttributeResponsePacket);
        return setAttributeResponsePacket;
    }


    /**
     * Returns the absolute index in arrayOfByte just past ret, which is the header length plus 7.
     */
    public static int parse(byte[] arrayOfByte, SetAttributeResponsePacket setAttributeResponsePacket) throws Exception {
        int i = TLVHeaderPacketPacketParser.parse(arrayOfByte, setAttributeResponsePacket);
        ByteBuffer byteBuffer = ByteBuffer.wrap(arrayOfByte, i, arrayOfByte.length - i);

        setAttributeResponsePacket.timestamp = byteBuffer.getInt();
        setAttributeResponsePacket.msgId = byteBuffer.getShort();
        setAttributeResponsePacket.ret = byteBuffer.get();

        return byteBuffer.position();

    }

    public static byte[] toBytes(SetAttributeResponsePacket setAttributeResponsePacket) throws Exception {
        if (setAttributeResponsePacket == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(SetAttributeResponsePacketPacketParser.parseLen(setAttributeResponsePacket));

        // header
        byte[] header = TLVHeaderPacketPacketParser.toBytes(setAttributeResponsePacket);
        if (header != null) {
            byteBuffer.put(header);
        }

        byteBuffer.putInt(setAttributeResponsePacket.timestamp);
        byteBuffer.putShort(setAttributeResponsePacket.msgId);
        byteBuffer.put(setAttributeResponsePacket.ret);

        return byteBuffer.array();

    }

    /**
     * The body is always 7 bytes (timestamp 4, msgId 2, ret 1), so a 3-byte header gives a total
     * of 10.
     */
    public static int parseLen(SetAttributeResponsePacket setAttributeResponsePacket) {
        if (setAttributeResponsePacket == null) {
            return 0;
        }
        int totalLen = 0;

        totalLen += (4 + 2 + 1);
        totalLen += TLVHeaderPacketPacketParser.parseLen(setAttributeResponsePacket);
        return totalLen;
    }

}
