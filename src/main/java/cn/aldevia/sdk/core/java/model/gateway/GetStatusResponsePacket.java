/*
 * Holds the status reply. It has the result code, the echoed timestamp and msgId, a
 * connection-state byte, a mode byte and a two-byte pairedClient value.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

/**
 * 获取网关状态返回
 * 例：
 * <pre>
 *     +-----+-----+--------+--------+--------+
 *     | Tag | Len | packet |   ...  |   CRC  |
 *     +-----+-----+--------+--------+--------+
 *     | 0xA9|0x0B |  value |    ... |        |
 *     +-----+-----+--------+--------+--------+
 *     |   20 Byte + n Byte      |        4    |
 *     +-----+-----+--------+--------+--------+
 *
 *     +--------+--------+--------+--------+--------+--------+
 *     |   Return | TimeStamp | MsgId | connectionState | Mode | pairedClient
 *     +--------+--------+--------+--------+--------+--------+
 *     |    1   |   4       |  2    |  1          | 1    |  2       |
 *     +--------+--------+--------+--------+--------+--------+
 * </pre>
 * <p>
 */
public class GetStatusResponsePacket extends TLVHeaderPacket {

    /**
     * These int constants are meant to be compared with the byte connectionState. Values 0–2
     * compare equal after the byte is widened.
     */
    public static final int CONNECTION_STATE_DISCONNECTED = 0x00;
    public static final int CONNECTION_STATE_CONNECTING = 0x01;
    public static final int CONNECTION_STATE_CONNECTED = 0x02;
    public byte ret;
    public int timestamp;
    public short msgId;
    public byte connectionState;
    public byte mode;
    public short pairedClient;

    /**
     * Success means ret equals 0x00. Other result codes return false.
     */
    public boolean isSuccess() {
        return ret == 0x00;
    }
}
