/*
 * Encodes and decodes a search request that carries options: a TLV header, a 4-byte timestamp, a
 * 2-byte msgId, then two OptionFrame values in fixed order, flagFrame then limitFrame, each coded
 * by OptionFramePacketParser. OptionFrame lengths come from the frames themselves. So parse finds
 * limitFrame by advancing past flagFrame's parseLen, and parseLen sums both frames with the fixed
 * fields and the header to size the toBytes buffer.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.gateway.SearchDeviceOptionRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFramePacketParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SearchDeviceOptionRequestPacketPacketParser {
    public static final SearchDeviceOptionRequestPacket parse(byte[] data) throws Exception {
        SearchDeviceOptionRequestPacket result = new SearchDeviceOptionRequestPacket();
        parse(data,result);
        return result;
    }

    public static int parse(byte[] data,SearchDeviceOptionRequestPacket result) throws Exception {
        int offset = 0;
        offset = TLVHeaderPacketPacketParser.parse(data, result);

        ByteBuffer buffer = ByteBuffer.wrap(data, offset, data.length - offset);
        result.timestamp = buffer.getInt();
        result.msgId = buffer.getShort();
        // OptionFramePacketParser receives a copy of every remaining byte, because the frame's
        // length is unknown until it is parsed. The position is then advanced by parseLen of the
        // result, so the next frame starts right after this one. The Buffer casts make those calls
        // resolve to Buffer.position(int).
        byte[] FlagFrameBytes = new byte[buffer.remaining()];
        buffer.slice().get(FlagFrameBytes);
        OptionFrame flagFrame = result.flagFrame = OptionFramePacketParser.parse(FlagFrameBytes);
        ((Buffer) buffer).position(buffer.position() + OptionFramePacketParser.parseLen(flagFrame));
        // This step must follow the advance past flagFrame. Done earlier, it would decode the flag
        // bytes as the limit frame.
        byte[] LimitFrameBytes = new byte[buffer.remaining()];
        buffer.slice().get(LimitFrameBytes);
        OptionFrame limitFrame = result.limitFrame = OptionFramePacketParser.parse(LimitFrameBytes);
        ((Buffer) buffer).position(buffer.position() + OptionFramePacketParser.parseLen(limitFrame));
        return buffer.position();
    }

    public static byte[] toBytes(SearchDeviceOptionRequestPacket data) throws Exception {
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

        // A null array from OptionFramePacketParser.toBytes is skipped, so nothing is written for
        // that frame.
        byte[] FlagFrameBytes = OptionFramePacketParser.toBytes(data.flagFrame);
        if (FlagFrameBytes != null) {
            headerBuffer.put(FlagFrameBytes);
        }

        byte[] LimitFrameBytes = OptionFramePacketParser.toBytes(data.limitFrame);
        if (LimitFrameBytes != null) {
            headerBuffer.put(LimitFrameBytes);
        }

        return headerBuffer.array();
    }

    public static int parseLen(SearchDeviceOptionRequestPacket data) {
        int headerLen = 0;

        if (data==null) {
            return 0;
        }

        headerLen += 4;

        headerLen += 2;

        headerLen += OptionFramePacketParser.parseLen(data.flagFrame);

        headerLen += OptionFramePacketParser.parseLen(data.limitFrame);

        headerLen += TLVHeaderPacketPacketParser.parseLen(data);

        return headerLen;
    }
}
