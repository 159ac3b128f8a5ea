/*
 * Reads and writes a request that lists trigger IDs to remove. It starts with a TLV header handled
 * by TLVHeaderPacketPacketParser, then a four-byte timestamp, a two-byte msgId, a one-byte
 * triggerCount and four bytes per trigger. The IDs stay one flat byte array of triggerCount * 4
 * bytes and are never split here. toBytes sizes its buffer from parseLen, which adds the header
 * length to the body length.
 */
package cn.aldevia.sdk.core.java.model.parse.model;

import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;
import cn.aldevia.sdk.core.model.TriggerListRemoveRequestPacket;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class TriggerListRemoveRequestPacketPacketParser {

    public TriggerListRemoveRequestPacketPacketParser() {
    }

    /**
     * Throws BufferUnderflowException for a negative or too-long length. parse lets the exception
     * propagate.
     */
    private static void checkLength(ByteBuffer buffer, int len) {
        if (len < 0 || len > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
    }

    public static final TriggerListRemoveRequestPacket parse(byte[] data) throws Exception {
        TriggerListRemoveRequestPacket javaBean = new TriggerListRemoveRequestPacket();
        parse(data, javaBean);
        return javaBean;
    }

    /**
     * Body reading starts at the offset the header parser returns, and the returned position is an
     * absolute index into data. For triggerCount 3 it reads 12 ID bytes. A count whose product is
     * negative is rejected by checkLength before the array is allocated.
     */
    public static int parse(byte[] data, TriggerListRemoveRequestPacket javaBean) throws Exception {
        int start = TLVHeaderPacketPacketParser.parse(data, javaBean);
        int length = data.length - start;
        ByteBuffer buffer = ByteBuffer.wrap(data, start, length);
        javaBean.timestamp = buffer.getInt();
        javaBean.msgId = buffer.getShort();
        javaBean.triggerCount = buffer.get();
        checkLength(buffer, javaBean.triggerCount * 4);
        byte[] triggerIds = new byte[javaBean.triggerCount * 4];
        if (triggerIds.length > 0) {
            buffer.get(triggerIds);
            javaBean.triggerIds = triggerIds;
        }
        return buffer.position();
    }

    public static byte[] toBytes(TriggerListRemoveRequestPacket javaBean) throws Exception {
        if (javaBean == null) return null;
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(javaBean));
        byte[] base = TLVHeaderPacketPacketParser.toBytes(javaBean);
        if (base != null) {
            buffer.put(base);
        }
        buffer.putInt(javaBean.timestamp);
        buffer.putShort(javaBean.msgId);
        buffer.put(javaBean.triggerCount);
        // Absent IDs are written as triggerCount * 4 zero bytes, so the written length matches the
        // count.
        if (javaBean.triggerIds == null || javaBean.triggerIds.length == 0) {
            buffer.put(new byte[javaBean.triggerCount * 4]);
        } else {
            buffer.put(javaBean.triggerIds);
        }
        return buffer.array();
    }

    /**
     * For triggerCount 3 the body is 4 + 2 + 1 + 12 = 19 bytes, plus the header length.
     */
    public static int parseLen(TriggerListRemoveRequestPacket javaBean) {
    	if (javaBean == null) return 0;
    	int size = 0;
        size += 4; // timestamp 4
        size += 2; // msgId 2
        size += 1; // triggerCount 1
        size += javaBean.triggerCount * 4; // triggerIds
        size += TLVHeaderPacketPacketParser.parseLen(javaBean);
        return size;
    }

}
