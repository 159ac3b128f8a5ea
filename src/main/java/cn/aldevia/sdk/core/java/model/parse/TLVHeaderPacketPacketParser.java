/*
 * Reads and writes the 4-byte packet header: a 2-byte type followed by a 2-byte length, both
 * big-endian. parse returns the bytes consumed, which ProductionPassthroughPacketParser uses as
 * the start of its body.
 */
package cn.aldevia.sdk.core.java.model.parse;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class TLVHeaderPacketPacketParser {
    public static final TLVHeaderPacket parse(byte[] data) {
        TLVHeaderPacket result = new TLVHeaderPacket();
        parse(data, result);
        return result;
    }

    public static final int parse(byte[] data, TLVHeaderPacket result) {
        ByteBuffer logByteBuffer = ByteBuffer.wrap(data, 0, data.length - 0);
        try {
            result.packetType = logByteBuffer.getShort();
            result.packetLen = logByteBuffer.getShort();
        } catch (BufferUnderflowException e) {
        }
        // Input shorter than 4 bytes leaves the unread fields unchanged and returns 0 or 2.
        return logByteBuffer.position();
    }

    public static final byte[] toBytes(TLVHeaderPacket result) {
        ByteBuffer stringByteBuffer = ByteBuffer.allocate(parseLen(result));
        stringByteBuffer.putShort(result.packetType);
        stringByteBuffer.putShort(result.packetLen);
        return stringByteBuffer.array();
    }

    public static final int parseLen(TLVHeaderPacket result) {
        // The size is fixed, and packetLen excludes it. ProductionPassthroughPacketParser.parseLen
        // adds these 4 bytes separately.
        return 4;
    }
}
