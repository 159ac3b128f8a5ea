/*
 * Converts a get-device-list request between bytes and its bean. The layout is a TLV header
 * followed by a 4-byte timestamp and a 2-byte message id. parse fills an existing bean and returns
 * the end index in data. toBytes allocates exactly parseLen bytes and writes the header and then
 * the body, in the order parse reads them.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.GetDeviceListRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

/**
 * 获取设备列表
 */
public class GetDeviceListRequestPacketPacketParser {

    /** bytes 转bean */
    public static final GetDeviceListRequestPacket parse(byte[] data) throws Exception {
        GetDeviceListRequestPacket bean = new GetDeviceListRequestPacket();
        parse(data, bean);
        return bean;
    }

    /** 将 bytes 转到视图值中 */
    public static int parse(byte[] data,
                            GetDeviceListRequestPacket bean) throws Exception{
        // The body is read from the index that the header parser returns, and wrap keeps that
        // index absolute.
        int pos = TLVHeaderPacketPacketParser.parse(data, bean);
        ByteBuffer bb = ByteBuffer.wrap(data, pos, data.length - pos);
        bean.timestamp = bb.getInt();
        bean.msgId = bb.getShort();

        // The returned value is an index into data, one past the message id.
        return bb.position();
    }

    /** 将 bean 转为 bytes */
    public static byte[] toBytes(GetDeviceListRequestPacket bean) throws Exception{
        if (bean == null) {
            return null;
        }

        // The array is sized up front from parseLen, so any field added here must also be counted
        // there.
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
    public static int parseLen(GetDeviceListRequestPacket data) {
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
