/*
 * Holds the gateway's reply to an attribute query. It has the result code, the echoed timestamp
 * and msgId, and a list of attribute option frames with their count. isSuccess reads only ret.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.util.List;

/**
 * 查询网关属性信息返回信息
 * 例：
 * <pre>
 *     +-----+-----+--------+--------+--------+
 *     | Tag | Len | packet |   ...  |   CRC  |
 *     +-----+-----+--------+--------+--------+
 *     | 0xB4|0x07 |  value |    ... |        |
 *     +-----+-----+--------+--------+--------+
 *     |   20 Byte + n Byte      |        4    |
 *     +-----+-----+--------+--------+--------+
 *
 *     +--------+--------+--------+-----------+
 *     |   Return | TimeStamp | MsgId | V{}     |
 *     +--------+--------+--------+-----------+
 *     |    1   |   4       |  2      |         |
 *     +--------+--------+--------+-----------+
 * </pre>
 * <p>
 */
public class GetAttributeResponsePacket extends TLVHeaderPacket {

    public byte ret;
    public int timestamp;
    public short msgId;

    /**
     * attrCount is held separately from attributes. Nothing here checks that it equals the list
     * size.
     */
    public byte attrCount;
    public List<OptionFrame> attributes;

    /**
     * Only a ret of 0x00 counts as success. Any other value, including negative bytes, gives
     * false.
     */
    public boolean isSuccess() {
        return ret == 0x00;
    }
}
