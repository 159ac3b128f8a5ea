/*
 * Converts a subscription response packet between bytes and a SubscribeResponsePacket. After the
 * header, handled by TLVHeaderPacketPacketParser, the body is a 2-byte message id, a 1-byte
 * result, a 4-byte device id and a 4-byte ticket, 11 bytes in all, big-endian.
 */
package cn.aldevia.sdk.core.java.model.parse.cloud;

import cn.aldevia.sdk.core.java.model.cloud.SubscribeResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * 订阅响应报文解析
 */
public class SubscribeResponsePacketPacketParser {

    public static final SubscribeResponsePacket parse(byte[] bytes) {
        SubscribeResponsePacket subscribeResponsePacket = new SubscribeResponsePacket();
        parse(bytes, subscribeResponsePacket);
        return subscribeResponsePacket;
    }

    public static final int parse(byte[] bytes, SubscribeResponsePacket subscribeResponsePacket) {
        int TLVHeaderPacketPacketLength = TLVHeaderPacketPacketParser.parse(bytes, subscribeResponsePacket);
        ByteBuffer buf = ByteBuffer.wrap(bytes, TLVHeaderPacketPacketLength, bytes.length - TLVHeaderPacketPacketLength);
        try {
            subscribeResponsePacket.msgId = buf.getShort();
            subscribeResponsePacket.ret = buf.get();
            subscribeResponsePacket.deviceId = buf.getInt();
            // The ticket is a fixed 4 bytes; if fewer remain, the bulk get transfers nothing and
            // the swallowed underflow leaves it all zero.
            subscribeResponsePacket.ticket = new byte[4];
            if(subscribeResponsePacket.ticket.length > 0) {
            buf.get(subscribeResponsePacket.ticket); }
        } catch(BufferUnderflowException underflowException) {
        }
        // The position is absolute, so a full parse returns the header length plus 11.
        return buf.position();
    }

    public static final byte[] toBytes(SubscribeResponsePacket subscribeResponsePacket) {
        // The buffer is sized exactly by parseLen, so every field written here must also be
        // counted there.
        ByteBuffer buf = ByteBuffer.allocate(parseLen(subscribeResponsePacket));
        byte[] TLVHeaderPacketBytes = TLVHeaderPacketPacketParser.toBytes(subscribeResponsePacket);
        if(TLVHeaderPacketBytes != null)
            buf.put(TLVHeaderPacketBytes);
        buf.putShort(subscribeResponsePacket.msgId);
        buf.put(subscribeResponsePacket.ret);
        buf.putInt(subscribeResponsePacket.deviceId);
        if(subscribeResponsePacket.ticket != null && subscribeResponsePacket.ticket.length != 0)
            buf.put(subscribeResponsePacket.ticket);
        else
            buf.put(new byte[4]);
        return buf.array();
    }

    public static final int parseLen(SubscribeResponsePacket subscribeResponsePacket) {
        int seek = 0;
        seek += 2;
        seek += 1;
        seek += 4;
        seek += 4;
        return TLVHeaderPacketPacketParser.parseLen(subscribeResponsePacket) + seek;
    }

}
