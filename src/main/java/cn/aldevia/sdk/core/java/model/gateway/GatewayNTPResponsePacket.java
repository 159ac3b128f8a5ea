package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

/**
 * NTP响应, TAG B4
 * <pre>
 *     +---------+---------+--------+--------+
 *     |1 byte   |  1 byte |4 byte  | 2 byte |
 *     +---------+---------+--------+--------+
 *     |  tag    |   len   | ret|   T    |msgId |
 *     +---------+---------+--------+--------+
 * </pre>
 * <p>
 */
public class GatewayNTPResponsePacket extends TLVHeaderPacket {

    public byte ret;
    public int timestamp;
    public short msgId;

    /**
     * Zero is the only success code. Any other ret counts as failure.
     */
    public boolean isSuccess() {
        return ret == 0x00;
    }
}
