/*
 * Encodes and decodes a pass-through request laid out as a TLV header, a 4-byte timestamp, a
 * 2-byte msgId, a 1-byte payloadType, a 2-byte payloadLength and a payload of that many bytes.
 * payloadLength controls how many bytes parse consumes and how many parseLen counts. toBytes
 * writes into a buffer of exactly that computed size, in the same field order parse reads.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.PassThroughS2GRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PassThroughS2GRequestPacketPacketParser {
    public static final PassThroughS2GRequestPacket parse(byte[] data) throws Exception {
        PassThroughS2GRequestPacket result = new PassThroughS2GRequestPacket();
        parse(data,result);
        return result;
    }

    public static int parse(byte[] data,PassThroughS2GRequestPacket result) throws Exception {
        int offset = 0;
        offset = TLVHeaderPacketPacketParser.parse(data, result);

        ByteBuffer buffer = ByteBuffer.wrap(data, offset, data.length - offset);
        result.timestamp = buffer.getInt();
        result.msgId = buffer.getShort();
        result.payloadType = buffer.get();
        // The length comes from a signed getShort, so wire values from 0x8000 to 0xFFFF read as
        // negative, and checkLength throws BufferUnderflowException for them. It throws the same
        // way when the length exceeds what is left: for example 20 declared with 12 remaining. It
        // runs before allocation, so no array of a bad size is created. Zero skips the read and
        // leaves payload untouched.
        result.payloadLength = buffer.getShort();
        {
            checkLength(buffer, result.payloadLength);
            byte[] payloadBytes = new byte[result.payloadLength];
            int payloadSize = payloadBytes.length;
            if (payloadSize > 0) {
                buffer.get(payloadBytes);
                result.payload = payloadBytes;
            }
        }
        return buffer.position();
    }

    private static void checkLength(ByteBuffer buffer, int length) {
        if (length < 0 || length > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
    }

    public static byte[] toBytes(PassThroughS2GRequestPacket data) throws Exception {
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

        headerBuffer.put((byte) data.payloadType);

        headerBuffer.putShort((short) data.payloadLength);

        // When payload is null or empty, payloadLength zero bytes stand in for it, so the written
        // size matches parseLen. Otherwise the array is written as is and should be exactly
        // payloadLength long.
        if (data.payload == null) {
            byte[] payloadBytes = new byte[data.payloadLength];
            headerBuffer.put(payloadBytes);
        } else {
            if (data.payload.length == 0) {
                byte[] payloadBytes = new byte[data.payloadLength];
                headerBuffer.put(payloadBytes);
            } else {
                headerBuffer.put(data.payload);
            }
        }

        return headerBuffer.array();
    }

    public static int parseLen(PassThroughS2GRequestPacket data) {
        int headerLen = 0;

        if (data==null) {
            return 0;
        }

        headerLen += 4;

        headerLen += 2;

        headerLen += 1;

        headerLen += 2;

        if (true) {
            int payloadBytesSize = data.payloadLength;
            headerLen += payloadBytesSize;
        }

        headerLen += TLVHeaderPacketPacketParser.parseLen(data);

        return headerLen;
    }
}
