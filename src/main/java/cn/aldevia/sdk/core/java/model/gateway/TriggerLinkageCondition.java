/*
 * Holds a condition that compares a device's value against a byte payload: the device is named by
 * a DeviceIdentifierFrame, the comparison by one of the METHOD_* codes. The nested Builder gathers
 * the three parts and the private constructor copies them and sums the body length, so both the
 * identifier frame and the payload must be set before build.
 */
package cn.aldevia.sdk.core.java.model.gateway;

public class TriggerLinkageCondition extends TriggerCondition {
    public static final byte METHOD_GREATER_THAN = 0; //大于
    public static final byte METHOD_GREATER_EQUAL = 1; //大于等于
    public static final byte METHOD_LESS_THAN = 2; //小于
    public static final byte METHOD_LESS_EQUAL = 3; //小于等于
    public static final byte METHOD_EQUAL = 4; //等于
    public static final byte METHOD_NOT_EQUAL = 5; //不等于
    public static final byte METHOD_IN_RANGE = 6; //区间内字典合集(数据流专用，非数据流如果使用区间操作无效)
    public DeviceIdentifierFrame deviceIdFrame;
    public byte compareMethod; //参考 METHOD_*
    public byte[] payload; //比较值

    public TriggerLinkageCondition() {
    }

    private TriggerLinkageCondition(Builder builder) {
        super(builder);
        deviceIdFrame = builder.deviceIdFrame;
        compareMethod = builder.compareMethod;
        payload = builder.payload;
        // Identifier frame length, one byte for compareMethod, then the payload: a frame reporting
        // 10 bytes with a 4-byte payload gives 15. A null deviceIdFrame or payload throws
        // NullPointerException here.
        packetLen = (short) (deviceIdFrame.getPacketLen() + 1 + payload.length);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TriggerCondition.Builder<TriggerLinkageCondition, Builder> {
        private DeviceIdentifierFrame deviceIdFrame;
        private byte compareMethod;
        private byte[] payload;

        private Builder() {

        }

        public Builder setDeviceIdFrame(DeviceIdentifierFrame deviceIdFrame) {
            this.deviceIdFrame = deviceIdFrame;
            return this;
        }

        public Builder setCompareMethod(byte compareMethod) {
            this.compareMethod = compareMethod;
            return this;
        }

        public Builder setPayload(byte[] payload) {
            this.payload = payload;
            return this;
        }

        @Override
        public TriggerLinkageCondition build() {
            return new TriggerLinkageCondition(this);
        }
    }
}
