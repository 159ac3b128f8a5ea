/*
 * Converts a get-gateway-status response between bytes and its bean. After the TLV header,
 * timestamp, message id and result byte, a successful response adds a mode byte, a
 * connection-state byte and a 2-byte paired-client value. A failed response ends at the result
 * byte. parse, toBytes and parseLen each test isSuccess() before every one of these three fields,
 * so the three methods stay aligned.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.GetStatusResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

/**
 * 获取网关状态
 */
public class GetStatusResponsePacketPacketParser {

    /** bytes 转bean */
    public static final GetStatusResponsePacket parse(byte[] data) throws Exception {
        GetStatusResponsePacket bean = new GetStatusResponsePacket();
        parse(data, bean);
        return bean;
    }

    /** 将 bytes 转到视图值中 */
    public static int parse(byte[] data,
                            GetStatusResponsePacket bean) throws Exception{
        int pos = TLVHeaderPacketPacketParser.parse(data, bean);
        ByteBuffer bb = ByteBuffer.wrap(data, pos, data.length - pos);
        bean.timestamp = bb.getInt();
        bean.msgId = bb.getShort();
        bean.ret = (byte)bb.get();
        // Each of the three trailing fields has its own isSuccess() check. On failure none of them
        // is read, and the bean keeps its prior values for them.
        if (bean.isSuccess()) {
            bean.mode = (byte)bb.get();
        }
        if (bean.isSuccess()) {
            bean.connectionState = (byte)bb.get();
        }
        if (bean.isSuccess()) {
            bean.pairedClient = bb.getShort();
        }

        return bb.position();
    }

    /** 将 bean 转为 bytes */
    public static byte[] toBytes(GetStatusResponsePacket bean) throws Exception{
        if (bean == null) {
            return null;
        }

        // The buffer is exactly parseLen bytes, so it has room for the optional fields only when
        // isSuccess() holds.
        ByteBuffer bb = ByteBuffer.allocate(parseLen(bean));
        byte[] data = TLVHeaderPacketPacketParser.toBytes(bean);
        if (data != null) {
            bb.put(data);
        }

        bb.putInt(bean.timestamp);
        bb.putShort(bean.msgId);
        bb.put((byte)bean.ret);
        if (bean.isSuccess()) {
            bb.put((byte)bean.mode);
        }
        if (bean.isSuccess()) {
            bb.put((byte)bean.connectionState);
        }
        if (bean.isSuccess()) {
            bb.putShort(bean.pairedClient);
        }

        return bb.array();
    }

    /** 获取bean长度 */
    public static int parseLen(GetStatusResponsePacket data) {
        if (data == null) {
            return 0;
        }

        int len = 0;

        len += TLVHeaderPacketPacketParser.parseLen(data); // parent
        len += 4; // u32 timestamp
        len += 2; // u16 msg_id
        len += 1; // u8 ret
        // Example: for a header of H bytes, a failed result gives H + 7 bytes and a success gives
        // H + 7 + 1 + 1 + 2 = H + 11 bytes.
        if (data.isSuccess()) {
            len += 1; // u8 mode
        }
        if (data.isSuccess()) {
            len += 1; // u8 connection_state
        }
        if (data.isSuccess()) {
            len += 2; // u16 paired_client
        }

        return len;
    }
}
