package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

/**
 * 配对网关内部设备的返回
 * <pre>
 * +-----+-----+--------+--------+--------+
 * | Tag | Len | packet |   ...  |   CRC  |
 * +-----+-----+--------+--------+--------+
 * | 0xB1| 0x0f |  value |    ... |        |
 * +-----+-----+--------+--------+--------+
 * |   20 Byte + n Byte      |        4    |
 * +-----+-----+--------+--------+--------+
 *
 * +-----------+-----------+-----------+-----------+
 * |  Return   |  TimeStamp|   pid     |   MsgId   |
 * +-----------+-----------+-----------+-----------+
 * |   1       |     4     |     4     |    2      |
 * +-----------+-----------+-----------+-----------+
 *
 * </pre>
 * <p>
 */
public class PairDeviceResponsePacket extends TLVHeaderPacket {

    public byte ret;
    public int timestamp;
    /**
     * The layout calls this field pid and gives it 4 bytes.
     */
    public int deviceId;
    public short msgId;

    /**
     * Zero is the only success code.
     */
    public boolean isSuccess() {
        return ret == 0x00;
    }
}
