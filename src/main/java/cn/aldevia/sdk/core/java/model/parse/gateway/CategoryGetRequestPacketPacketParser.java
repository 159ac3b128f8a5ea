/*
 * Converts a category-get request between bytes and its model object. After the header, handled by
 * TLVHeaderPacketPacketParser, come a 4-byte timestamp, a 2-byte message id, a one-byte count and
 * 4 bytes per category id, all big-endian as ByteBuffer defaults. parse reads that order and
 * toBytes writes it into a buffer sized by parseLen, so parseLen must match what toBytes writes.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.CategoryGetRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class CategoryGetRequestPacketPacketParser {


    public static final CategoryGetRequestPacket parse(byte[] src) throws Exception {
        CategoryGetRequestPacket result = new CategoryGetRequestPacket();
        parse(src, result);
        return result;
    }

    public static int parse(byte[] src, CategoryGetRequestPacket result) throws Exception {
        int offset = 0;
        // The header parser's return value is taken as the offset in src where the body starts.
        offset += TLVHeaderPacketPacketParser.parse(src, result);
        int length = src.length - offset;
        ByteBuffer buffer = ByteBuffer.wrap(src, offset, length);
            result.timestamp = buffer.getInt();
            result.msgId = buffer.getShort();
            // The count is a signed byte, so values from 0x80 up read as negative and checkLength
            // rejects the negative length; a count of 3 needs 12 more bytes.
            result.categoryIdArrayLen = buffer.get();
            checkLength(buffer, result.categoryIdArrayLen * 4);
            byte[] categoryIdArrayArray = new byte[result.categoryIdArrayLen * 4];
            if(categoryIdArrayArray.length > 0) {
                buffer.get(categoryIdArrayArray);
                // Left unset when the count is zero, so a fresh packet keeps its initial array.
                result.categoryArray = categoryIdArrayArray;
            }

        // wrap keeps the header offset as the starting position, so this is the index in src just
        // past the ids, header included.
        return buffer.position();
    }

    public static byte[] toBytes(CategoryGetRequestPacket t) throws Exception {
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
        buffer.put(t.categoryIdArrayLen);

        if (t.categoryArray != null && t.categoryArray.length != 0) {
            buffer.put(t.categoryArray);
        } else {
            // With no id bytes, count × 4 zero bytes are written so the output length still
            // matches parseLen.
            buffer.put(new byte[t.categoryIdArrayLen * 4]);
        }

        return buffer.array();
    }

    public static int parseLen(CategoryGetRequestPacket t) {
        if (t == null) {
            return 0;
        }
        int len = 0;
        len += 4;
        len += 2;
        len += 1;
        len += t.categoryIdArrayLen * 4;
        len += TLVHeaderPacketPacketParser.parseLen(t);
        return len;
    }

    private static void checkLength(ByteBuffer buffer, int len) {
        if (len < 0 || len > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
    }

}
