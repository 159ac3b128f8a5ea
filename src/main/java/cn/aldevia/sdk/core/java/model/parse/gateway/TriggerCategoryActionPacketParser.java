/*
 * Converts a category trigger action between bytes and a TriggerCategoryAction. The option-frame
 * header handled by TriggerActionPacketParser comes first, then a 4-byte categoryId, a 1-byte
 * pidDataPointFrameSize and that many frames handled by PidDataPointFramePacketParser. Each method
 * calls the matching TriggerActionPacketParser method first, so this class only appends its own
 * fields after the inherited prefix.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.PidDataPointFrame;
import cn.aldevia.sdk.core.java.model.gateway.TriggerCategoryAction;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class TriggerCategoryActionPacketParser {

    public static final TriggerCategoryAction parse(byte[] arrayOfByte) throws Exception {
        TriggerCategoryAction triggerCategoryAction = new TriggerCategoryAction();
        parse(arrayOfByte, triggerCategoryAction);
        return triggerCategoryAction;
    }


    public static int parse(byte[] arrayOfByte, TriggerCategoryAction triggerCategoryAction) throws Exception {
        // The action parser returns the absolute index just past its header, and categoryId is
        // read from there.
        int i = TriggerActionPacketParser.parse(arrayOfByte, triggerCategoryAction);
        ByteBuffer byteBuffer = ByteBuffer.wrap(arrayOfByte, i, arrayOfByte.length - i);

        triggerCategoryAction.categoryId = byteBuffer.getInt();
        triggerCategoryAction.pidDataPointFrameSize = byteBuffer.get();
        triggerCategoryAction.pidDataPointFrames = new ArrayList<PidDataPointFrame>();
        int b = 0;
        // pidDataPointFrameSize is a signed byte, so 0x80 and above read as negative and no frames
        // are read. The loop also ends early when the array runs out.
        while ((b < triggerCategoryAction.pidDataPointFrameSize) && byteBuffer.hasRemaining()) {
            byte[] tmp = new byte[byteBuffer.remaining()];
            byteBuffer.slice().get(tmp);
            PidDataPointFrame pidDataPointFrame = PidDataPointFramePacketParser.parse(tmp);
            triggerCategoryAction.pidDataPointFrames.add(pidDataPointFrame);
            ((Buffer) byteBuffer).position(byteBuffer.position() + PidDataPointFramePacketParser.parseLen(pidDataPointFrame));
            b++;
        }

        return byteBuffer.position();

    }

    public static byte[] toBytes(TriggerCategoryAction triggerCategoryAction) throws Exception {
        if (triggerCategoryAction == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(TriggerCategoryActionPacketParser.parseLen(triggerCategoryAction));

        // header
        byte[] header = TriggerActionPacketParser.toBytes(triggerCategoryAction);
        if (header != null) {
            byteBuffer.put(header);
        }

        byteBuffer.putInt(triggerCategoryAction.categoryId);
        byteBuffer.put(triggerCategoryAction.pidDataPointFrameSize);

        int b = 0;
        // Writes frames by list index up to the size field, stopping early if the buffer is full.
        while ((b < triggerCategoryAction.pidDataPointFrameSize) && byteBuffer.hasRemaining()) {
            byteBuffer.put(PidDataPointFramePacketParser.toBytes(triggerCategoryAction.pidDataPointFrames.get(b)));
            b++;
        }

        return byteBuffer.array();

    }

    /**
     * Sums the first min(pidDataPointFrameSize, list size) frames, 5 fixed bytes and the action
     * header. For example, two 7-byte frames under a 6-byte header give 14 + 5 + 6 = 25.
     */
    public static int parseLen(TriggerCategoryAction triggerCategoryAction) {
        if (triggerCategoryAction == null) {
            return 0;
        }
        int totalLen = 0;


        {
            int b = 0;
            for (; b < triggerCategoryAction.pidDataPointFrameSize; b++) {
                if (b >= triggerCategoryAction.pidDataPointFrames.size()) {
                    break;
                }
                totalLen += PidDataPointFramePacketParser.parseLen(triggerCategoryAction.pidDataPointFrames.get(b));
            }
        }

        totalLen += (4 + 1);
        totalLen += TriggerActionPacketParser.parseLen(triggerCategoryAction);
        return totalLen;
    }

}
