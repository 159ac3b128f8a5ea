/*
 * Models a local get request with timestamp, message id and a flag byte. The flag can be set whole
 * or through a single-bit helper in the Builder.
 */
package cn.aldevia.sdk.core.java.model.local;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class GetRequestPacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;
    public byte flag;

    public GetRequestPacket(){}

    private GetRequestPacket(Builder builder) {
        super(builder);
        timestamp = builder.timestamp;
        msgId = builder.msgId;
        flag = builder.flag;
        // 7 bytes: 4-byte timestamp, 2-byte msgId and 1-byte flag.
        packetLen = 7;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<GetRequestPacket, Builder> {
        private int timestamp;
        private short msgId;
        private byte flag;

        private Builder() {
        }

        /**
         * Changes bit 7 of the current flag through ByteUtil.setBit and keeps the other bits. A
         * later setFlag replaces the whole byte and drops this bit, so call setFlag first.
         */
        public Builder setDataPointNoneTemplate(boolean val) {
            flag = ByteUtil.setBit(flag, 7, val);
            return this;
        }

        /**
         * Overwrites any bit set earlier by setDataPointNoneTemplate.
         */
        public Builder setFlag(byte val) {
            flag = val;
            return this;
        }

        public Builder setTimestamp(int val) {
            timestamp = val;
            return this;
        }

        public Builder setMsgId(short val) {
            msgId = val;
            return this;
        }

        public GetRequestPacket build() {
            return new GetRequestPacket(this);
        }
    }
}
