/*
 * Converts a get-attribute response between bytes and its bean. The layout is a TLV header, a
 * timestamp, a message id and a result byte. Only when isSuccess() holds does a one-byte attribute
 * count follow, and option frames come after it, each handled by OptionFramePacketParser. parse,
 * toBytes and parseLen branch on the same two conditions, isSuccess() and attrCount > 0, so a bean
 * sized by parseLen is written by toBytes in the layout that parse expects.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.gateway.GetAttributeResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFramePacketParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 获取设备属性
 */
public class GetAttributeResponsePacketPacketParser {

    /** bytes 转bean */
    public static final GetAttributeResponsePacket parse(byte[] data) throws Exception {
        GetAttributeResponsePacket bean = new GetAttributeResponsePacket();
        parse(data, bean);
        return bean;
    }

    /** 将 bytes 转到视图值中 */
    public static int parse(byte[] data,
                            GetAttributeResponsePacket bean) throws Exception{
        int pos = TLVHeaderPacketPacketParser.parse(data, bean);
        ByteBuffer bb = ByteBuffer.wrap(data, pos, data.length - pos);
        bean.timestamp = bb.getInt();
        bean.msgId = bb.getShort();
        bean.ret = (byte)bb.get();
        // The count byte exists on the wire only for a successful result. Otherwise attrCount
        // keeps whatever value the bean already held, and the frame loop below still depends on
        // that value.
        if (bean.isSuccess()) {
            bean.attrCount = (byte)bb.get();
        }

        // The loop does not stop after attrCount frames. It keeps decoding frames until the buffer
        // has no bytes left, so the number of attributes parsed follows the data length.
        if (bean.attrCount > 0) {
            bean.attributes = new ArrayList<>();
            for (int j = 0; j < Integer.MAX_VALUE; j++) {
                if (!bb.hasRemaining()) {
                    break;
                }

                // Copies every remaining byte into a fresh array so the frame parser sees its
                // frame at index 0. The position is then advanced by that frame's parseLen. For
                // example, 20 remaining bytes and a 6-byte frame leave 14 bytes for the next pass.
                byte[] remainBytes = new byte[bb.remaining()];
                bb.slice().get(remainBytes);

                OptionFrame tmp = OptionFramePacketParser.parse(remainBytes);
                bean.attributes.add(tmp);
                ((Buffer) bb).position(bb.position() + OptionFramePacketParser.parseLen(tmp));
            }
        }

        return bb.position();
    }

    /** 将 bean 转为 bytes */
    public static byte[] toBytes(GetAttributeResponsePacket bean) throws Exception{
        if (bean == null) {
            return null;
        }

        // The buffer holds exactly parseLen bytes, so the frame loop below ends when
        // hasRemaining() turns false, which happens once the bytes counted by parseLen are
        // written.
        ByteBuffer bb = ByteBuffer.allocate(parseLen(bean));
        byte[] data = TLVHeaderPacketPacketParser.toBytes(bean);
        if (data != null) {
            bb.put(data);
        }

        bb.putInt(bean.timestamp);
        bb.putShort(bean.msgId);
        bb.put((byte)bean.ret);
        // Mirrors parse: the count byte is written only on success, so the output keeps the layout
        // that parse reads.
        if (bean.isSuccess()) {
            bb.put((byte)bean.attrCount);
        }
        // Frames are written in list order, starting at index 0.
        if (bean.attrCount > 0){
            for (int j = 0; j < Integer.MAX_VALUE; j++) {
                if (!bb.hasRemaining()) {
                    break;
                }

                bb.put(OptionFramePacketParser.toBytes(bean.attributes.get(j)));
            }
        }

        return bb.array();
    }

    /** 获取bean长度 */
    public static int parseLen(GetAttributeResponsePacket data) {
        if (data == null) {
            return 0;
        }

        int len = 0;

        len += TLVHeaderPacketPacketParser.parseLen(data); // parent
        len += 4; // u32 timestamp
        len += 2; // u16 msg_id
        len += 1; // u8 ret
        // Example: a failed result gives H + 7 bytes for a header of H bytes, and a success adds 1
        // more byte before any frames.
        if (data.isSuccess()) {
            len += 1; // u8 attr_count
        }

        // Adds the length of every element in attributes, whatever attrCount says, so the size
        // follows the list length.
        if (data.attrCount > 0) {
            for (int j = 0; j < Integer.MAX_VALUE; j++) {
                if (j >= data.attributes.size()) {
                    break;
                }

                len += OptionFramePacketParser.parseLen(data.attributes.get(j));
            }
        }

        return len;
    }
}
