/*
 * Encodes and decodes a pass-through request: a TLV header, a 4-byte timestamp, a 2-byte msgId, a
 * 1-byte payloadType, a 2-byte payloadLength, then payloadLength bytes of payload. The declared
 * length, not the payload array, drives both directions. parse reads exactly that many bytes, and
 * parseLen adds that many to fix the buffer size before toBytes places any field.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.PassThroughG2SRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PassThroughG2SRequestPacketPacketParser {
    public static final PassThroughG2SRequestPacket parse(byte[] data) throws Exception {
        PassThroughG2SRequestPacket result = new PassThroughG2SRequestPacket();
        parse(data,result);
        return result;
    }

    public static int parse(byte[] data,PassThroughG2SRequestPacket result) throws Exception {
        int offset = 0;
        offset = TLVHeaderPacketPacketParser.parse(data, result);

        ByteBuffer buffer = ByteBuffer.wrap(data, offset, data.length - offset);
        result.timestamp = buffer.getInt();
        result.msgId = buffer.getShort();
        result.payloadType = buffer.get();
        // getShort is signed, so a wire length of 0x8000 or more arrives as a negative number.
        // checkLength rejects that, and also any length beyond the remaining bytes, before an
        // array is allocated. Example: payloadLength 10 with 6 bytes left throws
        // BufferUnderflowException. A length of 0 reads nothing and leaves payload unassigned.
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

    public static byte[] toBytes(PassThroughG2SRequestPacket data) throws Exception {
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

        // A missing or empty payload is written as payloadLength zero bytes, so the frame still
        // matches parseLen. A non-empty payload is copied whole and needs exactly payloadLength
        // bytes to fill the space sized for it.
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

    public static int parseLen(PassThroughG2SRequestPacket data) {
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
