/*
 * Converts a get response: after the TLV header come timestamp, msgId, ret and flag (8 bytes),
 * then an optional 2-byte nameLen with its name, then an optional payload. The packet's
 * hasNameInfo and hasDataPointInfo decide whether those parts appear. The payload size is not
 * sent; parse, toBytes and parseLen all derive it from packetLen.
 */
package cn.aldevia.sdk.core.java.model.parse.local;

import cn.aldevia.sdk.core.java.model.local.GetResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class GetResponsePacketPacketParser {
    
    public static final GetResponsePacket parse(byte[] bytes) {
        GetResponsePacket packet = new GetResponsePacket();
        parse(bytes, packet);
        return packet;
    }
    
    public static final int parse(byte[] bytes, GetResponsePacket packet) {
        int parsedLength = 0;
        int start = TLVHeaderPacketPacketParser.parse(bytes, packet);
        int length = bytes.length - start;
        ByteBuffer buffer = ByteBuffer.wrap(bytes, start, length);
        try {
            packet.timestamp = buffer.getInt();
            packet.msgId = buffer.getShort();
            packet.ret = buffer.get();
            packet.flag = buffer.get();
            // Without name info, nameLen is not read; it keeps its previous value and still feeds
            // the name check and the payload formula below.
            if(packet.hasNameInfo()) {
                packet.nameLen = buffer.getShort();
            }
            if (packet.nameLen > 0) {
                packet.name = new byte[packet.nameLen];
                if (packet.name.length > 0) {
                    buffer.get(packet.name);
                }
            }
            if(packet.hasDataPointInfo()) {
                // The payload size is packetLen minus every other body field: packetLen 30 with
                // name info and nameLen 5 gives 30 - 8 - 5 - 2 = 15. A negative result stops
                // parsing through checkedLength's underflow.
                packet.payload = new byte[checkedLength(packet.packetLen - 4 - 2 - 1 - 1 - packet.nameLen - (packet.hasNameInfo() ? 2 : 0))];
                if (packet.payload.length > 0) {
                    buffer.get(packet.payload);
                }
            }
        } catch (BufferUnderflowException e) {
        }
        parsedLength = buffer.position();
        return parsedLength;
    }
    
    public static final byte[] toBytes(GetResponsePacket packet) {
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(packet));
        byte[] bytes = TLVHeaderPacketPacketParser.toBytes(packet);
        if (bytes != null) {
            buffer.put(bytes);
        }
        buffer.putInt(packet.timestamp);
        buffer.putShort(packet.msgId);
        buffer.put(packet.ret);
        buffer.put(packet.flag);
        if (packet.hasNameInfo()) {
            buffer.putShort(packet.nameLen);
        }
        if (packet.nameLen > 0) {
            if (packet.name != null && packet.name.length != 0) {
                buffer.put(packet.name);
            }else {
                buffer.put(new byte[packet.nameLen]);
            }
        }
        if(packet.hasDataPointInfo()) {
            if (packet.payload != null && packet.payload.length != 0) {
                buffer.put(packet.payload);
            } else {
                // Without payload content, zeros of the same derived size are written, so the
                // output length matches parseLen.
                buffer.put(new byte[packet.packetLen - 4 - 2 - 1 - 1 - packet.nameLen - (packet.hasNameInfo() ? 2 : 0)]);
            }
        }
        return buffer.array();
    }
    
    /**
     * Adds the same pieces as toBytes in a different order; for the example above the body is 8 +
     * 2 + 5 + 15 = 30, equal to packetLen.
     */
    public static final int parseLen(GetResponsePacket packet) {
        int len = 0;
        if(packet.hasNameInfo()) {
            len += 2;
        }
        if (packet.nameLen > 0) {
            len += packet.nameLen;
        }
        if (packet.hasDataPointInfo()) {
            len += packet.packetLen - 4 - 2 - 1 - 1 - packet.nameLen - (packet.hasNameInfo() ? 2 : 0);
        }
        len += 4 + 2 + 1 + 1;
        len += TLVHeaderPacketPacketParser.parseLen(packet);
        return len;
    }
    
    private static int checkedLength(int len) {
        if (len < 0) {
            throw new BufferUnderflowException();
        }
        return len;
    }
}
