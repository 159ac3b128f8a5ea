/*
 * Reads and writes a sub-device operation-result event: a length-prefixed MAC, a length-prefixed
 * pid, one operationType byte, one code byte and a length-prefixed desc, where every prefix is one
 * byte. parse walks these fields in order from index 0, checks each declared length before
 * reading, and returns the offset reached. toBytes emits the same order into a buffer sized by
 * parseLen, so the three methods must agree field by field.
 */
package cn.aldevia.sdk.core.java.model.parse.model;

import cn.aldevia.sdk.core.model.XLinkSubDeviceOperationResultEvent;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class XLinkSubDeviceOperationResultEventPacketParser {

    public XLinkSubDeviceOperationResultEventPacketParser() {
    }

    /**
     * Throws BufferUnderflowException when a length is negative or exceeds the remaining bytes.
     * parse does not catch it.
     */
    private static void checkLength(ByteBuffer buffer, int len) {
        if (len < 0 || len > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
    }

    public static final XLinkSubDeviceOperationResultEvent parse(byte[] data) throws Exception {
        XLinkSubDeviceOperationResultEvent javaBean = new XLinkSubDeviceOperationResultEvent();
        parse(data, javaBean);
        return javaBean;
    }

    /**
     * Returns 5 + macLen + pidLen + descLen. Fields are stored as they are read, so a failure on
     * desc leaves mac, pid, operationType and code already set. A zero length leaves the matching
     * array field unchanged.
     */
    public static int parse(byte[] data, XLinkSubDeviceOperationResultEvent javaBean) throws Exception {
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
        javaBean.operationType = buffer.get();
        javaBean.code = buffer.get();
        javaBean.descLen = buffer.get();
        checkLength(buffer, javaBean.descLen);
        byte[] desc = new byte[javaBean.descLen];
        if (desc.length > 0) {
            buffer.get(desc);
            javaBean.desc = desc;
        }
        return buffer.position();
    }

    public static byte[] toBytes(XLinkSubDeviceOperationResultEvent javaBean) throws Exception {
        if (javaBean == null) return null;
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(javaBean));
        buffer.put(javaBean.macLen);
        // Each missing array is written as zeros of its declared length, so later fields stay at
        // the offsets the prefixes imply.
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
        buffer.put(javaBean.operationType);
        buffer.put(javaBean.code);
        buffer.put(javaBean.descLen);
        if (javaBean.desc == null || javaBean.desc.length == 0) {
            buffer.put(new byte[javaBean.descLen]);
        } else {
            buffer.put(javaBean.desc);
        }
        return buffer.array();
    }

    /**
     * For example, macLen 6, pidLen 4 and descLen 2 give 1 + 6 + 1 + 4 + 1 + 1 + 1 + 2 = 17 bytes.
     */
    public static int parseLen(XLinkSubDeviceOperationResultEvent javaBean) {
    	if (javaBean == null) return 0;
    	int size = 0;
        size += 1; // macLen 1
        size += javaBean.macLen; // mac
        size += 1; // pidLen 1
        size += javaBean.pidLen; // pid
        size += 1; // operationType 1
        size += 1; // code 1
        size += 1; // descLen 1
        size += javaBean.descLen; // desc
        return size;
    }

}
