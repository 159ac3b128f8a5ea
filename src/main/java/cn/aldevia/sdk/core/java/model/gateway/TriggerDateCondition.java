/*
 * A trigger condition holding a single int, when. Its packetLen is fixed at 4, the size of that
 * int, whatever value it holds.
 */
package cn.aldevia.sdk.core.java.model.gateway;

/**
 * 指定日期，触发条件
 */
public class TriggerDateCondition extends TriggerCondition {
    public int when;

    public TriggerDateCondition() { }

    public TriggerDateCondition(Builder builder) {
        super(builder);
        when = builder.when;
        // If setWhen was never called, when stays 0 and the length is still 4.
        packetLen = (short)(4);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TriggerCondition.Builder<TriggerDateCondition, Builder> {
        private int when;

        private Builder() { }

        public Builder setWhen(int when) {
            this.when = when;
            return this;
        }

        public TriggerDateCondition build() {
            return new TriggerDateCondition(this);
        }
    }
}
