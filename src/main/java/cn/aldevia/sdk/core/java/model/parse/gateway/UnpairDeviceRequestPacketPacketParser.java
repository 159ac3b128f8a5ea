/*
 * Reads and writes an unpair-device request: a TLV header, a 4-byte timestamp, a 2-byte message
 * id, then one device identifier frame handled by DeviceIdentifierFramePacketParser. The frame has
 * no length prefix in this packet, so its size comes from the frame parser's parseLen. That size
 * is used both to skip the frame in parse and to size the buffer in toBytes.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.DeviceIdentifierFrame;
import cn.aldevia.sdk.core.java.model.gateway.UnpairDeviceRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class UnpairDeviceRequestPacketPacketParser {
    public static final UnpairDeviceRequestPacket parse(byte[] pkt) throws Exception {
        UnpairDeviceRequestPacket packet = new UnpairDeviceRequestPacket();
        parse(pkt, packet);
        return packet;
    }

    public static int parse(byte[] pkt, UnpairDeviceRequestPacket packet) throws Exception {
        int pos = TLVHeaderPacketPacketParser.parse(pkt, packet);
        ByteBuffer buffer = ByteBuffer.wrap(pkt, pos, pkt.length - pos);

        packet.timestamp = buffer.getInt();
        packet.msgId = buffer.getShort();

        // The frame parser receives a copy of every byte after the message id, and the buffer then
        // advances by the frame's own length. Any trailing bytes are left unread and are excluded
        // from the returned offset.
        byte[] left1 = new byte[buffer.remaining()];
        ByteBuffer left1Buffer = buffer.slice();
        left1Buffer.get(left1);

        DeviceIdentifierFrame deviceIdFrame = DeviceIdentifierFramePacketParser.parse(left1);
        packet.deviceIdFrame = deviceIdFrame;
        ((Buffer) buffer).position(buffer.position() + DeviceIdentifierFramePacketParser.parseLen(deviceIdFrame));

        return buffer.position();
    }

    public static byte[] toBytes(UnpairDeviceRequestPacket packet) throws Exception {
        if (packet == null) {
            return null;
        }

        int len = parseLen(packet);
        ByteBuffer buffer = ByteBuffer.allocate(len);

        byte[] bytes = TLVHeaderPacketPacketParser.toBytes(packet);
        if (bytes != null) {
            buffer.put(bytes);
        }

        buffer.putInt(packet.timestamp);
        buffer.putShort(packet.msgId);

        buffer.put(DeviceIdentifierFramePacketParser.toBytes(packet.deviceIdFrame));

        return buffer.array();
    }

    public static int parseLen(UnpairDeviceRequestPacket packet) {
        if (packet == null) {
            return 0;
        }

        int len = 0;
        len += DeviceIdentifierFramePacketParser.parseLen(packet.deviceIdFrame);

        // Example: a 10-byte identifier frame gives 10 + 6 plus the header length.
        len += 4 + 2;

        return len + TLVHeaderPacketPacketParser.parseLen(packet);
    }
}
