/*
 * Converts a sub-device ticket response between bytes and its bean. The layout is a TLV header, a
 * timestamp, a message id, a result byte and a ticket-info count byte, followed by ticket entries,
 * each handled by SubDeviceTicketInfoPacketParser. Unlike the other responses here, nothing
 * depends on isSuccess(). parse decodes entries until the data ends, parseLen sums the list, and
 * toBytes fills a buffer of exactly that size.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.GetSubDeviceTicketResponsePacket;
import cn.aldevia.sdk.core.java.model.gateway.SubDeviceTicketInfo;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class GetSubDeviceTicketResponsePacketPacketParser {
    /** bytes 转bean */
    public static final GetSubDeviceTicketResponsePacket parse(byte[] data) throws Exception {
        GetSubDeviceTicketResponsePacket bean = new GetSubDeviceTicketResponsePacket();
        parse(data, bean);
        return bean;
    }

    /** 将 bytes 转到视图值中 */
    public static int parse(byte[] data,
                            GetSubDeviceTicketResponsePacket bean) throws Exception{
        int pos = TLVHeaderPacketPacketParser.parse(data, bean);
        ByteBuffer bb = ByteBuffer.wrap(data, pos, data.length - pos);
        bean.timestamp = bb.getInt();
        bean.msgId = bb.getShort();
        // The result byte does not gate anything here: the count byte is read unconditionally
        // after it.
        bean.ret = (byte)bb.get();
        bean.ticketInfoCount = (byte)bb.get();
        // A new list is always assigned, and it stays empty when nothing follows the count byte.
        bean.ticketInfo = new ArrayList<>();
        for (int j = 0; j < Integer.MAX_VALUE; j++) {
            if (!bb.hasRemaining()) {
                break;
            }

            // Copies the remaining bytes so the entry parser sees its entry at index 0, then moves
            // past it by its parseLen. For example, 24 bytes left and a 10-byte entry leave 14
            // bytes for the next pass.
            byte[] remainBytes = new byte[bb.remaining()];
            bb.slice().get(remainBytes);

            SubDeviceTicketInfo tmp = SubDeviceTicketInfoPacketParser.parse(remainBytes);
            bean.ticketInfo.add(tmp);
            ((Buffer) bb).position(bb.position() + SubDeviceTicketInfoPacketParser.parseLen(tmp));
        }

        return bb.position();
    }

    /** 将 bean 转为 bytes */
    public static byte[] toBytes(GetSubDeviceTicketResponsePacket bean) throws Exception{
        if (bean == null) {
            return null;
        }

        // The buffer length comes from parseLen, so the entry loop below stops once the bytes for
        // the listed entries are written.
        ByteBuffer bb = ByteBuffer.allocate(parseLen(bean));
        byte[] data = TLVHeaderPacketPacketParser.toBytes(bean);
        if (data != null) {
            bb.put(data);
        }

        bb.putInt(bean.timestamp);
        bb.putShort(bean.msgId);
        bb.put((byte)bean.ret);
        bb.put((byte)bean.ticketInfoCount);
        for (int j = 0; j < Integer.MAX_VALUE; j++) {
            if (!bb.hasRemaining()) {
                break;
            }

            bb.put(SubDeviceTicketInfoPacketParser.toBytes(bean.ticketInfo.get(j)));
        }

        return bb.array();
    }

    /** 获取bean长度 */
    public static int parseLen(GetSubDeviceTicketResponsePacket data) {
        if (data == null) {
            return 0;
        }

        int len = 0;

        len += TLVHeaderPacketPacketParser.parseLen(data); // parent
        len += 4; // u32 timestamp
        len += 2; // u16 msg_id
        len += 1; // u8 ret
        // Example: a header of H bytes with no entries gives H + 8 bytes.
        len += 1; // u8 ticket_info_count
        // Sums the length of each element in ticketInfo, so the total follows the list size rather
        // than ticketInfoCount.
        for (int j = 0; j < Integer.MAX_VALUE; j++) {
            if (j >= data.ticketInfo.size()) {
                break;
            }

            len += SubDeviceTicketInfoPacketParser.parseLen(data.ticketInfo.get(j));
        }

        return len;
    }
}
