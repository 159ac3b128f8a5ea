/*
 * Encodes and decodes a pairing reply: a TLV header, a 4-byte timestamp, a 2-byte msgId, a 1-byte
 * ret, and a 4-byte deviceId that is present only when isSuccess() holds. parse, toBytes and
 * parseLen apply that same test, so a successful body is 11 bytes and a failed one 7, each plus
 * the header.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.PairDeviceResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

public class PairDeviceResponsePacketPacketParser {
    public static final PairDeviceResponsePacket parse(byte[] data) throws Exception {
        PairDeviceResponsePacket result = new PairDeviceResponsePacket();
        parse(data,result);
        return result;
    }

    public static int parse(byte[] data,PairDeviceResponsePacket result) throws Exception {
        int offset = 0;
        offset = TLVHeaderPacketPacketParser.parse(data, result);

        ByteBuffer buffer = ByteBuffer.wrap(data, offset, data.length - offset);
        result.timestamp = buffer.getInt();
        result.msgId = buffer.getShort();
        result.ret = buffer.get();
        // This check comes after ret is read. When it fails, deviceId is not read and keeps its
        // prior value, and the returned offset stops right after ret.
        if (result.isSuccess()) {
            result.deviceId = buffer.getInt();
        }
        return buffer.position();
    }

    public static byte[] toBytes(PairDeviceResponsePacket data) throws Exception {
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

        // The cast keeps only the low 8 bits of ret, which parse reads back as a signed byte.
        headerBuffer.put((byte) data.ret);

        if (data.isSuccess()) {
            headerBuffer.putInt(data.deviceId);
        }

        return headerBuffer.array();
    }

    public static int parseLen(PairDeviceResponsePacket data) {
        int headerLen = 0;

        if (data==null) {
            return 0;
        }

        headerLen += 4;

        headerLen += 2;

        headerLen += 1;

        if (data.isSuccess()) {
            headerLen += 4;
        }

        headerLen += TLVHeaderPacketPacketParser.parseLen(data);

        return headerLen;
    }
}
