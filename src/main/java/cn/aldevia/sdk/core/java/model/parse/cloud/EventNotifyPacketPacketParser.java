/*
 * Converts an event notification packet between bytes and an EventNotifyPacket, with the header
 * left to TLVHeaderPacketPacketParser. The body holds a 1-byte source type, a 4-byte source id, a
 * 2-byte message type and a 1-byte flags field. A payload follows whose size is not stored but
 * derived from packetLen minus those 8 fixed bytes. parse, toBytes and parseLen all use that same
 * subtraction, so a change to the fixed fields must change it in each.
 */
package cn.aldevia.sdk.core.java.model.parse.cloud;

import cn.aldevia.sdk.core.java.model.cloud.EventNotifyPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * 事件通知报文解析
 */
public class EventNotifyPacketPacketParser {

    public static final EventNotifyPacket parse(byte[] bytes) {
        EventNotifyPacket eventNotifyPacket = new EventNotifyPacket();
        parse(bytes, eventNotifyPacket);
        return eventNotifyPacket;
    }

    public static final int parse(byte[] bytes, EventNotifyPacket eventNotifyPacket) {
        int TLVHeaderPacketPacketLength = TLVHeaderPacketPacketParser.parse(bytes, eventNotifyPacket);
        ByteBuffer buf = ByteBuffer.wrap(bytes, TLVHeaderPacketPacketLength, bytes.length - TLVHeaderPacketPacketLength);
        try {
            eventNotifyPacket.fromType = buf.get();
            eventNotifyPacket.fromId = buf.getInt();
            eventNotifyPacket.msgType = buf.getShort();
            eventNotifyPacket.notifyFlags = buf.get();
            // packetLen is not set in this class and is treated as the body size. For example, 20
            // gives a 12-byte payload, while any value under 8 makes checkLength throw and leaves
            // payload unassigned.
            eventNotifyPacket.payload = new byte[checkLength(eventNotifyPacket.packetLen - 1 - 4 - 2 - 1)];
            if(eventNotifyPacket.payload.length > 0) {
            buf.get(eventNotifyPacket.payload); }
        } catch(BufferUnderflowException underflowException) {
        }
        // When input runs out, the exception is swallowed, so the returned position, absolute in
        // bytes, shows how far parsing got.
        return buf.position();
    }

    public static final byte[] toBytes(EventNotifyPacket eventNotifyPacket) {
        ByteBuffer buf = ByteBuffer.allocate(parseLen(eventNotifyPacket));
        byte[] TLVHeaderPacketBytes = TLVHeaderPacketPacketParser.toBytes(eventNotifyPacket);
        if(TLVHeaderPacketBytes != null)
            buf.put(TLVHeaderPacketBytes);
        buf.put(eventNotifyPacket.fromType);
        buf.putInt(eventNotifyPacket.fromId);
        buf.putShort(eventNotifyPacket.msgType);
        buf.put(eventNotifyPacket.notifyFlags);
        if(eventNotifyPacket.payload != null && eventNotifyPacket.payload.length != 0)
            buf.put(eventNotifyPacket.payload);
        else
            buf.put(new byte[eventNotifyPacket.packetLen - 1 - 4 - 2 - 1]);
        return buf.array();
    }

    public static final int parseLen(EventNotifyPacket eventNotifyPacket) {
        int seek = 0;
        seek += 1;
        seek += 4;
        seek += 2;
        seek += 1;
        seek += eventNotifyPacket.packetLen - 1 - 4 - 2 - 1;
        return TLVHeaderPacketPacketParser.parseLen(eventNotifyPacket) + seek;
    }

    private static int checkLength(int len) {
        if(len < 0)
            throw new BufferUnderflowException();
        return len;
    }

}
