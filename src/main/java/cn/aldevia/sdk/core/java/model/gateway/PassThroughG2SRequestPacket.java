/*
 * Builds a pass-through request that carries an opaque payload. The payload type is a single byte,
 * and the payload length is never set directly: the private constructor derives it from the array.
 * That length then feeds packetLen.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

/**
 * 透传
 * <pre>
 *     +-----+-----+--------+--------+--------+-----------+
 *     | Tag | Len | packet |   ...  |   CRC  |
 *     +-----+-----+--------+--------+--------+
 *     | 0xB4|0x0B |  value |    ... |        |
 *     +-----+-----+--------+--------+--------+
 *     |   20 Byte + n Byte      |        4    |
 *     +-----+-----+--------+--------+--------+
 *
 *     +--------+--------+--------+-----------+--------+--------+--------+--------+
 *     |   TimeStamp | MsgId | PayloadType | PayloadLength | payload(bytes)
 *     +--------+--------+--------+-----------+--------+--------+--------+--------+
 *     |   4         |  2    |  1
 *     +--------+--------+--------+-----------+--------+--------+--------+--------+
 * </pre>
 * <p>
 */
public class PassThroughG2SRequestPacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;
    //透传类型 0x00 外设透传；其他不支持
    public byte payloadType;
    /**
     * Set only by the constructor, from payload.length.
     */
    public short payloadLength;
    public byte[] payload;


    public PassThroughG2SRequestPacket() {

    }

    /**
     * A null payload counts as length 0, giving packetLen 9. A 10-byte payload gives 6 + 1 + 2 +
     * 10 = 19. The (short) casts keep only the low 16 bits, so arrays past 32767 bytes yield
     * negative lengths.
     */
    private PassThroughG2SRequestPacket(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;
        this.payloadType = builder.payloadType;
        this.payload = builder.payload;
        this.payloadLength = (short) (payload == null ? 0 : payload.length);
        packetLen = (short) (6 + 1 + 2 + payloadLength);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<PassThroughG2SRequestPacket, Builder> {
        private int timestamp;
        private short msgId;
        /**
         * payloadType and payload are public on the Builder, so they can be assigned without the
         * setters. The array is stored by reference.
         */
        public byte payloadType;
        public byte[] payload;

        private Builder() {
        }

        public Builder setPayloadType(byte payloadType) {
            this.payloadType = payloadType;
            return this;
        }

        public Builder setPayload(byte[] payload) {
            this.payload = payload;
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
        public PassThroughG2SRequestPacket build() {
            return new PassThroughG2SRequestPacket(this);
        }
    }
}
