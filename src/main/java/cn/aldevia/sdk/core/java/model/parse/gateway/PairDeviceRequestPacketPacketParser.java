/*
 * Encodes and decodes a pairing request: a TLV header, a 4-byte timestamp, a 2-byte msgId, then a
 * nested DeviceIdentifierFrame whose coding is delegated to DeviceIdentifierFramePacketParser.
 * parse returns the absolute end offset within data. toBytes relies on parseLen, which adds the
 * nested frame's length, to size its buffer exactly.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.DeviceIdentifierFrame;
import cn.aldevia.sdk.core.java.model.gateway.PairDeviceRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PairDeviceRequestPacketPacketParser {
    public static final PairDeviceRequestPacket parse(byte[] data) throws Exception {
        PairDeviceRequestPacket result = new PairDeviceRequestPacket();
        parse(data,result);
        return result;
    }

    public static int parse(byte[] data,PairDeviceRequestPacket result) throws Exception {
        int offset = 0;
        offset = TLVHeaderPacketPacketParser.parse(data, result);

        ByteBuffer buffer = ByteBuffer.wrap(data, offset, data.length - offset);
        result.timestamp = buffer.getInt();
        result.msgId = buffer.getShort();
        // The nested parser gets a copy of every byte after msgId, because the frame's length is
        // not known before it is parsed. The buffer is then moved forward by parseLen of the
        // parsed frame, so the returned offset covers only what that frame used. The cast to
        // Buffer makes the position call resolve to Buffer.position(int).
        byte[] deviceIdFrameBytes = new byte[buffer.remaining()];
        buffer.slice().get(deviceIdFrameBytes);
        DeviceIdentifierFrame deviceIdFrame = result.deviceIdFrame = DeviceIdentifierFramePacketParser.parse(deviceIdFrameBytes);
        ((Buffer) buffer).position(buffer.position() + DeviceIdentifierFramePacketParser.parseLen(deviceIdFrame));
        return buffer.position();
    }

    public static byte[] toBytes(PairDeviceRequestPacket data) throws Exception {
        if (data == null) {
            return null;
        }
        ByteBuffer headerBuffer = ByteBuffer.allocate(parseLen(data));

        byte[] TLVHeaderPacketBuffers = TLVHeaderPacketPacketParser.toBytes(data);
        if (TLVHeaderPacketBuffers != null) {
            headerBuffer.put(TLVHeaderPacketBuffers);
        }

        headerBuffer.putInt(data.timestamp);

        headerBuffer.putShort((short) data.msgId);

        headerBuffer.put(DeviceIdentifierFramePacketParser.toBytes(data.deviceIdFrame));

        return headerBuffer.array();
    }

    public static int parseLen(PairDeviceRequestPacket data) {
        int headerLen = 0;

        if (data==null) {
            return 0;
        }

        headerLen += 4;

        headerLen += 2;

        headerLen += DeviceIdentifierFramePacketParser.parseLen(data.deviceIdFrame);

        headerLen += TLVHeaderPacketPacketParser.parseLen(data);

        return headerLen;
    }
}
