/*
 * Converts a get-device-list response between bytes and its bean. After the TLV header, timestamp,
 * message id and result byte, a successful response carries a 2-byte device count and then device
 * entries, each handled by DeviceGatewayInfoResponsePacketPacketParser. parse, toBytes and
 * parseLen branch on isSuccess() and deviceCount > 0 in the same way, and toBytes relies on
 * parseLen for its exact buffer size.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.DeviceGatewayInfoResponsePacket;
import cn.aldevia.sdk.core.java.model.gateway.GetDeviceListResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 获取设备列表
 */
public class GetDeviceListResponsePacketPacketParser {

    /** bytes 转bean */
    public static final GetDeviceListResponsePacket parse(byte[] data) throws Exception {
        GetDeviceListResponsePacket bean = new GetDeviceListResponsePacket();
        parse(data, bean);
        return bean;
    }

    /** 将 bytes 转到视图值中 */
    public static int parse(byte[] data,
                            GetDeviceListResponsePacket bean) throws Exception{
        int pos = TLVHeaderPacketPacketParser.parse(data, bean);
        ByteBuffer bb = ByteBuffer.wrap(data, pos, data.length - pos);
        bean.timestamp = bb.getInt();
        bean.msgId = bb.getShort();
        bean.ret = (byte)bb.get();
        // Unlike the attribute response, the count here is two bytes wide. It is read only on
        // success, and otherwise deviceCount keeps the bean's existing value.
        if (bean.isSuccess()) {
            bean.deviceCount = bb.getShort();
        }

        // Entries are decoded until the buffer is exhausted rather than until deviceCount entries
        // have been read.
        if (bean.deviceCount > 0) {
            bean.devices = new ArrayList<>();
            for (int j = 0; j < Integer.MAX_VALUE; j++) {
                if (!bb.hasRemaining()) {
                    break;
                }

                // Each pass copies all remaining bytes so the entry parser starts at index 0, then
                // moves the position forward by that entry's parseLen. For example, with 30 bytes
                // left and a 12-byte entry, 18 bytes remain for the next pass.
                byte[] remainBytes = new byte[bb.remaining()];
                bb.slice().get(remainBytes);

                DeviceGatewayInfoResponsePacket tmp = DeviceGatewayInfoResponsePacketPacketParser.parse(remainBytes);
                bean.devices.add(tmp);
                ((Buffer) bb).position(bb.position() + DeviceGatewayInfoResponsePacketPacketParser.parseLen(tmp));
            }
        }

        return bb.position();
    }

    /** 将 bean 转为 bytes */
    public static byte[] toBytes(GetDeviceListResponsePacket bean) throws Exception{
        if (bean == null) {
            return null;
        }

        // The buffer is exactly parseLen bytes, and the entry loop below writes until that space
        // is filled.
        ByteBuffer bb = ByteBuffer.allocate(parseLen(bean));
        byte[] data = TLVHeaderPacketPacketParser.toBytes(bean);
        if (data != null) {
            bb.put(data);
        }

        bb.putInt(bean.timestamp);
        bb.putShort(bean.msgId);
        bb.put((byte)bean.ret);
        // The 2-byte count is written only on success, matching the condition in parse and
        // parseLen.
        if (bean.isSuccess()) {
            bb.putShort(bean.deviceCount);
        }
        if (bean.deviceCount > 0){
            for (int j = 0; j < Integer.MAX_VALUE; j++) {
                if (!bb.hasRemaining()) {
                    break;
                }

                bb.put(DeviceGatewayInfoResponsePacketPacketParser.toBytes(bean.devices.get(j)));
            }
        }

        return bb.array();
    }

    /** 获取bean长度 */
    public static int parseLen(GetDeviceListResponsePacket data) {
        if (data == null) {
            return 0;
        }

        int len = 0;

        len += TLVHeaderPacketPacketParser.parseLen(data); // parent
        len += 4; // u32 timestamp
        len += 2; // u16 msg_id
        len += 1; // u8 ret
        if (data.isSuccess()) {
            // Example: a success with two entries of E bytes each totals H + 7 + 2 + 2E for a
            // header of H bytes.
            len += 2; // u16 device_count
        }

        // Adds the length of every element in devices, so the total follows the list size rather
        // than deviceCount.
        if (data.deviceCount > 0) {
            for (int j = 0; j < Integer.MAX_VALUE; j++) {
                if (j >= data.devices.size()) {
                    break;
                }

                len += DeviceGatewayInfoResponsePacketPacketParser.parseLen(data.devices.get(j));
            }
        }

        return len;
    }
}
