/*
 * Reads and writes a set-property response whose body after the header is a fixed 7 bytes in
 * big-endian order: a 4-byte timestamp, a 2-byte msgId and a 1-byte ret. parseLen adds 7 to the
 * header length and sizes the buffer that toBytes fills.
 */
package cn.aldevia.sdk.core.java.model.parse.local;

import cn.aldevia.sdk.core.java.model.local.SetResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

// 设置属性响应
public class SetResponsePacketPacketParser {

    public static final SetResponsePacket parse(byte[] bytes) {
        SetResponsePacket target = new SetResponsePacket();
        parse(bytes, target);

        return target;
    }

    /**
     * Returns the absolute index after ret. A short body stops at the first field that cannot be
     * read, leaving that field and later ones unassigned.
     */
    public static final int parse(byte[] bytes, SetResponsePacket target) {
        int headerLen = TLVHeaderPacketPacketParser.parse(bytes, target);
        ByteBuffer buffer = ByteBuffer.wrap(bytes, headerLen, bytes.length - headerLen);

        try {
            target.timestamp = buffer.getInt();
            target.msgId = buffer.getShort();
            target.ret = buffer.get();
        } catch (BufferUnderflowException e) {
        }

        return buffer.position();
    }

    public static final byte[] toBytes(SetResponsePacket source) {
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(source));
        byte[] headerLen = TLVHeaderPacketPacketParser.toBytes(source);
        if (headerLen != null) {
            buffer.put(headerLen);
        }

        buffer.putInt(source.timestamp);
        buffer.putShort(source.msgId);
        buffer.put(source.ret);

        return buffer.array();
    }

    public static final int parseLen(SetResponsePacket source) {
        int len = 0;
        len += 7; // timestamp(32), msgId(16), ret(8)
        len += TLVHeaderPacketPacketParser.parseLen(source);
        return len;
    }

}
