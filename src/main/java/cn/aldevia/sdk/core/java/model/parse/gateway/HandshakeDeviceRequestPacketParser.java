/*
 * Converts a device handshake request between bytes and its bean. The layout is a TLV header, a
 * timestamp and a message id, followed by two variable-length parts in fixed order: a device
 * identifier frame, then an option frame for the topic range. parse locates the second frame by
 * advancing past the first using that frame's parseLen, and toBytes writes both frames in the same
 * order into a buffer sized by parseLen.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.HandshakeDeviceRequest;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFramePacketParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 握手设备信息请求
 */
public class HandshakeDeviceRequestPacketParser {

    /** bytes 转bean */
    public static final HandshakeDeviceRequest parse(byte[] data) throws Exception {
        HandshakeDeviceRequest bean = new HandshakeDeviceRequest();
        parse(data, bean);
        return bean;
    }

    /** 将 bytes 转到视图值中 */
    public static int parse(byte[] data,
                            HandshakeDeviceRequest bean) throws Exception{
        int pos = TLVHeaderPacketPacketParser.parse(data, bean);
        ByteBuffer bb = ByteBuffer.wrap(data, pos, data.length - pos);
        bean.timestamp = bb.getInt();
        bean.msgId = bb.getShort();
        // The remaining bytes are copied so the identifier frame parser starts at index 0. The
        // position then moves forward by the parsed frame's length, which is how the start of the
        // topic range is found.
        byte[] deviceIdFrameBytes = new byte[bb.remaining()];
        bb.slice().get(deviceIdFrameBytes);
        bean.deviceIdFrame = DeviceIdentifierFramePacketParser.parse(deviceIdFrameBytes);
        ((Buffer) bb).position(bb.position() + DeviceIdentifierFramePacketParser.parseLen(bean.deviceIdFrame));
        // Same copy-and-advance step for the topic range option frame. Whatever bytes remain after
        // it are left unread.
        byte[] topicRangeBytes = new byte[bb.remaining()];
        bb.slice().get(topicRangeBytes);
        bean.topicRange = OptionFramePacketParser.parse(topicRangeBytes);
        ((Buffer) bb).position(bb.position() + OptionFramePacketParser.parseLen(bean.topicRange));

        return bb.position();
    }

    /** 将 bean 转为 bytes */
    public static byte[] toBytes(HandshakeDeviceRequest bean) throws Exception{
        if (bean == null) {
            return null;
        }

        ByteBuffer bb = ByteBuffer.allocate(parseLen(bean));
        byte[] data = TLVHeaderPacketPacketParser.toBytes(bean);
        if (data != null) {
            bb.put(data);
        }

        bb.putInt(bean.timestamp);
        bb.putShort(bean.msgId);
        // The order must match parse: the identifier frame first, then the topic range.
        bb.put(DeviceIdentifierFramePacketParser.toBytes(bean.deviceIdFrame));
        bb.put(OptionFramePacketParser.toBytes(bean.topicRange));

        return bb.array();
    }

    /** 获取bean长度 */
    public static int parseLen(HandshakeDeviceRequest data) {
        if (data == null) {
            return 0;
        }

        int len = 0;

        len += TLVHeaderPacketPacketParser.parseLen(data); // parent
        len += 4; // u32 timestamp
        len += 2; // u16 msg_id
        // Example: a header of H bytes, a 9-byte identifier frame and a 5-byte option frame give H
        // + 6 + 9 + 5 bytes.
        len += DeviceIdentifierFramePacketParser.parseLen(data.deviceIdFrame); // 设备标识
        len += OptionFramePacketParser.parseLen(data.topicRange); // 主题范围

        return len;
    }
}
