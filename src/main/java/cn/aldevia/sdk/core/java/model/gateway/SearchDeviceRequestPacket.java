/*
 * Builds the simplest search-device request, which carries only a timestamp and a message id. The
 * builder path fixes packetLen at 6, while the no-argument constructor leaves it at the default.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class SearchDeviceRequestPacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;

    public SearchDeviceRequestPacket() {
    }

    private SearchDeviceRequestPacket(Builder builder) {
        super(builder);
        timestamp = builder.timestamp;
        msgId = builder.msgId;
        // The length is constant because neither field varies in size.
        packetLen = 6;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<SearchDeviceRequestPacket, Builder> {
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

        public SearchDeviceRequestPacket build() {
            return new SearchDeviceRequestPacket(this);
        }
    }
}
