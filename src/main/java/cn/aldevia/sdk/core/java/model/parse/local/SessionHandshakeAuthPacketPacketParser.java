/*
 * Reads and writes an authentication body that, unlike the other packets here, carries no TLV
 * header. The body is a 4-byte timestamp, a 2-byte length with that many dhParamP bytes, a 1-byte
 * dhParamG, then a 2-byte length with the app session public key. All values are big-endian, and
 * parseLen sizes the array that toBytes fills.
 */
package cn.aldevia.sdk.core.java.model.parse.local;

import cn.aldevia.sdk.core.java.model.local.SessionHandshakeAuthPacket;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

// APP收到设备端连接认证请求，发出APP的认证
public class SessionHandshakeAuthPacketPacketParser {

    public static final SessionHandshakeAuthPacket parse(byte[] bytes) {
        SessionHandshakeAuthPacket target = new SessionHandshakeAuthPacket();
        parse(bytes, target);

        return target;
    }

    /**
     * headerLen is fixed at 0, so reading starts at index 0 and the returned position equals the
     * bytes consumed. A length that is negative or past the end stops parsing through the
     * swallowed underflow.
     */
    public static final int parse(byte[] bytes, SessionHandshakeAuthPacket target) {
        int headerLen = 0;
        ByteBuffer buffer = ByteBuffer.wrap(bytes, headerLen, bytes.length - headerLen);

        try {
            target.timestamp = buffer.getInt();

            target.dhParamPLen = buffer.getShort();

            target.dhParamP = new byte[checkedLength(target.dhParamPLen, buffer)];
            if (target.dhParamP.length > 0) {
                buffer.get(target.dhParamP);
            }

            target.dhParamG = buffer.get();

            target.appSessionPubKeyLen = buffer.getShort();

            target.appSessionPubKey = new byte[checkedLength(target.appSessionPubKeyLen, buffer)];
            if (target.appSessionPubKey.length > 0) {
                buffer.get(target.appSessionPubKey);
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

    public static final byte[] toBytes(SessionHandshakeAuthPacket source) {
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(source));

        buffer.putInt(source.timestamp);
        buffer.putShort(source.dhParamPLen);
        // A null or empty dhParamP is replaced by dhParamPLen zero bytes, so the layout still
        // matches parseLen.
        if (source.dhParamP != null && source.dhParamP.length != 0) {
            buffer.put(source.dhParamP);
        } else {
            buffer.put(new byte[source.dhParamPLen]);
        }

        buffer.put(source.dhParamG);
        buffer.putShort(source.appSessionPubKeyLen);
        if (source.appSessionPubKey != null && source.appSessionPubKey.length != 0) {
            buffer.put(source.appSessionPubKey);
        } else {
            buffer.put(new byte[source.appSessionPubKeyLen]);
        }


        return buffer.array();
    }

    /**
     * With dhParamPLen 128 and appSessionPubKeyLen 64 the total is 6 + 128 + 1 + 2 + 64 = 201
     * bytes.
     */
    public static final int parseLen(SessionHandshakeAuthPacket source) {
        int len = 0;
        len += 6; // timestamp(32), dhParamPLen(16)
        len += source.dhParamPLen;
        len += 1; // dhParamG(8)
        len += 2; // appSessionPubKeyLen(16)
        len += source.appSessionPubKeyLen;
        return len;
    }

}
