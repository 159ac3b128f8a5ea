/*
 * Converts the app's session-handshake request between bytes and its packet object. The header
 * parser reads the header first. The big-endian body follows: msgId, pairingId, timestamp, an auth
 * data length with its bytes, and finally a nested TLV frame held in topicRange. The frame parser
 * reads, writes and sizes the nested frame, so parseLen counts the header, 10 fixed bytes, the
 * auth data and the frame.
 */
package cn.aldevia.sdk.core.java.model.parse.local;

import cn.aldevia.sdk.core.java.model.local.SessionHandshakeRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVFramePacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

// APP发出连接认证请求到设备端
public class SessionHandshakeRequestPacketPacketParser {

    public static final SessionHandshakeRequestPacket parse(byte[] bytes) {
        SessionHandshakeRequestPacket target = new SessionHandshakeRequestPacket();
        parse(bytes, target);

        return target;
    }

    public static final int parse(byte[] bytes, SessionHandshakeRequestPacket target) {
        int headerLen = TLVHeaderPacketPacketParser.parse(bytes, target);
        ByteBuffer buffer = ByteBuffer.wrap(bytes, headerLen, bytes.length - headerLen);

        try {
            target.msgId = buffer.getShort();
            target.pairingId = buffer.getShort();
            target.timestamp = buffer.getInt();
            target.authDataLen = buffer.getShort();

            target.authData = new byte[checkedLength(target.authDataLen, buffer)];
            if (target.authData.length > 0) {
                buffer.get(target.authData);
            }

            {
                // The frame parser takes its own array, so all remaining bytes are copied through
                // a slice, which leaves this buffer's position untouched. The position is then
                // advanced by the parsed frame's length so the returned index covers the frame.
                byte[] temp = new byte[buffer.remaining()];
                buffer.slice().get(temp);
                target.topicRange = TLVFramePacketPacketParser.parse(temp);
                ((Buffer) buffer).position(buffer.position() + TLVFramePacketPacketParser.parseLen(target.topicRange));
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

    public static final byte[] toBytes(SessionHandshakeRequestPacket source) {
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(source));
        byte[] headerLen = TLVHeaderPacketPacketParser.toBytes(source);
        if (headerLen != null) {
            buffer.put(headerLen);
        }

        buffer.putShort(source.msgId);
        buffer.putShort(source.pairingId);
        buffer.putInt(source.timestamp);
        buffer.putShort(source.authDataLen);
        // Null or empty authData is written as authDataLen zero bytes to keep the layout parseLen
        // expects.
        if (source.authData != null && source.authData.length != 0) {
            buffer.put(source.authData);
        } else {
            buffer.put(new byte[source.authDataLen]);
        }

        if (source.topicRange != null) {
            buffer.put(TLVFramePacketPacketParser.toBytes(source.topicRange));
        } else {
            buffer.put(new byte[TLVFramePacketPacketParser.parseLen(source.topicRange)]);
        }


        return buffer.array();
    }

    public static final int parseLen(SessionHandshakeRequestPacket source) {
        int len = 0;
        // With authDataLen 32 the body before the frame is 10 + 32 = 42 bytes, and the frame's
        // length and the header length are added on top.
        len += 10; // msgId(16), pairingId(16), timestamp(32), authDataLen(16)
        len += source.authDataLen;
        len += TLVFramePacketPacketParser.parseLen(source.topicRange);
        len += TLVHeaderPacketPacketParser.parseLen(source);
        return len;
    }

}
