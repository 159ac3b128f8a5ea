/*
 * Converts a category-remove request between bytes and its model object: a header followed by a
 * fixed 10-byte body of a 4-byte timestamp, a 2-byte message id and a 4-byte category id, so
 * parseLen returns the header length plus 10.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.CategoryRemoveRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

public class CategoryRemoveRequestPacketPacketParser {


    public static final CategoryRemoveRequestPacket parse(byte[] src) throws Exception {
        CategoryRemoveRequestPacket result = new CategoryRemoveRequestPacket();
        parse(src, result);
        return result;
    }

    public static int parse(byte[] src, CategoryRemoveRequestPacket result) throws Exception {
        int offset = 0;
        // The count returned by the header parser becomes the start of the body in src.
        offset += TLVHeaderPacketPacketParser.parse(src, result);
        int length = src.length - offset;
        ByteBuffer buffer = ByteBuffer.wrap(src, offset, length);
            result.timestamp = buffer.getInt();
            result.msgId = buffer.getShort();
            result.categoryId = buffer.getInt();
        // A body shorter than 10 bytes makes one of the getters throw BufferUnderflowException.
        return buffer.position();
    }

    public static byte[] toBytes(CategoryRemoveRequestPacket t) throws Exception {
        if (t == null) {
            return null;
        }
        // The array only fixes the capacity, parseLen bytes; the result is the buffer's backing
        // array of that length.
        byte[] data = new byte[parseLen(t)];
        ByteBuffer buffer = ByteBuffer.allocate(data.length);
        byte[] depBytes = TLVHeaderPacketPacketParser.toBytes(t);
        if (depBytes != null) {
            buffer.put(depBytes);
        }
        buffer.putInt(t.timestamp);
        buffer.putShort(t.msgId);
        buffer.putInt(t.categoryId);

        return buffer.array();
    }


    public static int parseLen(CategoryRemoveRequestPacket t) {
        if (t == null) {
            return 0;
        }
        int len = 0;
        len += 4;
        len += 2;
        len += 4;
        len += TLVHeaderPacketPacketParser.parseLen(t);
        return len;
    }

}
