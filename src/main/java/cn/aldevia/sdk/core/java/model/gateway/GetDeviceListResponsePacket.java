/*
 * Holds the gateway's device-list reply. It has a result code, the echoed timestamp and msgId, a
 * two-byte device count, and one DeviceGatewayInfoResponsePacket per listed device.
 */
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
 *     |   Return | TimeStamp | MsgId | DeviceCount | V{}     |
 *     +--------+--------+--------+-----------+
 *     |    1   |   4       |  2      |    2       |  |
 *     +--------+--------+--------+-----------+
 * </pre>
 * <p>
 */
public class GetDeviceListResponsePacket extends TLVHeaderPacket {

    public byte ret;
    public int timestamp;
    public short msgId;

    /**
     * deviceCount is kept apart from the devices list. No check here ties the two together.
     */
    public short deviceCount;
    public List<DeviceGatewayInfoResponsePacket> devices;

    /**
     * Returns true only when ret is exactly 0x00.
     */
    public boolean isSuccess() {
        return ret == 0x00;
    }
}
