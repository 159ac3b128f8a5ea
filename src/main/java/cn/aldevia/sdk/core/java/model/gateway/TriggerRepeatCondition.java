/*
 * Holds a repeating schedule condition: a repeat type chosen from the REPEAT_TYPE_* codes and an
 * int value whose meaning depends on that type. The nested Builder gathers both and the
 * constructor copies them and fixes the body length.
 */
package cn.aldevia.sdk.core.java.model.gateway;

/**
 * 重复条件
 */
public class TriggerRepeatCondition extends TriggerCondition {
    /**
     * These codes are int while repeatType is a byte, so passing one to setRepeatType needs a cast
     * such as (byte) REPEAT_TYPE_PER_DAY.
     */
    public static final int REPEAT_TYPE_PER_HOUR = 0; //每小时
    public static final int REPEAT_TYPE_PER_DAY = 1; //每天
    public static final int REPEAT_TYPE_PER_WEEK = 2; //每周
    public static final int REPEAT_TYPE_PER_MONTH = 3; //每月
    public static final int REPEAT_TYPE_PER_YEAR = 4; //每年

    public byte repeatType; //重复类型, 参考 REPEAT_TYPE_PER_*
    public int repeatValue; //重复值，以每天为例，每天的几点（0-23）

    public TriggerRepeatCondition() {}

    public TriggerRepeatCondition(Builder builder) {
        super(builder);
        repeatType = builder.repeatType;
        repeatValue = builder.repeatValue;
        // Five bytes: 1 for repeatType and 4 for repeatValue.
        packetLen = 5;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TriggerCondition.Builder<TriggerRepeatCondition, Builder> {
        private byte repeatType;
        private int repeatValue;

        private Builder() {

        }

        public Builder setRepeatType(byte repeatType) {
            this.repeatType = repeatType;
            return this;
        }

        public Builder setRepeatValue(int repeatValue) {
            this.repeatValue = repeatValue;
            return this;
        }

        @Override
        public TriggerRepeatCondition build() {
            return new TriggerRepeatCondition(this);
        }
    }
}
