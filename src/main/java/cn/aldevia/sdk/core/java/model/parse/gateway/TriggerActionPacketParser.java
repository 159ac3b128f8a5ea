/*
 * Handles the shared prefix of trigger actions, which consists only of an option-frame header
 * handled by OptionFrameHeaderPacketPacketParser. TriggerCategoryActionPacketParser calls parse,
 * toBytes and parseLen from here first and then appends its own fields.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.TriggerAction;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFrameHeaderPacketPacketParser;

import java.nio.ByteBuffer;

public class TriggerActionPacketParser {

    public static final TriggerAction parse(byte[] arrayOfByte) throws Exception {
        TriggerAction triggerAction = new TriggerAction();
        parse(arrayOfByte, triggerAction);
        return triggerAction;
    }


    /**
     * Nothing follows the option-frame header here, so the wrap only turns the header parser's
     * offset into the returned position, and the result equals that offset.
     */
    public static int parse(byte[] arrayOfByte, TriggerAction triggerAction) throws Exception {
        int i = OptionFrameHeaderPacketPacketParser.parse(arrayOfByte, triggerAction);
        ByteBuffer byteBuffer = ByteBuffer.wrap(arrayOfByte, i, arrayOfByte.length - i);

        return byteBuffer.position();

    }

    /**
     * The output is exactly the header bytes; if the header serializer returns null, an all-zero
     * buffer of parseLen bytes is returned.
     */
    public static byte[] toBytes(TriggerAction triggerAction) throws Exception {
        if (triggerAction == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(TriggerActionPacketParser.parseLen(triggerAction));

        // header
        byte[] header = OptionFrameHeaderPacketPacketParser.toBytes(triggerAction);
        if (header != null) {
            byteBuffer.put(header);
        }

        return byteBuffer.array();

    }

    /**
     * The length is just the header's length, so subclasses add their own field sizes on top of
     * it.
     */
    public static int parseLen(TriggerAction triggerAction) {
        if (triggerAction == null) {
            return 0;
        }
        int totalLen = 0;

        totalLen += OptionFrameHeaderPacketPacketParser.parseLen(triggerAction);
        return totalLen;
    }

}
