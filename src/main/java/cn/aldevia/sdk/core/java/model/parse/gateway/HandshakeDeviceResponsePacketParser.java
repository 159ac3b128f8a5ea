/*
 * Converts a handshake reply between bytes and a HandshakeDeviceResponse. The reply is a TLV
 * header handled by TLVHeaderPacketPacketParser, then a big-endian 4-byte timestamp, 2-byte msgId
 * and 1-byte ret. When isSuccess() holds, an 8-byte sessionId and a 16-byte sessionKey follow.
 * parse, toBytes and parseLen all apply that same isSuccess() test, so they agree on which fields
 * are present and toBytes can size its buffer exactly from parseLen.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.HandshakeDeviceResponse;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

public class HandshakeDeviceResponsePacketParser {
    public static final HandshakeDeviceResponse parse(byte[] data) throws Exception {
        HandshakeDeviceResponse result = new HandshakeDeviceResponse();
        parse(data,result);
        return result;
    }

    public static int parse(byte[] data,HandshakeDeviceResponse result) throws Exception {
        int offset = 0;
        // The header parser returns the index where the body begins. Because the buffer is wrapped
        // from there, position() stays an absolute offset into data, so the value returned at the
        // end counts header and body together.
        offset = TLVHeaderPacketPacketParser.parse(data, result);

        ByteBuffer buffer = ByteBuffer.wrap(data, offset, data.length - offset);
        result.timestamp = buffer.getInt();
        result.msgId = buffer.getShort();
        result.ret = buffer.get();
        // ret is read before this test, so the check runs on a fully decoded status. On failure
        // the frame ends after ret and both session fields stay unset. Each read throws
        // BufferUnderflowException if fewer bytes remain than the field needs.
        if (result.isSuccess()) {{
            byte[] sessionIdBytes = new byte[8];
            int sessionIdSize = sessionIdBytes.length;
            if (sessionIdSize > 0) {
                buffer.get(sessionIdBytes);
                result.sessionId = sessionIdBytes;
            }
        }}
        if (result.isSuccess()) {{
            byte[] sessionKeyBytes = new byte[16];
            int sessionKeySize = sessionKeyBytes.length;
            if (sessionKeySize > 0) {
                buffer.get(sessionKeyBytes);
                result.sessionKey = sessionKeyBytes;
            }
        }}
        return buffer.position();
    }

    public static byte[] toBytes(HandshakeDeviceResponse data) throws Exception {
        if (data == null) {
            return null;
        }
        ByteBuffer headerBuffer = ByteBuffer.allocate(parseLen(data));

        byte[] TLVHeaderPacketBuffers = TLVHeaderPacketPacketParser.toBytes(data);
        if (TLVHeaderPacketBuffers != null) {
            headerBuffer.put(TLVHeaderPacketBuffers);
        }

        headerBuffer.putInt(data.timestamp);

        headerBuffer.putShort((short) data.msgId);

        headerBuffer.put((byte) data.ret);

        if (data.isSuccess()) {
            // A missing or empty sessionId becomes 8 zero bytes, so the frame keeps the length
            // parseLen counted. A non-empty array is written as given and needs to be 8 bytes long
            // to keep the layout parse expects.
            if (data.sessionId == null) {
                byte[] sessionIdBytes = new byte[8];
                headerBuffer.put(sessionIdBytes);
            } else {
                if (data.sessionId.length == 0) {
                    byte[] sessionIdBytes = new byte[8];
                    headerBuffer.put(sessionIdBytes);
                } else {
                    headerBuffer.put(data.sessionId);
                }
            }
        }

        if (data.isSuccess()) {
            if (data.sessionKey == null) {
                byte[] sessionKeyBytes = new byte[16];
                headerBuffer.put(sessionKeyBytes);
            } else {
                if (data.sessionKey.length == 0) {
                    byte[] sessionKeyBytes = new byte[16];
                    headerBuffer.put(sessionKeyBytes);
                } else {
                    headerBuffer.put(data.sessionKey);
                }
            }
        }

        return headerBuffer.array();
    }

    public static int parseLen(HandshakeDeviceResponse data) {
        int headerLen = 0;

        if (data==null) {
            return 0;
        }

        headerLen += 4;

        headerLen += 2;

        headerLen += 1;

        // Worked size: a successful reply needs 4+2+1+8+16 = 31 body bytes plus the header, and a
        // failed one needs 7 plus the header.
        if (data.isSuccess()) {
            int sessionIdBytesSize = 8;
            headerLen += sessionIdBytesSize;
        }

        if (data.isSuccess()) {
            int sessionKeyBytesSize = 16;
            headerLen += sessionKeyBytesSize;
        }

        headerLen += TLVHeaderPacketPacketParser.parseLen(data);

        return headerLen;
    }
}
