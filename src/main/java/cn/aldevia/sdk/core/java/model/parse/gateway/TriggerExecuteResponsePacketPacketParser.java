/*
 * Decodes and encodes the reply to a trigger execute request: a TLV header followed by a 4-byte
 * timestamp, a 2-byte msgId and a 1-byte ret, with the multi-byte fields big-endian. parse returns
 * the absolute offset after ret. toBytes writes the header and the fields in the same order into
 * exactly parseLen bytes, which is the header length plus 7.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.TriggerExecuteResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

/**
 * 触发联动执行出发操作命令请求应答解析
 */
public class TriggerExecuteResponsePacketPacketParser {
    public static final TriggerExecuteResponsePacket parse(byte[] buffer) throws Exception {
        TriggerExecuteResponsePacket packet = new TriggerExecuteResponsePacket();
        parse(buffer, packet);
        return packet;
    }

    public static int parse(byte[] buffer, TriggerExecuteResponsePacket packet) throws Exception {
        int index = 0;
        index += TLVHeaderPacketPacketParser.parse(buffer, packet);
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, index, buffer.length - index);
        // The field order must match toBytes. A body shorter than 7 bytes makes one of these reads
        // throw BufferUnderflowException, leaving the earlier fields set.
        packet.timestamp = byteBuffer.getInt();
        packet.msgId = byteBuffer.getShort();
        packet.ret = byteBuffer.get();
        return byteBuffer.position();
    }

    public static byte[] toBytes(TriggerExecuteResponsePacket packet) throws Exception {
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
        byteBuffer.put(packet.ret);
        return byteBuffer.array();
    }

    public static int parseLen(TriggerExecuteResponsePacket packet) {
        if (packet == null) {
            return 0;
        }
        int tmpLen = 0;
        tmpLen += TLVHeaderPacketPacketParser.parseLen(packet);
        // 4 for timestamp, 2 for msgId and 1 for ret; for example, an 8-byte header gives 15 bytes
        // in all.
        tmpLen += 4 + 2 + 1;
        return tmpLen;
    }
}
