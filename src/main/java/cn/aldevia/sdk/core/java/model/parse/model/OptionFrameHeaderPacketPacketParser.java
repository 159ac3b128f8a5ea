/*
 * Reads and writes a fixed 3-byte header: one type byte followed by a two-byte length in
 * ByteBuffer's default big-endian order. parse reads from index 0 and returns 3. Data shorter than
 * 3 bytes makes ByteBuffer throw BufferUnderflowException.
 */
package cn.aldevia.sdk.core.java.model.parse.model;

import cn.aldevia.sdk.core.java.model.OptionFrameHeaderPacket;

import java.nio.ByteBuffer;

public class OptionFrameHeaderPacketPacketParser {

    public OptionFrameHeaderPacketPacketParser() {
    }

    public static final OptionFrameHeaderPacket parse(byte[] data) throws Exception {
        OptionFrameHeaderPacket javaBean = new OptionFrameHeaderPacket();
        parse(data, javaBean);
        return javaBean;
    }

    public static int parse(byte[] data, OptionFrameHeaderPacket javaBean) throws Exception {
        int start = 0;
        int length = data.length - start;
        ByteBuffer buffer = ByteBuffer.wrap(data, start, length);
        javaBean.packetType = buffer.get();
        javaBean.packetLen = buffer.getShort();
        return buffer.position();
    }

    public static byte[] toBytes(OptionFrameHeaderPacket javaBean) throws Exception {
        // A null bean yields null here, which matches parseLen returning 0 for null.
        if (javaBean == null) return null;
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(javaBean));
        buffer.put(javaBean.packetType);
        buffer.putShort(javaBean.packetLen);
        return buffer.array();
    }

    public static int parseLen(OptionFrameHeaderPacket javaBean) {
    	if (javaBean == null) return 0;
    	int size = 0;
        size += 1; // packetType 1
        size += 2; // packetLen 2
        return size;
    }

}
