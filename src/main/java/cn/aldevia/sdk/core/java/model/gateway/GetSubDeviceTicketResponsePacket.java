package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.util.List;

/**
 * 返回网关设备列表
 * 例：
 * <pre>
 *     +-----+-----+--------+--------+--------+
 *     | Tag | Len | packet |   ...  |   CRC  |
 *     +-----+-----+--------+--------+--------+
 *     | 0xB5|0x07 |  value |    ... |        |
 *     +-----+-----+--------+--------+--------+
 *     |   20 Byte + n Byte      |        4    |
 *     +-----+-----+--------+--------+--------+
 *
 *     +--------+--------+--------+-----------+
 *     |   Return | TimeStamp | MsgId | ticketInfoCount | V{}     |
 *     +--------+--------+--------+-----------+
 *     |    1   |   4       |  2      |    2       |  |
 *     +--------+--------+--------+-----------+ +  /byte/
 * </pre>
 * sn (2 byte) + subType(1 byte) + subTypeSn(2 byte) +code(2 byte)+
 * ticketLen(2 byte) + ticket(byte) + ckeyLen(2 byte) + ckey(byte)
 * <p>
 */
public class GetSubDeviceTicketResponsePacket extends TLVHeaderPacket {

    public byte ret;
    public int timestamp;
    public short msgId;
    /**
     * Expected to equal the size of ticketInfo.
     */
    public byte ticketInfoCount;
    /**
     * Each entry holds sn, subType, subTypeSn, code, ticket and ckey, as laid out above.
     */
    public List<SubDeviceTicketInfo> ticketInfo;
    

    /**
     * Zero is the only success code.
     */
    public boolean isSuccess() {
        return ret == 0x00;
    }
}
