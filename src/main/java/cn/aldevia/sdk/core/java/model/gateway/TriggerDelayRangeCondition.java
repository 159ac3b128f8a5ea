/*
 * Holds a delay-range trigger condition with int bounds from and to, filled from its nested
 * Builder the same way as the date-range condition but as a separate condition type.
 */
package cn.aldevia.sdk.core.java.model.gateway;

public class TriggerDelayRangeCondition extends TriggerCondition {
    public int from;
    public int to;

    public TriggerDelayRangeCondition() {

    }

    public TriggerDelayRangeCondition(Builder builder) {
        super(builder);
        from = builder.from;
        to = builder.to;
        // Eight bytes of body, the two 4-byte ints.
        packetLen = 8;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TriggerCondition.Builder<TriggerDelayRangeCondition, Builder> {
        private int from;
        private int to;

        private Builder() {

        }

        public Builder setTo(int to) {
            this.to = to;
            return this;
        }

        /**
         * Stores its argument as the lower bound from.
         */
        public Builder setFrom(int delay) {
            this.from = delay;
            return this;
        }

        @Override
        public TriggerDelayRangeCondition build() {
            return new TriggerDelayRangeCondition(this);
        }
    }
}
