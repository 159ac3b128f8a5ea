/*
 * Converts a device-info request between bytes and object form; the body after the TLV header is a
 * single 2-byte msgId. parse lets TLVHeaderPacketPacketParser fill the header, then reads the body
 * from the offset it returns. toBytes writes header then body into a buffer sized by parseLen, so
 * all three methods must list the same fields.
 */
package cn.aldevia.sdk.core.java.model.parse.local;

import cn.aldevia.sdk.core.java.model.local.DeviceInfoRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class DeviceInfoRequestPacketPacketParser {
    
    public static final DeviceInfoRequestPacket parse(byte[] bytes) {
        DeviceInfoRequestPacket packet = new DeviceInfoRequestPacket();
        parse(bytes, packet);
        return packet;
    }
    
    public static final int parse(byte[] bytes, DeviceInfoRequestPacket packet) {
        int parsedLength = 0;
        int start = TLVHeaderPacketPacketParser.parse(bytes, packet);
        int length = bytes.length - start;
        // ByteBuffer.wrap sets the position to start, so the value returned below counts header
        // and body bytes together; reads are big-endian as ByteBuffer defaults.
        ByteBuffer buffer = ByteBuffer.wrap(bytes, start, length);
        try {
            packet.msgId = buffer.getShort();
        } catch (BufferUnderflowException e) {
        }
        parsedLength = buffer.position();
        return parsedLength;
    }
    
    public static final byte[] toBytes(DeviceInfoRequestPacket packet) {
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(packet));
        byte[] bytes = TLVHeaderPacketPacketParser.toBytes(packet);
        if (bytes != null) {
            buffer.put(bytes);
        }
        buffer.putShort(packet.msgId);
        return buffer.array();
    }
    
    public static final int parseLen(DeviceInfoRequestPacket packet) {
        int len = 0;
        len += TLVHeaderPacketPacketParser.parseLen(packet);
        len += 2;
        return len;
    }
}
