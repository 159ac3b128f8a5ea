/*
 * Stands for a trigger condition type with no known layout: it adds no fields, and its constructor
 * sets no packetLen of its own, leaving whatever TriggerCondition's constructor leaves.
 */
package cn.aldevia.sdk.core.java.model.gateway;

/**
 * 未知的触发器条件类型
 */
public class TriggerUnknownCondition extends TriggerCondition {
    public TriggerUnknownCondition() {

    }

    public TriggerUnknownCondition(Builder builder) {
        super(builder);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TriggerCondition.Builder<TriggerUnknownCondition, Builder> {
        private Builder() {

        }

        @Override
        public TriggerUnknownCondition build() {
            return new TriggerUnknownCondition(this);
        }
    }
}
