/*
 * Base for xlink packets. It holds a fixed tag, a version byte taken from ProtocolConstant, and an
 * extension block whose declared size is optionLen.
 */
package cn.aldevia.sdk.core.java.models.xlink;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;

public abstract class XLinkHeader {

    public static final byte[] XLINK_HEADER_TAG_BYTES = {0x78, 0x6C, 0x69, 0x6E, 0x6B}; // TAG = "xlink"

    public byte[] xlinkTag = XLINK_HEADER_TAG_BYTES; // 固定值
    public byte version = (byte) ProtocolConstant.getCurrentXlinkHeaderProtocolVersion(); // 版本
    public short optionLen; // 扩展数据包的长度
    public byte[] optionContent; // 扩展数据包的内容

    public int getLength() {
        // The length is the tag bytes, 1 for version, 2 for optionLen, and optionLen itself. The
        // declared optionLen is counted, not the size of optionContent, so with no options the
        // total is 5 + 1 + 2 = 8.
        int length = ByteUtil.getBytesLength(xlinkTag);
        length += 1;

        length += 2;

        length += optionLen;
        return length;
    }
}
