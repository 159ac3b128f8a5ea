/*
 * Converts a data-point-set response between bytes and its model object: a header, then a 4-byte
 * timestamp, a 2-byte message id and a one-byte result, 7 body bytes in all, read by parse,
 * written by toBytes and counted by parseLen in that order.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.CategorySetDataPointResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

public class CategorySetDataPointResponsePacketPacketParser {


    public static final CategorySetDataPointResponsePacket parse(byte[] src) throws Exception {
        CategorySetDataPointResponsePacket result = new CategorySetDataPointResponsePacket();
        parse(src, result);
        return result;
    }

    public static int parse(byte[] src, CategorySetDataPointResponsePacket result) throws Exception {
        int offset = 0;
        // The header parser's return is the body's start offset, so the body fields are read from
        // just past the header.
        offset += TLVHeaderPacketPacketParser.parse(src, result);
        int length = src.length - offset;
        ByteBuffer buffer = ByteBuffer.wrap(src, offset, length);
            result.timestamp = buffer.getInt();
            result.msgId = buffer.getShort();
            result.ret = buffer.get();
        // Returns the index in src just past the result byte, header included; any later bytes are
        // ignored.
        return buffer.position();
    }

    public static byte[] toBytes(CategorySetDataPointResponsePacket t) throws Exception {
        if (t == null) {
            return null;
        }
        byte[] data = new byte[parseLen(t)];
        ByteBuffer buffer = ByteBuffer.allocate(data.length);
        byte[] depBytes = TLVHeaderPacketPacketParser.toBytes(t);
        if (depBytes != null) {
            buffer.put(depBytes);
        }
        buffer.putInt(t.timestamp);
        buffer.putShort(t.msgId);
        buffer.put(t.ret);

        return buffer.array();
    }


    public static int parseLen(CategorySetDataPointResponsePacket t) {
        if (t == null) {
            return 0;
        }
        int len = 0;
        len += 4;
        len += 2;
        len += 1;
        len += TLVHeaderPacketPacketParser.parseLen(t);
        return len;
    }

}
