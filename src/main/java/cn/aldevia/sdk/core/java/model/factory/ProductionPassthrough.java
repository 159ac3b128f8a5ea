/*
 * Builds a packet that carries an opaque payload tagged with a type code. The builder collects the
 * type and payload. The private constructor derives msgLen from the payload and the inherited
 * packetLen from msgLen, so both lengths follow the array given to build(). The public no-argument
 * constructor skips this and leaves the fields at their defaults.
 */
package cn.aldevia.sdk.core.java.model.factory;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class ProductionPassthrough extends TLVHeaderPacket {
    /**
     * 消息体的类型
     */
    public short msgType;
    /**
     * 消息体的长度
     */
    public short msgLen;
    /**
     * 消息体，按照msgLen決定长度
     */
    public byte[] msgPayload;

    public ProductionPassthrough() {
    }

    private ProductionPassthrough(Builder builder) {
        super(builder);
        msgType = builder.msgType;
        msgPayload = builder.msgPayload;
        msgLen = (short) (msgPayload != null ? msgPayload.length : 0);
        // Adds msgType 2 and msgLen 2 to the payload, so a 10-byte payload gives msgLen 10 and
        // packetLen 14.
        packetLen = (short) (msgLen + 4);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<ProductionPassthrough, Builder> {
        private short msgType;
        private byte[] msgPayload;

        private Builder() {
        }

        public Builder setMsgType(short msgType) {
            this.msgType = msgType;
            return this;
        }

        public Builder setMsgPayload(byte[] msgPayload) {
            this.msgPayload = msgPayload;
            return this;
        }

        @Override
        public ProductionPassthrough build() {
            return new ProductionPassthrough(this);
        }
    }
}
