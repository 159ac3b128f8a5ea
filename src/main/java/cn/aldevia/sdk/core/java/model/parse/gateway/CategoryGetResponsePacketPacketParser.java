/*
 * Converts a category-get response between bytes and its model object. After the header come a
 * 4-byte timestamp, a 2-byte message id and a result byte; only when isSuccess() holds are a
 * 2-byte category count and a run of CategoryInfo records present. parse, toBytes and parseLen
 * each test isSuccess() at the same points, so the optional fields appear or vanish together in
 * all three.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.CategoryGetResponsePacket;
import cn.aldevia.sdk.core.java.model.gateway.CategoryInfo;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class CategoryGetResponsePacketPacketParser {

    public static final CategoryGetResponsePacket parse(byte[] src) throws Exception {
        CategoryGetResponsePacket result = new CategoryGetResponsePacket();
        parse(src, result);
        return result;
    }

    public static int parse(byte[] src, CategoryGetResponsePacket result) throws Exception {
        int offset = 0;
        offset += TLVHeaderPacketPacketParser.parse(src, result);
        int length = src.length - offset;
        ByteBuffer buffer = ByteBuffer.wrap(src, offset, length);
            result.timestamp = buffer.getInt();
            result.msgId = buffer.getShort();
            result.ret = buffer.get();
            // Tested after ret is set, so the choice rests on the result byte just read.
            if(result.isSuccess()) {
                result.categoryCount = buffer.getShort();
            }
            if(result.isSuccess()) {
            result.categories = new ArrayList<>();
            // categories are read until the buffer is exhausted
            for(int i = 0; i < Integer.MAX_VALUE && buffer.hasRemaining(); i++) {
                // Each record is parsed from a copy of every remaining byte, then the buffer skips
                // exactly CategoryInfoPacketParser.parseLen of it; the count read above does not
                // bound the loop.
                byte[] dst = new byte[buffer.remaining()];
                ByteBuffer sliceBuffer = buffer.slice();
                sliceBuffer.get(dst);
                CategoryInfo categoriesListItem = CategoryInfoPacketParser.parse(dst);
                result.categories.add(categoriesListItem);
                ((Buffer) buffer).position(buffer.position() + CategoryInfoPacketParser.parseLen(categoriesListItem));
            }
            }
        return buffer.position();
    }

    public static byte[] toBytes(CategoryGetResponsePacket t) throws Exception {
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
        if(t.isSuccess()) {
        buffer.putShort(t.categoryCount);
        }
        if(t.isSuccess()) {
        // Writes records until the buffer is full, not by list size; capacity came from parseLen
        // summing every list entry, so writing ends after the last one.
        for(int i = 0; i < Integer.MAX_VALUE && buffer.hasRemaining(); i++) {
            buffer.put(CategoryInfoPacketParser.toBytes(t.categories.get(i)));
        }
        }

        return buffer.array();
    }


    public static int parseLen(CategoryGetResponsePacket t) {
        if (t == null) {
            return 0;
        }
        int len = 0;
        len += 4;
        len += 2;
        len += 1;
        if(t.isSuccess()) {
        len += 2;
        }
        if(t.isSuccess()) {
        // Sums every list entry, so categories must be non-null whenever isSuccess() holds.
        for(int i = 0; i < Integer.MAX_VALUE && i < t.categories.size(); i++) {
            len += CategoryInfoPacketParser.parseLen(t.categories.get(i));
        }
    }
        len += TLVHeaderPacketPacketParser.parseLen(t);
        return len;
    }

}
