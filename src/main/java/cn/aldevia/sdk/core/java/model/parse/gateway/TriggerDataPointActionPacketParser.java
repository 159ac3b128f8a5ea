/*
 * Decodes and encodes a data-point action in three parts: the trigger action header, a device
 * identifier frame, and a raw payload. The payload's length is packetLen minus the device frame's
 * own packet length. parse returns the absolute offset after the payload. toBytes sizes its buffer
 * with parseLen and writes the three parts in the same order, so all three methods must agree on
 * this layout.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.DeviceIdentifierFrame;
import cn.aldevia.sdk.core.java.model.gateway.TriggerDataPointAction;

import java.nio.ByteBuffer;

/**
 * 数据点动作项数据解析
 */
public class TriggerDataPointActionPacketParser {
    public static final TriggerDataPointAction parse(byte[] buffer) throws Exception {
        TriggerDataPointAction packet = new TriggerDataPointAction();
        parse(buffer, packet);
        return packet;
    }

    public static int parse(byte[] buffer, TriggerDataPointAction packet) throws Exception {
        int index = 0;
        index += TriggerActionPacketParser.parse(buffer, packet);

        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, index, buffer.length - index);

        // The device frame is parsed from a copy of the remaining bytes so that its parser starts
        // at offset zero. The cursor is then advanced by the frame's encoded length.
        byte[] tmpPayload = new byte[byteBuffer.remaining()];
        byteBuffer.slice().get(tmpPayload);
        DeviceIdentifierFrame deviceIdFrame = packet.deviceIdFrame = DeviceIdentifierFramePacketParser.parse(tmpPayload);
        byteBuffer.position(byteBuffer.position() + DeviceIdentifierFramePacketParser.parseLen(deviceIdFrame));

        // Example: packetLen 12 and a device frame reporting 8 leave 4 payload bytes. A negative
        // result, or one larger than the bytes left, raises IllegalArgumentException.
        int allPayloadLen = packet.packetLen - packet.deviceIdFrame.getPacketLen();
        if (allPayloadLen < 0 || allPayloadLen > byteBuffer.remaining()) {
            throw new IllegalArgumentException("invalid payload length: " + allPayloadLen);
        }
        byte[] bytes = new byte[allPayloadLen];
        // With a zero length, payload is not assigned, so a fresh packet keeps a null payload.
        if (bytes.length > 0) {
            byteBuffer.get(bytes);
            packet.payload = bytes;

        }

        return byteBuffer.position();
    }

    public static byte[] toBytes(TriggerDataPointAction packet) throws Exception {
        if (packet == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(parseLen(packet));
        byte[] tmpBytes;
        tmpBytes = TriggerActionPacketParser.toBytes(packet);
        if (tmpBytes != null) {
            byteBuffer.put(tmpBytes);
        }

        byteBuffer.put(DeviceIdentifierFramePacketParser.toBytes(packet.deviceIdFrame));

        // A missing payload is written as zeros of the derived length. A present payload must be
        // exactly that long to fit the buffer sized by parseLen.
        if (packet.payload == null || packet.payload.length == 0) {
            byte[] bytes = new byte[packet.packetLen - packet.deviceIdFrame.getPacketLen()];
            byteBuffer.put(bytes);
        } else {
            byteBuffer.put(packet.payload);
        }

        return byteBuffer.array();
    }

    public static int parseLen(TriggerDataPointAction packet) {
        if (packet == null) {
            return 0;
        }
        int tmpLen = 0;
        // deviceIdFrame must be set here, because its length is read directly and twice.
        tmpLen += DeviceIdentifierFramePacketParser.parseLen(packet.deviceIdFrame);
        tmpLen += (packet.packetLen - packet.deviceIdFrame.getPacketLen());
        tmpLen += TriggerActionPacketParser.parseLen(packet);
        return tmpLen;
    }
}
