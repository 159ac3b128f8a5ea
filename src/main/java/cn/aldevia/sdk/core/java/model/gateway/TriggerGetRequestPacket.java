/*
 * Builds the request for the gateway's trigger list, which carries only a timestamp and a message
 * id after the TLV header; the nested Builder gathers both and build hands itself to the private
 * constructor, which copies them and fixes the body length.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class TriggerGetRequestPacket extends TLVHeaderPacket {
    public int timestamp; //unix时间戳
    public short msgId; //消息ID，回包的时候会原封不动的再发回来

    private TriggerGetRequestPacket(Builder builder) {
        super(builder);
        timestamp = builder.timestamp;
        msgId = builder.msgId;
        // Six bytes: 4 for the int timestamp and 2 for the short msgId.
        packetLen = 6;
    }

    public TriggerGetRequestPacket() {

    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<TriggerGetRequestPacket, Builder> {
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
        public TriggerGetRequestPacket build() {
            return new TriggerGetRequestPacket(this);
        }
    }
}
