/*
 * Reads and writes a TLV frame: a 1-byte type, a 2-byte big-endian length, then that many value
 * bytes. parse always starts at offset 0 of data and returns the number of bytes consumed. toBytes
 * sizes its output with parseLen, which is packetLen + 3.
 */
package cn.aldevia.sdk.core.java.model.parse;

import cn.aldevia.sdk.core.java.model.TLVFramePacket;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class TLVFramePacketPacketParser {
    public static final TLVFramePacket parse(byte[] data) {
        TLVFramePacket result = new TLVFramePacket();
        parse(data, result);
        return result;
    }

    public static final int parse(byte[] data, TLVFramePacket result) {
        ByteBuffer logByteBuffer = ByteBuffer.wrap(data, 0, data.length - 0);
        try {
            result.packetType = logByteBuffer.get();
            result.packetLen = logByteBuffer.getShort();
            // A negative length, such as the bytes 0x80 0x00 read as -32768, is handled like short
            // input and leaves packetValue null.
            if (result.packetLen < 0) {
                throw new BufferUnderflowException();
            }
            result.packetValue = new byte[result.packetLen];
            if (result.packetValue.length > 0) {
                logByteBuffer.get(result.packetValue);
            }
        } catch (BufferUnderflowException e) {
        }
        // On short input, the returned position shows how many bytes were read before the failure.
        return logByteBuffer.position();
    }

    public static final byte[] toBytes(TLVFramePacket result) {
        ByteBuffer stringByteBuffer = ByteBuffer.allocate(parseLen(result));
        stringByteBuffer.put(result.packetType);
        stringByteBuffer.putShort(result.packetLen);
        if (result.packetValue == null || result.packetValue.length == 0) {
            // A missing value is written as packetLen zero bytes, so the array always has exactly
            // parseLen bytes.
            stringByteBuffer.put(new byte[result.packetLen]);
        } else {
            stringByteBuffer.put(result.packetValue);
        }
        return stringByteBuffer.array();
    }

    public static final int parseLen(TLVFramePacket result) {
        return result.packetLen + 3 + 0;
    }
}
