/*
 * Builds the request for the status of a mobile terminal connected to the gateway. It has only a
 * timestamp and a msgId, so the body length is fixed when the private constructor copies them from
 * the Builder.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

/**
 * 获取连接网关的移动终端(Phone、PAD等)状态
 * 例：
 * <pre>
 *     +-----+-----+--------+--------+--------+
 *     | Tag | Len | packet |   ...  |   CRC  |
 *     +-----+-----+--------+--------+--------+
 *     | 0xA8|0x06 |  value |    ... |        |
 *     +-----+-----+--------+--------+--------+
 *     |   20 Byte + n Byte      |        4    |
 *     +-----+-----+--------+--------+--------+
 *
 *     +--------+--------+--------+-----------+
 *     |    TimeStamp | MsgId
 *     +--------+--------+--------+-----------+
 *     |   4          |   2
 *     +--------+--------+--------+-----------+
 * </pre>
 * <p>
 */
public class GetStatusRequestPacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;

    public GetStatusRequestPacket() {

    }

    private GetStatusRequestPacket(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;
        // Six bytes: a 4-byte timestamp followed by a 2-byte msgId. The value does not depend on
        // what the setters received.
        packetLen = 6;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Unset fields stay 0. Reusing a Builder after build() yields further packets from the same
     * values.
     */
    public static final class Builder extends TLVHeaderPacket.Builder<GetStatusRequestPacket, Builder> {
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
        public GetStatusRequestPacket build() {
            return new GetStatusRequestPacket(this);
        }
    }
}
