/*
 * Encodes and decodes a pass-through reply: a TLV header from TLVHeaderPacketPacketParser followed
 * by a 4-byte timestamp, a 2-byte msgId and a 1-byte ret. parse returns the absolute offset after
 * ret, which is the header length plus 7. toBytes fills a buffer sized by parseLen, which is also
 * 7 plus the header's length.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.PassThroughS2GResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

public class PassThroughS2GResponsePacketPacketParser {
    public static final PassThroughS2GResponsePacket parse(byte[] data) throws Exception {
        PassThroughS2GResponsePacket result = new PassThroughS2GResponsePacket();
        parse(data,result);
        return result;
    }

    public static int parse(byte[] data,PassThroughS2GResponsePacket result) throws Exception {
        int offset = 0;
        // Wrapping from the header's end keeps position() counting from the start of data rather
        // than from the body.
        offset = TLVHeaderPacketPacketParser.parse(data, result);

        ByteBuffer buffer = ByteBuffer.wrap(data, offset, data.length - offset);
        result.timestamp = buffer.getInt();
        result.msgId = buffer.getShort();
        result.ret = buffer.get();
        return buffer.position();
    }

    public static byte[] toBytes(PassThroughS2GResponsePacket data) throws Exception {
        if (data == null) {
            return null;
        }
        ByteBuffer headerBuffer = ByteBuffer.allocate(parseLen(data));

        byte[] TLVHeaderPacketBuffers = TLVHeaderPacketPacketParser.toBytes(data);
        if (TLVHeaderPacketBuffers != null) {
            headerBuffer.put(TLVHeaderPacketBuffers);
        }

        headerBuffer.putInt(data.timestamp);

        headerBuffer.putShort((short) data.msgId);

        // The byte cast keeps the low 8 bits of ret, so values above 127 come back negative from
        // parse.
        headerBuffer.put((byte) data.ret);

        return headerBuffer.array();
    }

    public static int parseLen(PassThroughS2GResponsePacket data) {
        int headerLen = 0;

        if (data==null) {
            return 0;
        }

        headerLen += 4;

        headerLen += 2;

        headerLen += 1;

        headerLen += TLVHeaderPacketPacketParser.parseLen(data);

        return headerLen;
    }
}
