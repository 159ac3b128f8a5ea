/*
 * Builds the request that asks for a trigger to be run manually, carrying the trigger id, a
 * timestamp and a message id on top of the TLV header that TLVHeaderPacket.Builder fills. The
 * nested Builder collects the three values and build passes itself to the private constructor,
 * which copies them and fixes the body length.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

/**
 * 触发器手动执行请求
 */
public class TriggerExecuteRequestPacket extends TLVHeaderPacket {
    public int triggerId;
    public int timestamp; //unix时间戳
    public short msgId; //消息ID，回包的时候会原封不动的再发回来

    private TriggerExecuteRequestPacket(Builder builder) {
        super(builder);
        timestamp = builder.timestamp;
        msgId = builder.msgId;
        triggerId = builder.triggerId;
        // Ten bytes: 4 for triggerId, 4 for timestamp, 2 for msgId.
        packetLen = 10;
    }

    public TriggerExecuteRequestPacket() {

    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<TriggerExecuteRequestPacket, Builder> {
        private int triggerId;
        private int timestamp;
        private short msgId;

        private Builder() {

        }

        public Builder setTriggerId(int triggerId) {
            this.triggerId = triggerId;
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
        public TriggerExecuteRequestPacket build() {
            return new TriggerExecuteRequestPacket(this);
        }
    }
}
