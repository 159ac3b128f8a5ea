/*
 * Converts a get-attribute request between its byte form and its bean. The layout is a TLV header
 * handled by TLVHeaderPacketPacketParser, then a 4-byte timestamp, a 2-byte message id and a
 * 1-byte type, in ByteBuffer's default big-endian order. parse reads the header and then the body.
 * toBytes sizes its buffer with parseLen and writes the fields in the same order, so all three
 * methods must list the fields identically.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.GetAttributeRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

/**
 * 获取设备属性
 */
public class GetAttributeRequestPacketPacketParser {

    /** bytes 转bean */
    public static final GetAttributeRequestPacket parse(byte[] data) throws Exception {
        // Creates a fresh bean and discards the end offset that the two-argument parse returns.
        GetAttributeRequestPacket bean = new GetAttributeRequestPacket();
        parse(data, bean);
        return bean;
    }

    /** 将 bytes 转到视图值中 */
    public static int parse(byte[] data,
                            GetAttributeRequestPacket bean) throws Exception{
        // The header parser fills the header part of the bean, and its return value is used as the
        // index in data where the body starts.
        int pos = TLVHeaderPacketPacketParser.parse(data, bean);
        // wrap keeps absolute indexes into data, so the final bb.position() is an index into the
        // whole array, not a count measured from pos.
        ByteBuffer bb = ByteBuffer.wrap(data, pos, data.length - pos);
        bean.timestamp = bb.getInt();
        bean.msgId = bb.getShort();
        bean.type = (byte)bb.get();

        return bb.position();
    }

    /** 将 bean 转为 bytes */
    public static byte[] toBytes(GetAttributeRequestPacket bean) throws Exception{
        if (bean == null) {
            return null;
        }

        // The buffer is exactly parseLen bytes, so bb.array() returns the finished message with no
        // spare bytes.
        ByteBuffer bb = ByteBuffer.allocate(parseLen(bean));
        byte[] data = TLVHeaderPacketPacketParser.toBytes(bean);
        if (data != null) {
            bb.put(data);
        }

        bb.putInt(bean.timestamp);
        bb.putShort(bean.msgId);
        bb.put((byte)bean.type);

        return bb.array();
    }

    /** 获取bean长度 */
    public static int parseLen(GetAttributeRequestPacket data) {
        if (data == null) {
            return 0;
        }

        int len = 0;

        len += TLVHeaderPacketPacketParser.parseLen(data); // parent
        // Example: a header of H bytes gives H + 4 + 2 + 1 = H + 7 bytes in total.
        len += 4; // u32 timestamp
        len += 2; // u16 msg_id
        len += 1; // u8 type

        return len;
    }
}
