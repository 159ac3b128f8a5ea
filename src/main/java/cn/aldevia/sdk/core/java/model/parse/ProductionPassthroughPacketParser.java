/*
 * Reads and writes a passthrough packet: the 4-byte header handled by TLVHeaderPacketPacketParser,
 * then a 2-byte message type, a 2-byte message length and a payload. The payload size comes from
 * the header's packetLen minus those 4 bytes, not from msgLen. parse fills a given object and
 * returns the position it reached, and toBytes sizes its buffer with parseLen.
 */
package cn.aldevia.sdk.core.java.model.parse;

import cn.aldevia.sdk.core.java.model.factory.ProductionPassthrough;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ProductionPassthroughPacketParser {
    public static final ProductionPassthrough parse(byte[] data) {
        ProductionPassthrough result = new ProductionPassthrough();
        parse(data, result);
        return result;
    }

    public static final int parse(byte[] data, ProductionPassthrough result) {
        int pos = TLVHeaderPacketPacketParser.parse(data, result);
        // Wrapping from pos sets the buffer position to pos within data, so position() counts from
        // the start of data and the returned value is the total number of bytes consumed.
        ByteBuffer logByteBuffer = ByteBuffer.wrap(data, pos, data.length - pos);
        try {
            result.msgType = logByteBuffer.getShort();
            result.msgLen = logByteBuffer.getShort();
            int payloadLen = result.packetLen - 4;
            // A packetLen below 4 jumps to the catch below, leaving msgPayload null.
            if (payloadLen < 0) {
                throw new BufferUnderflowException();
            }
            result.msgPayload = new byte[payloadLen];
            if (result.msgPayload.length > 0) {
                logByteBuffer.get(result.msgPayload);
            }
        } catch (BufferUnderflowException e) {
        }
        // Short input also ends here through the empty catch. Fields read so far stay set, and the
        // returned position shows how far reading got.
        return logByteBuffer.position();
    }

    public static final byte[] toBytes(ProductionPassthrough result) {
        ByteBuffer stringByteBuffer = ByteBuffer.allocate(parseLen(result));
        byte[] parent = TLVHeaderPacketPacketParser.toBytes(result);
        if (parent != null) {
            stringByteBuffer.put(parent);
        }
        stringByteBuffer.putShort(result.msgType);
        stringByteBuffer.putShort(result.msgLen);
        if (result.msgPayload == null || result.msgPayload.length == 0) {
            // With no payload, packetLen - 4 zero bytes are written so the output still fills
            // parseLen. For example, packetLen 10 gives 4 + 4 + 6 = 14 bytes.
            stringByteBuffer.put(new byte[result.packetLen - 4]);
        } else {
            stringByteBuffer.put(result.msgPayload);
        }
        return stringByteBuffer.array();
    }

    public static final int parseLen(ProductionPassthrough result) {
        int length = result.packetLen - 4;
        return TLVHeaderPacketPacketParser.parseLen(result) + 4 + length + 0;
    }
}
