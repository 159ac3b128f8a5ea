/*
 * Encodes and decodes a frame with no TLV header. It holds a 2-byte payloadLen, a 1-byte pidLen,
 * pidLen bytes of pid, a 2-byte dataPointLen and dataPointLen bytes of dataPointPayload. The two
 * length fields govern both directions: parse reads that many bytes for each array after
 * checkLength has bounded them, and parseLen adds them to 5 fixed bytes to size the toBytes
 * buffer. Example: pidLen 3 and dataPointLen 5 give 2+1+3+2+5 = 13 bytes, and parse on such input
 * returns 13.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.PidDataPointFrame;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PidDataPointFramePacketParser {
    public static final PidDataPointFrame parse(byte[] data) throws Exception {
        PidDataPointFrame result = new PidDataPointFrame();
        parse(data,result);
        return result;
    }

    public static int parse(byte[] data,PidDataPointFrame result) throws Exception {
        int offset = 0;

        ByteBuffer buffer = ByteBuffer.wrap(data, offset, data.length - offset);
        // payloadLen is stored as read and does not bound the fields that follow.
        result.payloadLen = buffer.getShort();
        // get() is signed, so a pidLen byte of 0x80 or higher becomes negative and checkLength
        // throws. The usable range is 0 to 127.
        result.pidLen = buffer.get();
        {
            checkLength(buffer, result.pidLen);
            byte[] pidBytes = new byte[result.pidLen];
            int pidSize = pidBytes.length;
            if (pidSize > 0) {
                buffer.get(pidBytes);
                result.pid = pidBytes;
            }
        }
        // As with pidLen, a zero length skips the read and leaves dataPointPayload unassigned. A
        // negative value, or one larger than the bytes left, throws BufferUnderflowException.
        result.dataPointLen = buffer.getShort();
        {
            checkLength(buffer, result.dataPointLen);
            byte[] dataPointPayloadBytes = new byte[result.dataPointLen];
            int dataPointPayloadSize = dataPointPayloadBytes.length;
            if (dataPointPayloadSize > 0) {
                buffer.get(dataPointPayloadBytes);
                result.dataPointPayload = dataPointPayloadBytes;
            }
        }
        return buffer.position();
    }

    private static void checkLength(ByteBuffer buffer, int length) {
        if (length < 0 || length > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
    }

    public static byte[] toBytes(PidDataPointFrame data) throws Exception {
        if (data == null) {
            return null;
        }
        ByteBuffer headerBuffer = ByteBuffer.allocate(parseLen(data));

        headerBuffer.putShort((short) data.payloadLen);

        headerBuffer.put((byte) data.pidLen);

        // Null or empty arrays are replaced by zero bytes of the declared length, keeping the
        // layout parseLen counted. Non-empty arrays are written as given and need to match their
        // length field.
        if (data.pid == null) {
            byte[] pidBytes = new byte[data.pidLen];
            headerBuffer.put(pidBytes);
        } else {
            if (data.pid.length == 0) {
                byte[] pidBytes = new byte[data.pidLen];
                headerBuffer.put(pidBytes);
            } else {
                headerBuffer.put(data.pid);
            }
        }

        headerBuffer.putShort((short) data.dataPointLen);

        if (data.dataPointPayload == null) {
            byte[] dataPointPayloadBytes = new byte[data.dataPointLen];
            headerBuffer.put(dataPointPayloadBytes);
        } else {
            if (data.dataPointPayload.length == 0) {
                byte[] dataPointPayloadBytes = new byte[data.dataPointLen];
                headerBuffer.put(dataPointPayloadBytes);
            } else {
                headerBuffer.put(data.dataPointPayload);
            }
        }

        return headerBuffer.array();
    }

    public static int parseLen(PidDataPointFrame data) {
        int headerLen = 0;

        if (data==null) {
            return 0;
        }

        headerLen += 2;

        headerLen += 1;

        if (true) {
            int pidBytesSize = data.pidLen;
            headerLen += pidBytesSize;
        }

        headerLen += 2;

        if (true) {
            int dataPointPayloadBytesSize = data.dataPointLen;
            headerLen += dataPointPayloadBytesSize;
        }

        return headerLen;
    }
}
