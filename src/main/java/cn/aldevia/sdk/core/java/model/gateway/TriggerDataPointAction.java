/*
 * A trigger action that pairs a device identifier frame with raw payload bytes. Its packetLen is
 * the identifier frame's getPacketLen plus the payload length.
 */
package cn.aldevia.sdk.core.java.model.gateway;

public class TriggerDataPointAction extends TriggerAction {
    public DeviceIdentifierFrame deviceIdFrame;
    public byte[] payload;

    public TriggerDataPointAction() { }

    public TriggerDataPointAction(Builder builder) {
        super(builder);
        deviceIdFrame = builder.deviceIdFrame;
        payload = builder.payload;
        // Unlike the other builders here, a missing value is not treated as zero: a null
        // deviceIdFrame or payload ends in a NullPointerException. An identifier frame of length
        // 10 with a 3-byte payload gives 13.
        packetLen = (short) (deviceIdFrame.getPacketLen()+payload.length);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TriggerAction.Builder<TriggerDataPointAction, Builder> {
        private DeviceIdentifierFrame deviceIdFrame;
        private byte[] payload;

        private Builder() { }

        public Builder setDeviceIdFrame(DeviceIdentifierFrame deviceIdFrame) {
            this.deviceIdFrame = deviceIdFrame;
            return this;
        }

        public Builder setPayload(byte[] payload) {
            this.payload = payload;
            return this;
        }

        public TriggerDataPointAction build() {
            return new TriggerDataPointAction(this);
        }
    }
}
