/*
 * Models a request to unpair a device: a timestamp, a message id and a DeviceIdentifierFrame, set
 * through the Builder. The private constructor derives packetLen from the frame's own packet
 * length.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class UnpairDeviceRequestPacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;
    public DeviceIdentifierFrame deviceIdFrame;

    public UnpairDeviceRequestPacket(){}

    private UnpairDeviceRequestPacket(Builder builder) {
        super(builder);
        timestamp = builder.timestamp;
        msgId = builder.msgId;
        deviceIdFrame = builder.deviceIdFrame;
        // Adds 6 for the 4-byte timestamp and 2-byte msgId. A 10-byte identifier frame gives 16. A
        // Builder with no frame set throws NullPointerException here.
        packetLen = (short) (deviceIdFrame.getPacketLen() + 6);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<UnpairDeviceRequestPacket, Builder> {
        private int timestamp;
        private short msgId;
        private DeviceIdentifierFrame deviceIdFrame;

        private Builder() {
        }

        public Builder setDeviceIdFrame(DeviceIdentifierFrame val) {
            deviceIdFrame = val;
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

        public UnpairDeviceRequestPacket build() {
            return new UnpairDeviceRequestPacket(this);
        }
    }
}
