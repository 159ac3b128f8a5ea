/*
 * Converts a device-info request that also carries a version: after the TLV header come a 2-byte
 * msgId and a 1-byte protocolVersion, big-endian. parse reads them from the header offset returned
 * by TLVHeaderPacketPacketParser, and toBytes writes header then body into a buffer of exactly
 * parseLen bytes.
 */
package cn.aldevia.sdk.core.java.model.parse.local;

import cn.aldevia.sdk.core.java.model.local.DeviceInfoWithVersionRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class DeviceInfoWithVersionRequestPacketPacketParser {
    
    public static final DeviceInfoWithVersionRequestPacket parse(byte[] bytes) {
        DeviceInfoWithVersionRequestPacket packet = new DeviceInfoWithVersionRequestPacket();
        parse(bytes, packet);
        return packet;
    }
    
    public static final int parse(byte[] bytes, DeviceInfoWithVersionRequestPacket packet) {
        int parsedLength = 0;
        int start = TLVHeaderPacketPacketParser.parse(bytes, packet);
        int length = bytes.length - start;
        ByteBuffer buffer = ByteBuffer.wrap(bytes, start, length);
        try {
            packet.msgId = buffer.getShort();
            packet.protocolVersion = buffer.get();
        } catch (BufferUnderflowException e) {
        }
        // Position is an absolute index into bytes, so this is start + 3 when both fields are
        // present, or less if the input was truncated and the underflow swallowed.
        parsedLength = buffer.position();
        return parsedLength;
    }
    
    public static final byte[] toBytes(DeviceInfoWithVersionRequestPacket packet) {
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(packet));
        byte[] bytes = TLVHeaderPacketPacketParser.toBytes(packet);
        if (bytes != null) {
            buffer.put(bytes);
        }
        buffer.putShort(packet.msgId);
        buffer.put(packet.protocolVersion);
        return buffer.array();
    }
    
    /**
     * Header length plus 3 body bytes: msgId 2, protocolVersion 1.
     */
    public static final int parseLen(DeviceInfoWithVersionRequestPacket packet) {
        int len = 0;
        len += TLVHeaderPacketPacketParser.parseLen(packet);
        len += 2;
        len += 1;
        return len;
    }
}
