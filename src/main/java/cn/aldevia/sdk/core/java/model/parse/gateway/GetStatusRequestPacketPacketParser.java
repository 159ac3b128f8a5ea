/*
 * Converts a get-gateway-status request between bytes and its bean. The layout is a TLV header, a
 * 4-byte timestamp and a 2-byte message id. parse reads in the same order that toBytes writes, and
 * toBytes takes its exact buffer size from parseLen.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.GetStatusRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

/**
 * 获取网关状态
 */
public class GetStatusRequestPacketPacketParser {

    /** bytes 转bean */
    public static final GetStatusRequestPacket parse(byte[] data) throws Exception {
        GetStatusRequestPacket bean = new GetStatusRequestPacket();
        parse(data, bean);
        return bean;
    }

    /** 将 bytes 转到视图值中 */
    public static int parse(byte[] data,
                            GetStatusRequestPacket bean) throws Exception{
        // The header parser's return value is the index in data where the timestamp starts.
        int pos = TLVHeaderPacketPacketParser.parse(data, bean);
        ByteBuffer bb = ByteBuffer.wrap(data, pos, data.length - pos);
        bean.timestamp = bb.getInt();
        bean.msgId = bb.getShort();

        // Returns an absolute index into data, because wrap kept the original offsets.
        return bb.position();
    }

    /** 将 bean 转为 bytes */
    public static byte[] toBytes(GetStatusRequestPacket bean) throws Exception{
        if (bean == null) {
            return null;
        }

        // The array length comes from parseLen, so the two methods must agree field by field.
        ByteBuffer bb = ByteBuffer.allocate(parseLen(bean));
        byte[] data = TLVHeaderPacketPacketParser.toBytes(bean);
        if (data != null) {
            bb.put(data);
        }

        bb.putInt(bean.timestamp);
        bb.putShort(bean.msgId);

        return bb.array();
    }

    /** 获取bean长度 */
    public static int parseLen(GetStatusRequestPacket data) {
        if (data == null) {
            return 0;
        }

        int len = 0;

        len += TLVHeaderPacketPacketParser.parseLen(data); // parent
        // Example: a header of H bytes gives H + 6 bytes in total.
        len += 4; // u32 timestamp
        len += 2; // u16 msg_id

        return len;
    }
}
