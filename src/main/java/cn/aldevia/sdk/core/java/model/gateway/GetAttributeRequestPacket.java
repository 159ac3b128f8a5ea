/*
 * Builds the request that queries gateway attributes. It carries a type byte, a timestamp and a
 * msgId, which are gathered through the Builder and copied once by the private constructor. The
 * public no-arg constructor leaves every field at its default.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

/**
 * 查询网关属性信息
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
 *     |   Type | TimeStamp |  MsgId     |
 *     +--------+--------+--------+-----------+
 *     |    1   |   4       |   2        |
 *     +--------+--------+--------+-----------+
 * </pre>
 * <p>
 */
public class GetAttributeRequestPacket extends TLVHeaderPacket {

    public int timestamp;
    public short msgId;
    public byte type;

    public GetAttributeRequestPacket() {

    }

    /**
     * The fixed body length of 7 is 1 type byte, 4 timestamp bytes and 2 msgId bytes. It does not
     * depend on the field values.
     */
    private GetAttributeRequestPacket(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;
        this.type = builder.type;
        this.packetLen = 7;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<GetAttributeRequestPacket, Builder> {
        /**
         * Unlike the other builder fields, type is public, so it can be assigned directly as well
         * as through setType.
         */
        public byte type;
        private int timestamp;
        private short msgId;

        private Builder() {
        }

        public Builder setType(byte type) {
            this.type = type;
            return this;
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
        public GetAttributeRequestPacket build() {
            return new GetAttributeRequestPacket(this);
        }
    }
}
