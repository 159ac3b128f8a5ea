/*
 * Handles a reset packet that has no body: parse only fills the header, and toBytes writes only
 * the header bytes into a buffer sized by the header length.
 */
package cn.aldevia.sdk.core.java.model.parse.local;

import cn.aldevia.sdk.core.java.model.local.ResetPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

public class ResetPacketPacketParser {

    public static final ResetPacket parse(byte[] bytes) {
        ResetPacket target = new ResetPacket();
        parse(bytes, target);

        return target;
    }

    /**
     * The returned value is headerLen, because wrapping at that offset puts the buffer position
     * there and nothing further is read.
     */
    public static final int parse(byte[] bytes, ResetPacket target) {
        int headerLen = TLVHeaderPacketPacketParser.parse(bytes, target);
        ByteBuffer buffer = ByteBuffer.wrap(bytes, headerLen, bytes.length - headerLen);

        return buffer.position();
    }

    public static final byte[] toBytes(ResetPacket source) {
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(source));
        byte[] headerLen = TLVHeaderPacketPacketParser.toBytes(source);
        if (headerLen != null) {
            buffer.put(headerLen);
        }


        return buffer.array();
    }

    public static final int parseLen(ResetPacket source) {
        int len = 0;
        len += TLVHeaderPacketPacketParser.parseLen(source);
        return len;
    }

}
