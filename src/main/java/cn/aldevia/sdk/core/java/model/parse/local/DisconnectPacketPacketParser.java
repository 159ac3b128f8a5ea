/*
 * Converts a disconnect packet, whose body after the TLV header is one reason byte. parse reads it
 * at the offset the header parser returns, and toBytes writes header then reason into a buffer of
 * parseLen bytes, the header length plus 1.
 */
package cn.aldevia.sdk.core.java.model.parse.local;

import cn.aldevia.sdk.core.java.model.local.DisconnectPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class DisconnectPacketPacketParser {
    
    public static final DisconnectPacket parse(byte[] bytes) {
        DisconnectPacket packet = new DisconnectPacket();
        parse(bytes, packet);
        return packet;
    }
    
    public static final int parse(byte[] bytes, DisconnectPacket packet) {
        int parsedLength = 0;
        int start = TLVHeaderPacketPacketParser.parse(bytes, packet);
        int length = bytes.length - start;
        // If no byte follows the header, get() underflows, the exception is swallowed, reason
        // keeps its prior value and the returned position equals start.
        ByteBuffer buffer = ByteBuffer.wrap(bytes, start, length);
        try {
            packet.reason = buffer.get();
        } catch (BufferUnderflowException e) {
        }
        parsedLength = buffer.position();
        return parsedLength;
    }
    
    public static final byte[] toBytes(DisconnectPacket packet) {
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(packet));
        byte[] bytes = TLVHeaderPacketPacketParser.toBytes(packet);
        if (bytes != null) {
            buffer.put(bytes);
        }
        buffer.put(packet.reason);
        return buffer.array();
    }
    
    public static final int parseLen(DisconnectPacket packet) {
        int len = 0;
        len += TLVHeaderPacketPacketParser.parseLen(packet);
        len += 1;
        return len;
    }
}
