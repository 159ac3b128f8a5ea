/*
 * Decodes and encodes a request to execute a trigger: a TLV header followed by a 4-byte timestamp,
 * a 2-byte msgId and a 4-byte triggerId, all big-endian. parse returns the absolute offset after
 * triggerId. toBytes writes the header and the three fields in that order. parseLen is the header
 * length plus 10, which is exactly the buffer size toBytes allocates.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.TriggerExecuteRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

/**
 * 触发联动执行出发操作命令请求解析
 */
public class TriggerExecuteRequestPacketPacketParser {
    public static final TriggerExecuteRequestPacket parse(byte[] buffer) throws Exception {
        TriggerExecuteRequestPacket packet = new TriggerExecuteRequestPacket();
        parse(buffer, packet);
        return packet;
    }

    public static int parse(byte[] buffer, TriggerExecuteRequestPacket packet) throws Exception {
        int index = 0;
        index += TLVHeaderPacketPacketParser.parse(buffer, packet);
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, index, buffer.length - index);
        // The field order must match toBytes. A body shorter than 10 bytes makes one of these
        // reads throw BufferUnderflowException, leaving the earlier fields set.
        packet.timestamp = byteBuffer.getInt();
        packet.msgId = byteBuffer.getShort();
        packet.triggerId = byteBuffer.getInt();
        return byteBuffer.position();
    }

    public static byte[] toBytes(TriggerExecuteRequestPacket packet) throws Exception {
        if (packet == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(parseLen(packet));
        byte[] tmpBytes;
        tmpBytes = TLVHeaderPacketPacketParser.toBytes(packet);
        if (tmpBytes != null) {
            byteBuffer.put(tmpBytes);
        }
        byteBuffer.putInt(packet.timestamp);
        byteBuffer.putShort(packet.msgId);
        byteBuffer.putInt(packet.triggerId);
        return byteBuffer.array();
    }

    public static int parseLen(TriggerExecuteRequestPacket packet) {
        if (packet == null) {
            return 0;
        }
        int tmpLen = 0;
        tmpLen += TLVHeaderPacketPacketParser.parseLen(packet);
        // 4 for timestamp, 2 for msgId and 4 for triggerId; for example, an 8-byte header gives 18
        // bytes in all.
        tmpLen += 4 + 2 + 4;
        return tmpLen;
    }
}
