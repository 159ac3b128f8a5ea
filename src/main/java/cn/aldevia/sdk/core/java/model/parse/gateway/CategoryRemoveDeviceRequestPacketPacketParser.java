/*
 * Converts a request removing devices from a category between bytes and its model object. After
 * the header come a 4-byte timestamp, a 2-byte message id, a 4-byte category id, a one-byte device
 * count and CategoryDeviceInfo records handled by CategoryDeviceInfoPacketParser. The count is
 * stored and written back, but the records are bounded by the remaining bytes when parsing and by
 * the list when sizing and writing.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.CategoryDeviceInfo;
import cn.aldevia.sdk.core.java.model.gateway.CategoryRemoveDeviceRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class CategoryRemoveDeviceRequestPacketPacketParser {


    public static final CategoryRemoveDeviceRequestPacket parse(byte[] src) throws Exception {
        CategoryRemoveDeviceRequestPacket result = new CategoryRemoveDeviceRequestPacket();
        parse(src, result);
        return result;
    }

    public static int parse(byte[] src, CategoryRemoveDeviceRequestPacket result) throws Exception {
        int offset = 0;
        offset += TLVHeaderPacketPacketParser.parse(src, result);
        int length = src.length - offset;
        ByteBuffer buffer = ByteBuffer.wrap(src, offset, length);
            result.timestamp = buffer.getInt();
            result.msgId = buffer.getShort();
            result.categoryId = buffer.getInt();
            result.deviceInfoCount = buffer.get();
            result.deviceInfo = new ArrayList<>();
            // device infos are read until the buffer is exhausted
            for(int i = 0; i < Integer.MAX_VALUE && buffer.hasRemaining(); i++) {
                // A slice starts at the current position, so dst holds every remaining byte and
                // the item is parsed from its start; the buffer then moves ahead by the item's
                // parseLen, which must equal the bytes its parse consumed.
                byte[] dst = new byte[buffer.remaining()];
                ByteBuffer sliceBuffer = buffer.slice();
                sliceBuffer.get(dst);
                CategoryDeviceInfo deviceInfoListItem = CategoryDeviceInfoPacketParser.parse(dst);
                result.deviceInfo.add(deviceInfoListItem);
                ((Buffer) buffer).position(buffer.position() + CategoryDeviceInfoPacketParser.parseLen(deviceInfoListItem));
            }
        // An absolute index into src, header included, because wrap keeps the header offset as the
        // starting position.
        return buffer.position();
    }

    public static byte[] toBytes(CategoryRemoveDeviceRequestPacket t) throws Exception {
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
        buffer.putInt(t.categoryId);
        buffer.put(t.deviceInfoCount);
        // The loop stops when the buffer is full; capacity equals parseLen, which sums every list
        // entry, so each entry is written once.
        for(int i = 0; i < Integer.MAX_VALUE && buffer.hasRemaining(); i++) {
            buffer.put(CategoryDeviceInfoPacketParser.toBytes(t.deviceInfo.get(i)));
        }

        return buffer.array();
    }


    public static int parseLen(CategoryRemoveDeviceRequestPacket t) {
        if (t == null) {
            return 0;
        }
        int len = 0;
        len += 4;
        len += 2;
        len += 4;
        len += 1;
        // The fixed part is 4+2+4+1 = 11 bytes before the records and the header.
        for(int i = 0; i < Integer.MAX_VALUE && i < t.deviceInfo.size(); i++) {
            len += CategoryDeviceInfoPacketParser.parseLen(t.deviceInfo.get(i));
        }
        len += TLVHeaderPacketPacketParser.parseLen(t);
        return len;
    }

}
