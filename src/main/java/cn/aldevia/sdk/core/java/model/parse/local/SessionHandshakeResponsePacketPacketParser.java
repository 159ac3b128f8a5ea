/*
 * Converts the device's session-handshake response between bytes and its packet object: the header
 * parser handles the header and this class handles the big-endian body. msgId and ret always
 * appear. When isSuccess() holds on ret, an 8-byte sessionId, a 1-byte networkProtocolType, a
 * 2-byte key length and the device session key bytes follow. parseLen mirrors these optional
 * fields, so the buffer toBytes allocates is filled exactly.
 */
package cn.aldevia.sdk.core.java.model.parse.local;

import cn.aldevia.sdk.core.java.model.local.SessionHandshakeResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

// 设备端收到APP连接认证的响应，发出代表设备端的认证信息给APP
public class SessionHandshakeResponsePacketPacketParser {

    public static final SessionHandshakeResponsePacket parse(byte[] bytes) {
        SessionHandshakeResponsePacket target = new SessionHandshakeResponsePacket();
        parse(bytes, target);

        return target;
    }

    public static final int parse(byte[] bytes, SessionHandshakeResponsePacket target) {
        int headerLen = TLVHeaderPacketPacketParser.parse(bytes, target);
        ByteBuffer buffer = ByteBuffer.wrap(bytes, headerLen, bytes.length - headerLen);

        try {
            target.msgId = buffer.getShort();
            target.ret = buffer.get();
            if (target.isSuccess()) {
                // The session id has a fixed size of 8, so no length is read. If fewer than 8
                // bytes remain, underflow is thrown and parsing stops with sessionId allocated but
                // still all zeros.
                target.sessionId = new byte[8];
                if (target.sessionId.length > 0) {
                    buffer.get(target.sessionId);
                }
            }

            if (target.isSuccess()) {
                target.networkProtocolType = buffer.get();
            }

            if (target.isSuccess()) {
                target.devSessionPubKeyLen = buffer.getShort();
            }

            if (target.isSuccess()) {
                // A negative length (a short wire value of 0x8000 or more) or one beyond the
                // remaining bytes throws through checkedLength and ends parsing.
                target.devSessionPubKey = new byte[checkedLength(target.devSessionPubKeyLen, buffer)];
                if (target.devSessionPubKey.length > 0) {
                    buffer.get(target.devSessionPubKey);
                }
            }

        } catch (BufferUnderflowException e) {
        }

        return buffer.position();
    }

    private static int checkedLength(int len, ByteBuffer buffer) {
        if (len < 0 || len > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        return len;
    }

    public static final byte[] toBytes(SessionHandshakeResponsePacket source) {
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(source));
        byte[] headerLen = TLVHeaderPacketPacketParser.toBytes(source);
        if (headerLen != null) {
            buffer.put(headerLen);
        }

        buffer.putShort(source.msgId);
        buffer.put(source.ret);
        if (source.isSuccess()) {
            // A null or empty sessionId is written as 8 zero bytes, so the fixed slot is always
            // filled.
            if (source.sessionId != null && source.sessionId.length != 0) {
                buffer.put(source.sessionId);
            } else {
                buffer.put(new byte[8]);
            }
        }

        if (source.isSuccess()) {
            buffer.put(source.networkProtocolType);
        }

        if (source.isSuccess()) {
            buffer.putShort(source.devSessionPubKeyLen);
        }

        if (source.isSuccess()) {
            if (source.devSessionPubKey != null && source.devSessionPubKey.length != 0) {
                buffer.put(source.devSessionPubKey);
            } else {
                buffer.put(new byte[source.devSessionPubKeyLen]);
            }
        }


        return buffer.array();
    }

    public static final int parseLen(SessionHandshakeResponsePacket source) {
        int len = 0;
        len += 3; // msgId(16), ret(8)
        len += source.isSuccess() ? 8 : 0;
        len += source.isSuccess() ? 1 : 0;
        len += source.isSuccess() ? 2 : 0;
        // On success with a 65-byte key the body is 3 + 8 + 1 + 2 + 65 = 79 bytes plus the header.
        // On failure it is 3 plus the header.
        len += source.isSuccess() ? source.devSessionPubKeyLen : 0;
        len += TLVHeaderPacketPacketParser.parseLen(source);
        return len;
    }

}
