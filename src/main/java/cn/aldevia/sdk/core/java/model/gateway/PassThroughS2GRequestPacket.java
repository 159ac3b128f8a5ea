/*
 * Builds a pass-through request that carries an opaque payload along with a timestamp, a message
 * id and a payload type byte. Values are set through the Builder, and the private constructor
 * copies them and works out payloadLength and packetLen. The public no-argument constructor sets
 * nothing, so on that path both lengths stay zero until someone assigns them.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class PassThroughS2GRequestPacket extends TLVHeaderPacket {
    /**
     * 除负载以外的数据长度固定为9：
     * 2字节+2字节+4字节+1字节
     */
    public byte[] payload;
    public short payloadLength;
    public byte payloadType;
    public int timestamp;
    public short msgId;

    public PassThroughS2GRequestPacket() {
    }

    private PassThroughS2GRequestPacket(Builder builder) {
        super(builder);
        timestamp = builder.timestamp;
        msgId = builder.msgId;
        payloadType = builder.payloadType;
        payload = builder.payload;
        // A null payload counts as length 0. The short cast means a payload longer than 32767
        // bytes wraps to a negative length.
        payloadLength = (short)((payload == null ? 0 : payload.length));
        // The total is the fixed 9 bytes plus the payload, so a 20-byte payload gives packetLen
        // 29.
        packetLen = (short)(9 + payloadLength);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<PassThroughS2GRequestPacket, Builder> {
        private int timestamp;
        private short msgId;
        public byte payloadType;
        public byte[] payload;

        private Builder() {
        }

        public Builder setPayloadType(byte payloadType) {
            this.payloadType = payloadType;
            return this;
        }

        /**
         * The array is kept by reference, not copied. Changing its contents after build() changes
         * the packet's bytes, but payloadLength still holds the length taken at build time.
         */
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

        public PassThroughS2GRequestPacket build() {
            return new PassThroughS2GRequestPacket(this);
        }
    }
}
