/*
 * Encodes and decodes a search request: a TLV header followed by a 4-byte timestamp and a 2-byte
 * msgId. parse returns the absolute offset after msgId. toBytes writes header then body into a
 * buffer sized by parseLen, which is 6 plus the header's length.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.SearchDeviceRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

public class SearchDeviceRequestPacketPacketParser {
    public static final SearchDeviceRequestPacket parse(byte[] data) throws Exception {
        SearchDeviceRequestPacket result = new SearchDeviceRequestPacket();
        parse(data,result);
        return result;
    }

    /**
     * Input with fewer than 6 body bytes makes getInt or getShort throw BufferUnderflowException.
     * Any bytes after msgId are ignored and left out of the returned offset.
     */
    public static int parse(byte[] data,SearchDeviceRequestPacket result) throws Exception {
        int offset = 0;
        offset = TLVHeaderPacketPacketParser.parse(data, result);

        ByteBuffer buffer = ByteBuffer.wrap(data, offset, data.length - offset);
        result.timestamp = buffer.getInt();
        result.msgId = buffer.getShort();
        return buffer.position();
    }

    public static byte[] toBytes(SearchDeviceRequestPacket data) throws Exception {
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

        return headerBuffer.array();
    }

    public static int parseLen(SearchDeviceRequestPacket data) {
        int headerLen = 0;

        if (data==null) {
            return 0;
        }

        headerLen += 4;

        headerLen += 2;

        headerLen += TLVHeaderPacketPacketParser.parseLen(data);

        return headerLen;
    }
}
