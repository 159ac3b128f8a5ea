/*
 * Converts a set-attribute request between bytes and a SetAttributeRequestPacket. The layout is
 * the TLV header, a 4-byte timestamp, a 2-byte msgId, a 1-byte attrCount, then attribute frames
 * handled by OptionFramePacketParser. The attribute loops in parse and toBytes are driven by
 * buffer space rather than by attrCount. That makes parseLen, which sizes the output buffer, the
 * value that decides how many attributes are written.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.gateway.SetAttributeRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFramePacketParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class SetAttributeRequestPacketPacketParser {

    public static final SetAttributeRequestPacket parse(byte[] arrayOfByte) throws Exception {
        SetAttributeRequestPacket setAttributeRequestPacket = new SetAttributeRequestPacket();
        parse(arrayOfByte, setAttributeRequestPacket);
        return setAttributeRequestPacket;
    }


    /**
     * Returns the absolute index in arrayOfByte just past the last attribute read.
     */
    public static int parse(byte[] arrayOfByte, SetAttributeRequestPacket setAttributeRequestPacket) throws Exception {
        int i = TLVHeaderPacketPacketParser.parse(arrayOfByte, setAttributeRequestPacket);
        ByteBuffer byteBuffer = ByteBuffer.wrap(arrayOfByte, i, arrayOfByte.length - i);

        setAttributeRequestPacket.timestamp = byteBuffer.getInt();
        setAttributeRequestPacket.msgId = byteBuffer.getShort();
        setAttributeRequestPacket.attrCount = byteBuffer.get();
        // attrCount is a signed byte, so a value of 0x80 or above reads as negative and skips the
        // attribute list, leaving attributes unassigned here.
        if (setAttributeRequestPacket.attrCount > 0) {
            setAttributeRequestPacket.attributes = new ArrayList<OptionFrame>();
            int b = 0;
            // Frames are read until the array is exhausted, not until attrCount of them; each copy
            // of the unread tail lets OptionFramePacketParser start at index 0.
            while ((b < Integer.MAX_VALUE) && byteBuffer.hasRemaining()) {
                byte[] tmp = new byte[byteBuffer.remaining()];
                byteBuffer.slice().get(tmp);
                OptionFrame subPicDataPointFrame = OptionFramePacketParser.parse(tmp);
                // Advancing by the frame's parseLen relies on it matching what
                // OptionFramePacketParser.parse consumed.
                setAttributeRequestPacket.attributes.add(subPicDataPointFrame);
                ((Buffer) byteBuffer).position(byteBuffer.position() + OptionFramePacketParser.parseLen(subPicDataPointFrame));
                b++;
            }
        }
        return byteBuffer.position();

    }

    public static byte[] toBytes(SetAttributeRequestPacket setAttributeRequestPacket) throws Exception {
        if (setAttributeRequestPacket == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(SetAttributeRequestPacketPacketParser.parseLen(setAttributeRequestPacket));

        // header
        byte[] header = TLVHeaderPacketPacketParser.toBytes(setAttributeRequestPacket);
        if (header != null) {
            byteBuffer.put(header);
        }

        byteBuffer.putInt(setAttributeRequestPacket.timestamp);
        byteBuffer.putShort(setAttributeRequestPacket.msgId);
        byteBuffer.put(setAttributeRequestPacket.attrCount);
        if (setAttributeRequestPacket.attrCount > 0) {
            int b = 0;
            // The loop ends once the buffer, sized by parseLen, has no room left, which is after
            // the last attribute that parseLen counted.
            while ((b < Integer.MAX_VALUE) && byteBuffer.hasRemaining()) {
                byteBuffer.put(OptionFramePacketParser.toBytes(setAttributeRequestPacket.attributes.get(b)));
                b++;
            }
        }

        return byteBuffer.array();

    }

    /**
     * Counts 7 fixed bytes, the header and every listed attribute when attrCount is positive. For
     * example, two 6-byte attributes under a 4-byte header give 12 + 7 + 4 = 23.
     */
    public static int parseLen(SetAttributeRequestPacket setAttributeRequestPacket) {
        if (setAttributeRequestPacket == null) {
            return 0;
        }
        int totalLen = 0;
        if (setAttributeRequestPacket.attrCount > 0) {
            int b = 0;
            for (; b < Integer.MAX_VALUE; b++) {
                if (b >= setAttributeRequestPacket.attributes.size()) {
                    break;
                }
                totalLen += OptionFramePacketParser.parseLen(setAttributeRequestPacket.attributes.get(b));
            }
        }

        totalLen += (4 + 2 + 1);
        totalLen += TLVHeaderPacketPacketParser.parseLen(setAttributeRequestPacket);
        return totalLen;
    }

}
