/*
 * Reads and writes a type-length-value record whose type and length are both two-byte big-endian
 * values, followed by packetLen value bytes. toBytes allocates exactly parseLen bytes, so the
 * length field sets the size of both the parsed record and the output.
 */
package cn.aldevia.sdk.core.java.model.parse.model;

import cn.aldevia.sdk.core.java.model.TLVPacket;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class TLVPacketPacketParser {

    public TLVPacketPacketParser() {
    }

    /**
     * Throws BufferUnderflowException when the length is negative or exceeds the remaining bytes.
     * parse does not catch it.
     */
    private static void checkLength(ByteBuffer buffer, int len) {
        if (len < 0 || len > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
    }

    public static final TLVPacket parse(byte[] data) throws Exception {
        TLVPacket javaBean = new TLVPacket();
        parse(data, javaBean);
        return javaBean;
    }

    /**
     * Reads from index 0 and returns 4 + packetLen. With packetLen 0, the bean's packetValue is
     * left untouched.
     */
    public static int parse(byte[] data, TLVPacket javaBean) throws Exception {
        int start = 0;
        int length = data.length - start;
        ByteBuffer buffer = ByteBuffer.wrap(data, start, length);
        javaBean.packetType = buffer.getShort();
        javaBean.packetLen = buffer.getShort();
        checkLength(buffer, javaBean.packetLen);
        byte[] packetValue = new byte[javaBean.packetLen];
        if (packetValue.length > 0) {
            buffer.get(packetValue);
            javaBean.packetValue = packetValue;
        }
        return buffer.position();
    }

    public static byte[] toBytes(TLVPacket javaBean) throws Exception {
        if (javaBean == null) return null;
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(javaBean));
        buffer.putShort(javaBean.packetType);
        buffer.putShort(javaBean.packetLen);
        // A missing value is written as packetLen zero bytes, which keeps the record at its
        // declared size.
        if (javaBean.packetValue == null || javaBean.packetValue.length == 0) {
            buffer.put(new byte[javaBean.packetLen]);
        } else {
            buffer.put(javaBean.packetValue);
        }
        return buffer.array();
    }

    /**
     * For example, packetLen 6 gives 2 + 2 + 6 = 10 bytes.
     */
    public static int parseLen(TLVPacket javaBean) {
    	if (javaBean == null) return 0;
    	int size = 0;
        size += 2; // packetType 2
        size += 2; // packetLen 2
        size += javaBean.packetLen; // packetValue
        return size;
    }

}
