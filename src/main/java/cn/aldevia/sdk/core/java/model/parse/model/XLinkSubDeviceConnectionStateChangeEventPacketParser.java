/*
 * Reads and writes a sub-device connection-state event laid out as a one-byte MAC length, that
 * many MAC bytes and one connection-state byte. parse reads from index 0 and calls no header
 * parser. toBytes writes the same order into a buffer of parseLen bytes, so any change to the
 * layout must be made in all three methods.
 */
package cn.aldevia.sdk.core.java.model.parse.model;

import cn.aldevia.sdk.core.model.XLinkSubDeviceConnectionStateChangeEvent;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class XLinkSubDeviceConnectionStateChangeEventPacketParser {

    public XLinkSubDeviceConnectionStateChangeEventPacketParser() {
    }

    /**
     * Throws BufferUnderflowException when macLen is negative or longer than what remains. parse
     * does not catch it.
     */
    private static void checkLength(ByteBuffer buffer, int len) {
        if (len < 0 || len > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
    }

    public static final XLinkSubDeviceConnectionStateChangeEvent parse(byte[] data) throws Exception {
        XLinkSubDeviceConnectionStateChangeEvent javaBean = new XLinkSubDeviceConnectionStateChangeEvent();
        parse(data, javaBean);
        return javaBean;
    }

    /**
     * Returns the offset after the state byte, which is 2 + macLen. A zero macLen leaves mac
     * unchanged.
     */
    public static int parse(byte[] data, XLinkSubDeviceConnectionStateChangeEvent javaBean) throws Exception {
        int start = 0;
        int length = data.length - start;
        ByteBuffer buffer = ByteBuffer.wrap(data, start, length);
        javaBean.macLen = buffer.get();
        checkLength(buffer, javaBean.macLen);
        byte[] mac = new byte[javaBean.macLen];
        if (mac.length > 0) {
            buffer.get(mac);
            javaBean.mac = mac;
        }
        javaBean.connectionState = buffer.get();
        return buffer.position();
    }

    public static byte[] toBytes(XLinkSubDeviceConnectionStateChangeEvent javaBean) throws Exception {
        if (javaBean == null) return null;
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(javaBean));
        buffer.put(javaBean.macLen);
        // A missing MAC is written as macLen zero bytes, so the state byte stays at its declared
        // offset.
        if (javaBean.mac == null || javaBean.mac.length == 0) {
            buffer.put(new byte[javaBean.macLen]);
        } else {
            buffer.put(javaBean.mac);
        }
        buffer.put(javaBean.connectionState);
        return buffer.array();
    }

    /**
     * For example, a 6-byte MAC gives 1 + 6 + 1 = 8 bytes.
     */
    public static int parseLen(XLinkSubDeviceConnectionStateChangeEvent javaBean) {
    	if (javaBean == null) return 0;
    	int size = 0;
        size += 1; // macLen 1
        size += javaBean.macLen; // mac
        size += 1; // connectionState 1
        return size;
    }

}
