/*
 * Converts a request that adds a list of triggers between bytes and a TriggerAddListRequestPacket.
 * After the TLV header come a 4-byte timestamp, a 2-byte msgId, a 1-byte triggerType and a 1-byte
 * triggerCount, then trigger option frames. The trigger loops are bounded by triggerCount, and
 * parse and toBytes also stop early when the buffer runs out.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.gateway.TriggerAddListRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFramePacketParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class TriggerAddListRequestPacketPacketParser {

    public static final TriggerAddListRequestPacket parse(byte[] arrayOfByte) throws Exception {
        TriggerAddListRequestPacket triggerAddListRequestPacket = new TriggerAddListRequestPacket();
        parse(arrayOfByte, triggerAddListRequestPacket);
        return triggerAddListRequestPacket;
    }


    public static int parse(byte[] arrayOfByte, TriggerAddListRequestPacket triggerAddListRequestPacket) throws Exception {
        int i = TLVHeaderPacketPacketParser.parse(arrayOfByte, triggerAddListRequestPacket);
        ByteBuffer byteBuffer = ByteBuffer.wrap(arrayOfByte, i, arrayOfByte.length - i);

        triggerAddListRequestPacket.timestamp = byteBuffer.getInt();
        triggerAddListRequestPacket.msgId = byteBuffer.getShort();
        triggerAddListRequestPacket.triggerType = byteBuffer.get();
        triggerAddListRequestPacket.triggerCount = byteBuffer.get();
        // A fresh list is assigned even when triggerCount is 0 or negative, so triggers is never
        // left unset by parse.
        triggerAddListRequestPacket.triggers = new ArrayList<OptionFrame>();
        int b = 0;
        // triggerCount is a signed byte, so a value of 0x80 or above reads as negative and no
        // frames are read. Stopping when no bytes remain means a short packet yields fewer
        // triggers than the count says.
        while ((b < triggerAddListRequestPacket.triggerCount) && byteBuffer.hasRemaining()) {
            byte[] tmp = new byte[byteBuffer.remaining()];
            byteBuffer.slice().get(tmp);
            OptionFrame optionFrame = OptionFramePacketParser.parse(tmp);
            // The buffer advances by the frame's parseLen, which must equal the bytes
            // OptionFramePacketParser.parse consumed.
            triggerAddListRequestPacket.triggers.add(optionFrame);
            ((Buffer) byteBuffer).position(byteBuffer.position() + OptionFramePacketParser.parseLen(optionFrame));
            b++;
        }

        return byteBuffer.position();

    }

    public static byte[] toBytes(TriggerAddListRequestPacket triggerAddListRequestPacket) throws Exception {
        if (triggerAddListRequestPacket == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(TriggerAddListRequestPacketPacketParser.parseLen(triggerAddListRequestPacket));

        // header
        byte[] header = TLVHeaderPacketPacketParser.toBytes(triggerAddListRequestPacket);
        if (header != null) {
            byteBuffer.put(header);
        }

        byteBuffer.putInt(triggerAddListRequestPacket.timestamp);
        byteBuffer.putShort(triggerAddListRequestPacket.msgId);
        byteBuffer.put(triggerAddListRequestPacket.triggerType);
        byteBuffer.put(triggerAddListRequestPacket.triggerCount);

        int b = 0;
        // Writes triggerCount frames by list index unless the buffer fills first.
        while ((b < triggerAddListRequestPacket.triggerCount) && byteBuffer.hasRemaining()) {
            byteBuffer.put(OptionFramePacketParser.toBytes(triggerAddListRequestPacket.triggers.get(b)));
            b++;
        }

        return byteBuffer.array();

    }

    /**
     * Sums the first min(triggerCount, triggers.size()) frames plus 8 fixed bytes and the header.
     * For example, a count of 3 with two 5-byte frames and a 4-byte header gives 10 + 8 + 4 = 22.
     */
    public static int parseLen(TriggerAddListRequestPacket triggerAddListRequestPacket) {
        if (triggerAddListRequestPacket == null) {
            return 0;
        }
        int totalLen = 0;


        {
            int b = 0;
            for (; b < triggerAddListRequestPacket.triggerCount; b++) {
                if (b >= triggerAddListRequestPacket.triggers.size()) {
                    break;
                }
                totalLen += OptionFramePacketParser.parseLen(triggerAddListRequestPacket.triggers.get(b));
            }
        }

        totalLen += (4 + 2 + 1 + 1);
        totalLen += TLVHeaderPacketPacketParser.parseLen(triggerAddListRequestPacket);
        return totalLen;
    }

}
