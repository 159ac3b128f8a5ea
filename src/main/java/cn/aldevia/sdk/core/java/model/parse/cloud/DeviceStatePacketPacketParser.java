/*
 * Converts a device state packet between bytes and a DeviceStatePacket:
 * TLVHeaderPacketPacketParser handles the header, and this class handles the body after it. The
 * body is a 2-byte state type, a 2-byte payload length and that many payload bytes, all
 * big-endian. toBytes allocates exactly parseLen bytes, so all three methods must keep the same
 * field order and sizes.
 */
package cn.aldevia.sdk.core.java.model.parse.cloud;

import cn.aldevia.sdk.core.java.model.cloud.DeviceStatePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * 设备状态报文解析
 */
public class DeviceStatePacketPacketParser {

    public static final DeviceStatePacket parse(byte[] bytes) {
        DeviceStatePacket deviceStatePacket = new DeviceStatePacket();
        parse(bytes, deviceStatePacket);
        return deviceStatePacket;
    }

    public static final int parse(byte[] bytes, DeviceStatePacket deviceStatePacket) {
        int TLVHeaderPacketPacketLength = TLVHeaderPacketPacketParser.parse(bytes, deviceStatePacket);
        // The wrapped view starts after the header but keeps absolute positions, so the returned
        // position counts header and body bytes together.
        ByteBuffer buf = ByteBuffer.wrap(bytes, TLVHeaderPacketPacketLength, bytes.length - TLVHeaderPacketPacketLength);
        try {
            deviceStatePacket.stateType = buf.getShort();
            deviceStatePacket.payloadLen = buf.getShort();
            // A length read as a negative short makes checkLength throw, which ends parsing with
            // payload left unassigned.
            deviceStatePacket.payload = new byte[checkLength(deviceStatePacket.payloadLen)];
            if(deviceStatePacket.payload.length > 0) {
            buf.get(deviceStatePacket.payload); }
        } catch(BufferUnderflowException underflowException) {
        }
        return buf.position();
    }

    public static final byte[] toBytes(DeviceStatePacket deviceStatePacket) {
        ByteBuffer buf = ByteBuffer.allocate(parseLen(deviceStatePacket));
        byte[] TLVHeaderPacketBytes = TLVHeaderPacketPacketParser.toBytes(deviceStatePacket);
        if(TLVHeaderPacketBytes != null)
            buf.put(TLVHeaderPacketBytes);
        buf.putShort(deviceStatePacket.stateType);
        buf.putShort(deviceStatePacket.payloadLen);
        if(deviceStatePacket.payload != null && deviceStatePacket.payload.length != 0)
            buf.put(deviceStatePacket.payload);
        else
            buf.put(new byte[deviceStatePacket.payloadLen]);
        return buf.array();
    }

    public static final int parseLen(DeviceStatePacket deviceStatePacket) {
        int seek = 0;
        seek += 2;
        seek += 2;
        seek += deviceStatePacket.payloadLen;
        return TLVHeaderPacketPacketParser.parseLen(deviceStatePacket) + seek;
    }

    private static int checkLength(int len) {
        if(len < 0)
            throw new BufferUnderflowException();
        return len;
    }

}
