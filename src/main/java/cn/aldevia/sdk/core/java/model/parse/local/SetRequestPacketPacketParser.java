/*
 * Converts a set-property request between bytes and its packet object. The header parser reads the
 * header, then the big-endian body follows: timestamp, msgId and flag, a 2-byte name length
 * present only when the flag's high bit (0x80) is set, the name bytes, and a payload that fills
 * the rest. The payload has no length field of its own. Its size is packetLen minus every body
 * field before it, so parse, toBytes and parseLen all repeat that subtraction.
 */
package cn.aldevia.sdk.core.java.model.parse.local;

import cn.aldevia.sdk.core.java.model.local.SetRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

// 设置属性请求
public class SetRequestPacketPacketParser {

    public static final SetRequestPacket parse(byte[] bytes) {
        SetRequestPacket target = new SetRequestPacket();
        parse(bytes, target);

        return target;
    }

    public static final int parse(byte[] bytes, SetRequestPacket target) {
        int headerLen = TLVHeaderPacketPacketParser.parse(bytes, target);
        ByteBuffer buffer = ByteBuffer.wrap(bytes, headerLen, bytes.length - headerLen);

        try {
            target.timestamp = buffer.getInt();
            target.msgId = buffer.getShort();
            target.flag = buffer.get();
            // 根据flag解析nameLen，
            if ((target.flag & 0x80) != 0) {
                // When the high bit is clear, nameLen is not read here, so the name branch below
                // uses whatever nameLen the target already holds.
                target.nameLen = buffer.getShort();
            }
            // 如果nameLen > 0，
            if (target.nameLen > 0) {
                target.name = new byte[checkedLength(target.nameLen, buffer)];
                if (target.name.length > 0) {
                    buffer.get(target.name);
                }
            }
            // 后面都是payload
            target.payload = new byte[checkedLength(target.packetLen - 4 - 2 - 1 - target.nameLen - ((target.flag & 0x80) != 0 ? 2 : 0), buffer)];
            // The payload size just computed is packetLen - 7 - nameLen, minus 2 more when the
            // flag bit is set. For packetLen 20 and nameLen 5 with the bit set, that is 6 bytes. A
            // negative or too-large result throws underflow and leaves payload unassigned.
            if (target.payload.length > 0) {
                buffer.get(target.payload);
            }

        } catch (BufferUnderflowException e) {
        }

        return buffer.position();
    }

    private static int checkedLength(int len, ByteBuffer buffer) {
        if (len < 0 || len > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        return len;
    }

    public static final byte[] toBytes(SetRequestPacket source) {
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(source));
        byte[] headerLen = TLVHeaderPacketPacketParser.toBytes(source);
        if (headerLen != null) {
            buffer.put(headerLen);
        }

        buffer.putInt(source.timestamp);
        buffer.putShort(source.msgId);
        buffer.put(source.flag);
        // 根据flag解析nameLen，
        if ((source.flag & 0x80) != 0) {
            buffer.putShort(source.nameLen);
        }

        // 如果nameLen > 0，
        if (source.nameLen > 0) {
            if (source.name != null && source.name.length != 0) {
                buffer.put(source.name);
            } else {
                buffer.put(new byte[source.nameLen]);
            }
        }

        // 后面都是payload
        if (source.payload != null && source.payload.length != 0) {
            buffer.put(source.payload);
        } else {
            buffer.put(new byte[source.packetLen - 4 - 2 - 1 - source.nameLen - ((source.flag & 0x80) != 0 ? 2 : 0)]);
        }


        return buffer.array();
    }

    public static final int parseLen(SetRequestPacket source) {
        int len = 0;
        len += 7; // timestamp(32), msgId(16), flag(8)
        // 根据flag解析nameLen，
        len += (source.flag & 0x80) != 0 ? 2 : 0;
        // 如果nameLen > 0，
        len += source.nameLen > 0 ? source.nameLen : 0;
        // 后面都是payload
        len += source.packetLen - 4 - 2 - 1 - source.nameLen - ((source.flag & 0x80) != 0 ? 2 : 0);
        // For a nameLen of zero or more the body terms cancel to packetLen, as in 7 + 2 + 5 + 6 =
        // 20 for the example with the flag bit set.
        len += TLVHeaderPacketPacketParser.parseLen(source);
        return len;
    }

}
