package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrameHeaderPacket;

/**
 * 设备类型和ClientId, tag 为 E1
 * <pre>
 *     +-----+-----+--------+--------+--------+
 *     | Tag | Len | packet |   ...  |   CRC  |
 *     +-----+-----+--------+--------+--------+
 *     | 0xE1|0x07 |  value |    ... |        |
 *     +-----+-----+--------+--------+--------+
 *     |   20 Byte + n Byte     |        4     |
 *     +-----+-----+--------+--------+--------+
 *
 *     +--------+--------+--------+-----------+
 *     |   Type | ClenLen |  Cilent |  DeviceId |
 *     +--------+--------+--------+-----------+
 *     |    1   |         |         |   4      |
 *     +--------+--------+--------+-----------+
 * </pre>
 * <p>
 */
public class ExtendedGatewayInfo extends OptionFrameHeaderPacket {
    /**
     * Possible values for deviceType.
     */
    public static final int DEVICE_TYPE_SINGLE_UNIT = 0;
    public static final int DEVICE_TYPE_GATEWAY = 1;
    public static final int DEVICE_TYPE_SUB_DEVICE = 2;
    public byte deviceType;
    public byte clientIdLen;
    public byte[] clientId;
    /**
     * Takes 4 bytes on the wire.
     */
    public int deviceId;

}
