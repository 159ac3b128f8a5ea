/*
 * Reads and writes a sub-device hardware-state event: a length-prefixed MAC, a length-prefixed pid
 * and a final deviceState byte, where each prefix is one byte. parse starts at index 0 and checks
 * each declared length against the remaining bytes before reading. toBytes writes the same order
 * into a buffer sized by parseLen.
 */
package cn.aldevia.sdk.core.java.model.parse.model;

import cn.aldevia.sdk.core.model.XLinkSubDeviceHardwareStateChangeEvent;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class XLinkSubDeviceHardwareStateChangeEventPacketParser {

    public XLinkSubDeviceHardwareStateChangeEventPacketParser() {
    }

    /**
     * Throws BufferUnderflowException for a negative length or one that exceeds the remaining
     * bytes. parse lets it propagate.
     */
    private static void checkLength(ByteBuffer buffer, int len) {
        if (len < 0 || len > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
    }

    public static final XLinkSubDeviceHardwareStateChangeEvent parse(byte[] data) throws Exception {
        XLinkSubDeviceHardwareStateChangeEvent javaBean = new XLinkSubDeviceHardwareStateChangeEvent();
        parse(data, javaBean);
        return javaBean;
    }

    /**
     * Returns 3 + macLen + pidLen on success. An empty MAC or pid leaves the matching array field
     * as it was. A short buffer or a bad length throws partway through, after the earlier fields
     * have already been stored in the bean.
     */
    public static int parse(byte[] data, XLinkSubDeviceHardwareStateChangeEvent javaBean) throws Exception {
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
        javaBean.pidLen = buffer.get();
        checkLength(buffer, javaBean.pidLen);
        byte[] pid = new byte[javaBean.pidLen];
        if (pid.length > 0) {
            buffer.get(pid);
            javaBean.pid = pid;
        }
        javaBean.deviceState = buffer.get();
        return buffer.position();
    }

    public static byte[] toBytes(XLinkSubDeviceHardwareStateChangeEvent javaBean) throws Exception {
        if (javaBean == null) return null;
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(javaBean));
        buffer.put(javaBean.macLen);
        // Missing arrays are zero-filled to their declared lengths, so the pid prefix and the
        // state byte land where the lengths say.
        if (javaBean.mac == null || javaBean.mac.length == 0) {
            buffer.put(new byte[javaBean.macLen]);
        } else {
            buffer.put(javaBean.mac);
        }
        buffer.put(javaBean.pidLen);
        if (javaBean.pid == null || javaBean.pid.length == 0) {
            buffer.put(new byte[javaBean.pidLen]);
        } else {
            buffer.put(javaBean.pid);
        }
        buffer.put(javaBean.deviceState);
        return buffer.array();
    }

    /**
     * For example, macLen 6 and pidLen 4 give 1 + 6 + 1 + 4 + 1 = 13 bytes.
     */
    public static int parseLen(XLinkSubDeviceHardwareStateChangeEvent javaBean) {
    	if (javaBean == null) return 0;
    	int size = 0;
        size += 1; // macLen 1
        size += javaBean.macLen; // mac
        size += 1; // pidLen 1
        size += javaBean.pidLen; // pid
        size += 1; // deviceState 1
        return size;
    }

}
