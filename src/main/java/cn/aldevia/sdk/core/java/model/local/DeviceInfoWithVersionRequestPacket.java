/*
 * Models a device-info request that also carries a protocol version. The Builder's
 * setProtocalVersion value ends up in the packet's protocolVersion field.
 */
package cn.aldevia.sdk.core.java.model.local;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class DeviceInfoWithVersionRequestPacket extends TLVHeaderPacket {
    public short msgId;
    public byte protocolVersion;

    public DeviceInfoWithVersionRequestPacket(){}

    private DeviceInfoWithVersionRequestPacket(Builder builder) {
        super(builder);
        msgId = builder.msgId;
        protocolVersion = builder.protocalVersion;
        // 3 bytes: a 2-byte msgId plus the 1-byte version.
        packetLen = 3;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<DeviceInfoWithVersionRequestPacket, Builder> {
        private short msgId;
        private byte protocalVersion;

        private Builder() {
        }

        public Builder setMsgId(short val) {
            msgId = val;
            return this;
        }

        /**
         * The Builder field and setter keep this spelling, while the packet field is named
         * protocolVersion.
         */
        public Builder setProtocalVersion(byte val) {
            protocalVersion = val;
            return this;
        }

        public DeviceInfoWithVersionRequestPacket build() {
            return new DeviceInfoWithVersionRequestPacket(this);
        }
    }

}
