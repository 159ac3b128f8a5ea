package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

/**
 * 返回设备ticket
 * <pre>
 *     +-----+-----+--------+--------+--------+-----------+
 *     | Tag | Len | packet |   ...  |   CRC  |
 *     +-----+-----+--------+--------+--------+
 *     | 0xB3|0x40 |  value |    ... |        |
 *     +-----+-----+--------+--------+--------+
 *     |   20 Byte + n Byte      |        4    |
 *     +-----+-----+--------+--------+--------+
 *
 *     +--------+--------+--------+
 *     | Return | TimeStamp | MsgId | sessionKey(16)
 *     +--------+--------+--------+-----------+-----------
 *     | 1      | 4byte      |    2       |128   |
 *     +--------+--------+-----------+-----------+------------
 *     +   sessionId
 *     +--------
 *     |  0x40
 *     +--------
 * </pre>
 * <p>
 */
public class HandshakeDeviceResponse extends TLVHeaderPacket {

    public byte ret;
    public int timestamp;
    public short msgId;
    /**
     * Per the layout, the session key is 16 bytes.
     */
    public byte[] sessionKey;
    public byte[] sessionId;

    /**
     * Zero is the only success code.
     */
    public boolean isSuccess() {
        return ret == 0x00;
    }
}
