/*
 * Converts a trigger-creation response between bytes and a TriggerAddResponsePacket. The TLV
 * header is followed by a 4-byte timestamp, a 2-byte msgId and a 1-byte ret. A 4-byte triggerId is
 * present only when isSuccess() holds, and parse, toBytes and parseLen each apply that same test.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.TriggerAddResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

public class TriggerAddResponsePacketPacketParser {

    public static final TriggerAddResponsePacket parse(byte[] arrayOfByte) throws Exception {
        TriggerAddResponsePacket triggerAddResponsePacket = new TriggerAddResponsePacket();
        parse(arrayOfByte, triggerAddResponsePacket);
        return triggerAddResponsePacket;
    }


    public static int parse(byte[] arrayOfByte, TriggerAddResponsePacket triggerAddResponsePacket) throws Exception {
        int i = TLVHeaderPacketPacketParser.parse(arrayOfByte, triggerAddResponsePacket);
        ByteBuffer byteBuffer = ByteBuffer.wrap(arrayOfByte, i, arrayOfByte.length - i);

        triggerAddResponsePacket.timestamp = byteBuffer.getInt();
        triggerAddResponsePacket.msgId = byteBuffer.getShort();
        triggerAddResponsePacket.ret = byteBuffer.get();
        // On failure triggerId is not read, so it keeps whatever the packet object already held.
        if (triggerAddResponsePacket.isSuccess()) {
            triggerAddResponsePacket.triggerId = byteBuffer.getInt();
        }

        return byteBuffer.position();

    }

    public static byte[] toBytes(TriggerAddResponsePacket triggerAddResponsePacket) throws Exception {
        if (triggerAddResponsePacket == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(TriggerAddResponsePacketPacketParser.parseLen(triggerAddResponsePacket));

        // header
        byte[] header = TLVHeaderPacketPacketParser.toBytes(triggerAddResponsePacket);
        if (header != null) {
            byteBuffer.put(header);
        }

        byteBuffer.putInt(triggerAddResponsePacket.timestamp);
        byteBuffer.putShort(triggerAddResponsePacket.msgId);
        byteBuffer.put(triggerAddResponsePacket.ret);
        // On failure the triggerId is not written, even if the field is set, and the buffer is 4
        // bytes shorter to match.
        if (triggerAddResponsePacket.isSuccess()) {
            byteBuffer.putInt(triggerAddResponsePacket.triggerId);
        }

        return byteBuffer.array();

    }

    /**
     * A success gives 11 bytes after the header and a failure gives 7; with a 4-byte header these
     * come to 15 and 11.
     */
    public static int parseLen(TriggerAddResponsePacket triggerAddResponsePacket) {
        if (triggerAddResponsePacket == null) {
            return 0;
        }
        int totalLen = 0;
        if (triggerAddResponsePacket.isSuccess()) {
            if (triggerAddResponsePacket.isSuccess()) {
                totalLen += 4;
            }
        }

        totalLen += (4 + 2 + 1);
        totalLen += TLVHeaderPacketPacketParser.parseLen(triggerAddResponsePacket);
        return totalLen;
    }

}
