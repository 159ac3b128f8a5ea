/*
 * Builds the request for the gateway's device list. It carries only a timestamp and a msgId, set
 * on the Builder and copied by the private constructor. That constructor also fixes the body
 * length.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

/**
 * 查询网关设备列表
 * 例：
 * <pre>
 *     +-----+-----+--------+--------+--------+
 *     | Tag | Len | packet |   ...  |   CRC  |
 *     +-----+-----+--------+--------+--------+
 *     | 0xB4|0x06 |  value |    ... |        |
 *     +-----+-----+--------+--------+--------+
 *     |   20 Byte + n Byte      |        4    |
 *     +-----+-----+--------+--------+--------+
 *
 *     +--------+--------+--------+-----------+
 *     |   TimeStamp | MsgId |
 *     +--------+--------+--------+-----------+
 *     |   4       |  2    |
 *     +--------+--------+--------+-----------+
 * </pre>
 * <p>
 */
public class GetDeviceListRequestPacket extends TLVHeaderPacket {

    public int timestamp;
    public short msgId;

    public GetDeviceListRequestPacket() {

    }

    /**
     * The body length is always 6: 4 bytes of timestamp plus 2 of msgId.
     */
    private GetDeviceListRequestPacket(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;
        packetLen = 6;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Both values default to 0 when their setters are not called. build() still produces a packet
     * of length 6.
     */
    public static final class Builder extends TLVHeaderPacket.Builder<GetDeviceListRequestPacket, Builder> {

        private int timestamp;
        private short msgId;

        private Builder() {
        }


        public Builder setTimestamp(int timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setMsgId(short msgId) {
            this.msgId = msgId;
            return this;
        }

        @Override
        public GetDeviceListRequestPacket build() {
            return new GetDeviceListRequestPacket(this);
        }
    }
}
