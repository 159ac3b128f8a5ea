/*
 * Encodes and decodes a pass-through reply made of a 4-byte timestamp, a 2-byte msgId and a 1-byte
 * ret, with no TLV header. parse starts at index 0 of data, and toBytes writes only these 7 bytes,
 * the size parseLen reports.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.PassThroughG2SResponsePacket;

import java.nio.ByteBuffer;

public class PassThroughG2SResponsePacketPacketParser {
    public static final PassThroughG2SResponsePacket parse(byte[] data) throws Exception {
        PassThroughG2SResponsePacket result = new PassThroughG2SResponsePacket();
        parse(data,result);
        return result;
    }

    /**
     * Because offset stays 0, the returned position is the body length: 7 for any input holding at
     * least that many bytes. Shorter input throws BufferUnderflowException.
     */
    public static int parse(byte[] data,PassThroughG2SResponsePacket result) throws Exception {
        int offset = 0;

        ByteBuffer buffer = ByteBuffer.wrap(data, offset, data.length - offset);
        result.timestamp = buffer.getInt();
        result.msgId = buffer.getShort();
        result.ret = buffer.get();
        return buffer.position();
    }

    public static byte[] toBytes(PassThroughG2SResponsePacket data) throws Exception {
        if (data == null) {
            return null;
        }
        ByteBuffer headerBuffer = ByteBuffer.allocate(parseLen(data));

        headerBuffer.putInt(data.timestamp);

        headerBuffer.putShort((short) data.msgId);

        headerBuffer.put((byte) data.ret);

        return headerBuffer.array();
    }

    public static int parseLen(PassThroughG2SResponsePacket data) {
        int headerLen = 0;

        if (data==null) {
            return 0;
        }

        headerLen += 4;

        headerLen += 2;

        headerLen += 1;

        return headerLen;
    }
}
