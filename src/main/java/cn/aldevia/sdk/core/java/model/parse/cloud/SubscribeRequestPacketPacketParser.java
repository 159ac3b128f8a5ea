/*
 * Converts a subscription request packet between bytes and a SubscribeRequestPacket, with
 * TLVHeaderPacketPacketParser handling the header. The body starts with a 2-byte message id, then
 * a 2-byte macLen and that many mac bytes. Next come a 2-byte pidLen and that many pid bytes, and
 * last a fixed 4-byte ticket. Each length must be read before its bytes, and the pid length sits
 * after the mac data, so the fields can only be read in this order.
 */
package cn.aldevia.sdk.core.java.model.parse.cloud;

import cn.aldevia.sdk.core.java.model.cloud.SubscribeRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * 订阅请求报文解析
 */
public class SubscribeRequestPacketPacketParser {

    public static final SubscribeRequestPacket parse(byte[] bytes) {
        SubscribeRequestPacket subscribeRequestPacket = new SubscribeRequestPacket();
        parse(bytes, subscribeRequestPacket);
        return subscribeRequestPacket;
    }

    public static final int parse(byte[] bytes, SubscribeRequestPacket subscribeRequestPacket) {
        int TLVHeaderPacketPacketLength = TLVHeaderPacketPacketParser.parse(bytes, subscribeRequestPacket);
        ByteBuffer buf = ByteBuffer.wrap(bytes, TLVHeaderPacketPacketLength, bytes.length - TLVHeaderPacketPacketLength);
        try {
            subscribeRequestPacket.msgId = buf.getShort();
            subscribeRequestPacket.macLen = buf.getShort();
            // A negative length, such as a short read from 0xFFFF, makes checkLength throw and
            // ends parsing with mac unassigned and the later fields unread.
            subscribeRequestPacket.mac = new byte[checkLength(subscribeRequestPacket.macLen)];
            if(subscribeRequestPacket.mac.length > 0) {
            buf.get(subscribeRequestPacket.mac); }
            subscribeRequestPacket.pidLen = buf.getShort();
            subscribeRequestPacket.pid = new byte[checkLength(subscribeRequestPacket.pidLen)];
            if(subscribeRequestPacket.pid.length > 0) {
            buf.get(subscribeRequestPacket.pid); }
            // The ticket has no length prefix and is always read as 4 bytes.
            subscribeRequestPacket.ticket = new byte[4];
            if(subscribeRequestPacket.ticket.length > 0) {
            buf.get(subscribeRequestPacket.ticket); }
        } catch(BufferUnderflowException underflowException) {
        }
        // Returns the absolute position: the header plus the body bytes read before any swallowed
        // underflow.
        return buf.position();
    }

    public static final byte[] toBytes(SubscribeRequestPacket subscribeRequestPacket) {
        ByteBuffer buf = ByteBuffer.allocate(parseLen(subscribeRequestPacket));
        byte[] TLVHeaderPacketBytes = TLVHeaderPacketPacketParser.toBytes(subscribeRequestPacket);
        if(TLVHeaderPacketBytes != null)
            buf.put(TLVHeaderPacketBytes);
        buf.putShort(subscribeRequestPacket.msgId);
        buf.putShort(subscribeRequestPacket.macLen);
        if(subscribeRequestPacket.mac != null && subscribeRequestPacket.mac.length != 0)
            buf.put(subscribeRequestPacket.mac);
        else
            buf.put(new byte[subscribeRequestPacket.macLen]);
        buf.putShort(subscribeRequestPacket.pidLen);
        if(subscribeRequestPacket.pid != null && subscribeRequestPacket.pid.length != 0)
            buf.put(subscribeRequestPacket.pid);
        else
            buf.put(new byte[subscribeRequestPacket.pidLen]);
        if(subscribeRequestPacket.ticket != null && subscribeRequestPacket.ticket.length != 0)
            buf.put(subscribeRequestPacket.ticket);
        else
            buf.put(new byte[4]);
        return buf.array();
    }

    public static final int parseLen(SubscribeRequestPacket subscribeRequestPacket) {
        int seek = 0;
        seek += 2;
        seek += 2;
        seek += subscribeRequestPacket.macLen;
        seek += 2;
        seek += subscribeRequestPacket.pidLen;
        // Example: macLen 6 and pidLen 8 give 2 + 2 + 6 + 2 + 8 + 4 = 24 body bytes.
        seek += 4;
        return TLVHeaderPacketPacketParser.parseLen(subscribeRequestPacket) + seek;
    }

    private static int checkLength(int len) {
        if(len < 0)
            throw new BufferUnderflowException();
        return len;
    }

}
