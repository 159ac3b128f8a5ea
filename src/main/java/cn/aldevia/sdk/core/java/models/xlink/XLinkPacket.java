/*
 * An xlink header followed by a payload; getLength adds the payload bytes to the header length,
 * for example 8 + 20 = 28 for a 20-byte payload with no options.
 */
package cn.aldevia.sdk.core.java.models.xlink;

import cn.aldevia.sdk.common.ByteUtil;

public class XLinkPacket extends XLinkHeader {

    public byte[] payload;

    @Override
    public int getLength() {
        int length = super.getLength();
        length += ByteUtil.getBytesLength(payload);
        return length;
    }

}
