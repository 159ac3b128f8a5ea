/*
 * Models a reset packet that carries no fields of its own beyond the header.
 */
package cn.aldevia.sdk.core.java.model.local;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class ResetPacket extends TLVHeaderPacket {

    public ResetPacket(){}

    private ResetPacket(Builder builder) {
        super(builder);
        // The reset has an empty body, so the length is 0.
        packetLen = 0;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<ResetPacket, Builder> {

        private Builder() {
        }

        @Override
        public ResetPacket build() {
            return new ResetPacket(this);
        }
    }
}
