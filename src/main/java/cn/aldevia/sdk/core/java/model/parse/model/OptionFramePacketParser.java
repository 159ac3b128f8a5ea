/*
 * Reads and writes a type-length-value frame made of a one-byte type, a two-byte big-endian length
 * and that many value bytes. parse and toBytes use the same layout, and toBytes sizes its buffer
 * from parseLen, so all three methods must change together.
 */
package cn.aldevia.sdk.core.java.model.parse.model;

import cn.aldevia.sdk.core.java.model.OptionFrame;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class OptionFramePacketParser {

    public OptionFramePacketParser() {
    }

    /**
     * Rejects a negative length, or one longer than the bytes left, by throwing
     * BufferUnderflowException. parse does not catch this exception.
     */
    private static void checkLength(ByteBuffer buffer, int len) {
        if (len < 0 || len > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
    }

    public static final OptionFrame parse(byte[] data) throws Exception {
        OptionFrame javaBean = new OptionFrame();
        parse(data, javaBean);
        return javaBean;
    }

    /**
     * Reads from index 0 and returns the offset just past the value, which is 3 + packetLen. A
     * zero length leaves packetValue as it was rather than setting an empty array.
     */
    public static int parse(byte[] data, OptionFrame javaBean) throws Exception {
        int start = 0;
        int length = data.length - start;
        ByteBuffer buffer = ByteBuffer.wrap(data, start, length);
        javaBean.packetType = buffer.get();
        javaBean.packetLen = buffer.getShort();
        checkLength(buffer, javaBean.packetLen);
        byte[] packetValue = new byte[javaBean.packetLen];
        if (packetValue.length > 0) {
            buffer.get(packetValue);
            javaBean.packetValue = packetValue;
        }
        return buffer.position();
    }

    public static byte[] toBytes(OptionFrame javaBean) throws Exception {
        if (javaBean == null) return null;
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(javaBean));
        buffer.put(javaBean.packetType);
        buffer.putShort(javaBean.packetLen);
        // With no value set, packetLen zero bytes are written so the frame still matches its
        // declared length.
        if (javaBean.packetValue == null || javaBean.packetValue.length == 0) {
            buffer.put(new byte[javaBean.packetLen]);
        } else {
            buffer.put(javaBean.packetValue);
        }
        return buffer.array();
    }

    /**
     * For example, packetLen 4 gives 1 + 2 + 4 = 7 bytes.
     */
    public static int parseLen(OptionFrame javaBean) {
    	if (javaBean == null) return 0;
    	int size = 0;
        size += 1; // packetType 1
        size += 2; // packetLen 2
        size += javaBean.packetLen; // packetValue
        return size;
    }

}
