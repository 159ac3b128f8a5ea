/*
 * Holds a trigger condition made of two int bounds, from and to, built through its nested Builder,
 * which copies both values into the condition along with whatever TriggerCondition.Builder
 * collects.
 */
package cn.aldevia.sdk.core.java.model.gateway;

public class TriggerDateRangeCondition extends TriggerCondition {
    public int from;
    public int to;

    public TriggerDateRangeCondition() {}

    public TriggerDateRangeCondition(Builder builder) {
        super(builder);
        from = builder.from;
        to = builder.to;
        // Eight bytes of body, the two 4-byte ints from and to.
        packetLen = 8;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TriggerCondition.Builder<TriggerDateRangeCondition, Builder> {
        private int from;
        private int to;

        private Builder() {

        }

        public Builder setTo(int to) {
            this.to = to;
            return this;
        }

        public Builder setFrom(int from) {
            this.from = from;
            return this;
        }

        @Override
        public TriggerDateRangeCondition build() {
            return new TriggerDateRangeCondition(this);
        }
    }
}
