/*
 * Holds a single-delay trigger condition built through its nested Builder; the builder's delay
 * value is copied into the condition when build runs.
 */
package cn.aldevia.sdk.core.java.model.gateway;

/**
 * 延迟条件
 */
public class TriggerDelayCondition extends TriggerCondition {
    public int delay; //延迟时间[秒]

    public TriggerDelayCondition(Builder builder) {
        super(builder);
        delay = builder.delay;
        // Four bytes of body, the one int delay.
        packetLen = 4;
    }

    public TriggerDelayCondition() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TriggerCondition.Builder<TriggerDelayCondition, Builder> {
        private int delay;

        private Builder() {

        }

        /**
         * Plain setter; the value is only copied into a condition when build is called.
         */
        public Builder setDelay(int delay) {
            this.delay = delay;
            return this;
        }

        @Override
        public TriggerDelayCondition build() {
            return new TriggerDelayCondition(this);
        }
    }
}
