/*
 * Encodes and decodes a linkage action: the common trigger action part handled by
 * TriggerActionPacketParser, followed by a 1-byte count and that many 4-byte big-endian integer
 * ids. The base parse returns the offset where the id count begins. toBytes places the base bytes
 * first in a buffer sized by parseLen.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.TriggerLinkageAction;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 类说明 联动动作
 */
public class TriggerLinkageActionPacketParser {

    public static final TriggerLinkageAction parse(byte[] data) throws Exception {
        TriggerLinkageAction frame = new TriggerLinkageAction();
        parse(data, frame);
        return frame;
    }

    public static int parse(byte[] data, TriggerLinkageAction frame) throws Exception {
        int basePos = TriggerActionPacketParser.parse(data, frame);
        ByteBuffer buffer = ByteBuffer.wrap(data, basePos, data.length - basePos);
        frame.idArraySize = buffer.get();
        frame.idArray = new ArrayList<Integer>();
        int i = 0;
        // Stops at idArraySize ids or when the buffer is empty; getInt still throws
        // BufferUnderflowException if 1 to 3 bytes are left.
        while (i < frame.idArraySize && buffer.hasRemaining()) {
            frame.idArray.add(buffer.getInt());
            i++;
        }
        return buffer.position();
    }

    public static byte[] toBytes(TriggerLinkageAction frame) throws Exception {
        if (frame == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(frame));
        byte[] tmp = TriggerActionPacketParser.toBytes(frame);
        if (tmp != null) {
            buffer.put(tmp);
        }
        buffer.put(frame.idArraySize);
        int i = 0;
        while (i < frame.idArraySize && buffer.hasRemaining()) {
            buffer.putInt(frame.idArray.get(i));
            i++;
        }
        return buffer.array();
    }

    public static int parseLen(TriggerLinkageAction frame) {
        if (frame == null) {
            return 0;
        }
        int len = 0;
        // idArraySize
        len += 1;
        // idArray
        len += frame.idArraySize * 4;

        len += TriggerActionPacketParser.parseLen(frame);
        return len;
    }

}
