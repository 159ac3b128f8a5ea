/*
 * Common base type for trigger conditions that adds no fields or behaviour to
 * OptionFrameHeaderPacket. Its self-typed generic Builder is passed through to the parent builder,
 * so concrete conditions such as TriggerDateCondition can extend it.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrameHeaderPacket;

public class TriggerCondition extends OptionFrameHeaderPacket {
    public TriggerCondition() { }
    public TriggerCondition(Builder builder) {
        super(builder);
    }

    public static abstract class Builder<T extends TriggerCondition, B extends TriggerCondition.Builder> extends OptionFrameHeaderPacket.Builder<T, B> {
    }
}
