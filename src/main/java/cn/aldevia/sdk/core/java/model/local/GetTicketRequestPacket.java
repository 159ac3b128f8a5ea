/*
 * Models a ticket request with timestamp, message id and a ticket type, set through the Builder.
 */
package cn.aldevia.sdk.core.java.model.local;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class GetTicketRequestPacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;
    public byte ticketType;

    public GetTicketRequestPacket(){}

    private GetTicketRequestPacket(Builder builder) {
        super(builder);
        timestamp = builder.timestamp;
        msgId = builder.msgId;
        ticketType = builder.ticketType;
        // 7 bytes: 4-byte timestamp, 2-byte msgId and 1-byte ticketType. Nothing depends on the
        // values set, so the length is constant.
        packetLen = 7;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<GetTicketRequestPacket, Builder> {
        private int timestamp;
        private short msgId;
        private byte ticketType;

        private Builder() {
        }

        public Builder setTimestamp(int val) {
            timestamp = val;
            return this;
        }

        public Builder setMsgId(short val) {
            msgId = val;
            return this;
        }

        public Builder setTicketType(byte val) {
            ticketType = val;
            return this;
        }

        public GetTicketRequestPacket build() {
            return new GetTicketRequestPacket(this);
        }
    }
}
