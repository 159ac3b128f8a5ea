/*
 * Models a local device-info request whose only payload is a message id, set through the Builder.
 */
package cn.aldevia.sdk.core.java.model.local;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class DeviceInfoRequestPacket extends TLVHeaderPacket {
    public short msgId;

    public DeviceInfoRequestPacket(){}

    private DeviceInfoRequestPacket(Builder builder) {
        super(builder);
        msgId = builder.msgId;
        // Body length is just the 2-byte msgId; the header fields from the superclass are not
        // counted.
        packetLen = 2;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<DeviceInfoRequestPacket, Builder> {
        private short msgId;

        private Builder() {
        }

        public Builder setMsgId(short val) {
            msgId = val;
            return this;
        }

        public DeviceInfoRequestPacket build() {
            return new DeviceInfoRequestPacket(this);
        }
    }
}
