/*
 * Models a pairing request whose body is only a message id.
 */
package cn.aldevia.sdk.core.java.model.local;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class PairingRequestPacket extends TLVHeaderPacket {
    public short msgId;

    public PairingRequestPacket(){}

    private PairingRequestPacket(Builder builder) {
        super(builder);
        msgId = builder.msgId;
        // Only the 2-byte msgId is counted.
        packetLen = 2;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<PairingRequestPacket, Builder> {
        /**
         * This field is public, so it can also be written directly instead of through setMsgId.
         */
        public short msgId;

        private Builder() {
        }

        @Override
        public PairingRequestPacket build() {
            return new PairingRequestPacket(this);
        }

        public Builder setMsgId(short val) {
            msgId = val;
            return this;
        }
    }
}
