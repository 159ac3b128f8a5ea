/*
 * Converts a sub-device ticket request between bytes and its bean. The layout is a TLV header, a
 * timestamp, a message id, a ticket-type byte and a device-info count byte, followed by category
 * device info entries, each handled by CategoryDeviceInfoPacketParser. No field here is
 * conditional. parse decodes entries until the data ends, parseLen sums every list element, and
 * toBytes writes entries until the parseLen-sized buffer is full.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.CategoryDeviceInfo;
import cn.aldevia.sdk.core.java.model.gateway.GetSubDeviceTicketRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class GetSubDeviceTicketRequestPacketPacketParser {
    /** bytes 转bean */
    public static final GetSubDeviceTicketRequestPacket parse(byte[] data) throws Exception {
        GetSubDeviceTicketRequestPacket bean = new GetSubDeviceTicketRequestPacket();
        parse(data, bean);
        return bean;
    }

    /** 将 bytes 转到视图值中 */
    public static int parse(byte[] data,
                            GetSubDeviceTicketRequestPacket bean) throws Exception{
        int pos = TLVHeaderPacketPacketParser.parse(data, bean);
        ByteBuffer bb = ByteBuffer.wrap(data, pos, data.length - pos);
        bean.timestamp = bb.getInt();
        bean.msgId = bb.getShort();
        bean.ticketType = (byte)bb.get();
        // The count byte is stored in the bean but does not limit the entry loop below.
        bean.deviceInfoCount = (byte)bb.get();
        // The list is always created, so after parse the bean holds an empty list when no bytes
        // follow the count.
        bean.deviceInfo = new ArrayList<>();
        for (int j = 0; j < Integer.MAX_VALUE; j++) {
            if (!bb.hasRemaining()) {
                break;
            }

            // Copies the remaining bytes so the entry parser starts at index 0, then advances the
            // position by the parsed entry's parseLen. For example, 16 bytes left and an 8-byte
            // entry leave 8 bytes for the next pass.
            byte[] remainBytes = new byte[bb.remaining()];
            bb.slice().get(remainBytes);

            CategoryDeviceInfo tmp = CategoryDeviceInfoPacketParser.parse(remainBytes);
            bean.deviceInfo.add(tmp);
            ((Buffer) bb).position(bb.position() + CategoryDeviceInfoPacketParser.parseLen(tmp));
        }

        return bb.position();
    }

    /** 将 bean 转为 bytes */
    public static byte[] toBytes(GetSubDeviceTicketRequestPacket bean) throws Exception{
        if (bean == null) {
            return null;
        }

        // The buffer size comes from parseLen, which counts every element of deviceInfo.
        ByteBuffer bb = ByteBuffer.allocate(parseLen(bean));
        byte[] data = TLVHeaderPacketPacketParser.toBytes(bean);
        if (data != null) {
            bb.put(data);
        }

        bb.putInt(bean.timestamp);
        bb.putShort(bean.msgId);
        bb.put((byte)bean.ticketType);
        bb.put((byte)bean.deviceInfoCount);
        // Writes entries from index 0 until the buffer has no room left.
        for (int j = 0; j < Integer.MAX_VALUE; j++) {
            if (!bb.hasRemaining()) {
                break;
            }

            bb.put(CategoryDeviceInfoPacketParser.toBytes(bean.deviceInfo.get(j)));
        }

        return bb.array();
    }

    /** 获取bean长度 */
    public static int parseLen(GetSubDeviceTicketRequestPacket data) {
        if (data == null) {
            return 0;
        }

        int len = 0;

        len += TLVHeaderPacketPacketParser.parseLen(data); // parent
        len += 4; // u32 timestamp
        len += 2; // u16 msg_id
        len += 1; // u8 ticket_type
        // Example: a header of H bytes with no entries gives H + 8 bytes, and each entry adds its
        // own parseLen.
        len += 1; // u8 device_info_count
        // Reads deviceInfo.size(), so the size follows the list rather than deviceInfoCount.
        for (int j = 0; j < Integer.MAX_VALUE; j++) {
            if (j >= data.deviceInfo.size()) {
                break;
            }

            len += CategoryDeviceInfoPacketParser.parseLen(data.deviceInfo.get(j));
        }

        return len;
    }
}
