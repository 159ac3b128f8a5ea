/*
 * Converts a request setting data points for a category between bytes and its model object. After
 * the header come a 4-byte timestamp, a 2-byte message id, a 4-byte category id, a one-byte frame
 * count and PidDataPointFrame records handled by PidDataPointFramePacketParser. The count bounds
 * the record loops in parse, toBytes and parseLen, each also stopping when bytes or list entries
 * run out.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.CategorySetDataPointRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.PidDataPointFrame;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class CategorySetDataPointRequestPacketPacketParser {


    public static final CategorySetDataPointRequestPacket parse(byte[] src) throws Exception {
        CategorySetDataPointRequestPacket result = new CategorySetDataPointRequestPacket();
        parse(src, result);
        return result;
    }

    public static int parse(byte[] src, CategorySetDataPointRequestPacket result) throws Exception {
        int offset = 0;
        offset += TLVHeaderPacketPacketParser.parse(src, result);
        int length = src.length - offset;
        ByteBuffer buffer = ByteBuffer.wrap(src, offset, length);
            result.timestamp = buffer.getInt();
            result.msgId = buffer.getShort();
            result.categoryId = buffer.getInt();
            // A signed byte: values from 0x80 up read as negative, and the loops below then run
            // zero times.
            result.pidDataPointFrameSize = buffer.get();
            result.pidDataPointFrames = new ArrayList<>();
            for(int i = 0; i < result.pidDataPointFrameSize && buffer.hasRemaining(); i++) {
                // Each frame is parsed from a copy of all remaining bytes, then the buffer
                // advances by that frame's parseLen; reading stops after pidDataPointFrameSize
                // frames or at the end of src, whichever comes first, leaving trailing bytes
                // unread.
                byte[] dst = new byte[buffer.remaining()];
                ByteBuffer sliceBuffer = buffer.slice();
                sliceBuffer.get(dst);
                PidDataPointFrame pidDataPointFramesListItem = PidDataPointFramePacketParser.parse(dst);
                result.pidDataPointFrames.add(pidDataPointFramesListItem);
                ((Buffer) buffer).position(buffer.position() + PidDataPointFramePacketParser.parseLen(pidDataPointFramesListItem));
            }
        return buffer.position();
    }

    public static byte[] toBytes(CategorySetDataPointRequestPacket t) throws Exception {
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
        buffer.put(t.pidDataPointFrameSize);
        // Writes up to the count; the capacity comes from parseLen, which counts at most that many
        // frames.
        for(int i = 0; i < t.pidDataPointFrameSize && buffer.hasRemaining(); i++) {
            buffer.put(PidDataPointFramePacketParser.toBytes(t.pidDataPointFrames.get(i)));
        }

        return buffer.array();
    }


    public static int parseLen(CategorySetDataPointRequestPacket t) {
        if (t == null) {
            return 0;
        }
        int len = 0;
        len += 4;
        len += 2;
        len += 4;
        len += 1;
        // Counts frames up to the smaller of the count and the list size: a count of 3 with 2
        // frames in the list sums 2 frames.
        for(int i = 0; i < t.pidDataPointFrameSize && i < t.pidDataPointFrames.size(); i++) {
            len += PidDataPointFramePacketParser.parseLen(t.pidDataPointFrames.get(i));
        }
        len += TLVHeaderPacketPacketParser.parseLen(t);
        return len;
    }

}
