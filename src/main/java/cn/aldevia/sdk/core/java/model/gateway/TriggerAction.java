/*
 * Common base type for trigger actions that adds no fields or behaviour to
 * OptionFrameHeaderPacket. Its self-typed generic Builder is passed through to the parent builder,
 * so the concrete action builders can extend it.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrameHeaderPacket;

public class TriggerAction extends OptionFrameHeaderPacket {
    public TriggerAction() { }
    public TriggerAction(Builder builder) {
        super(builder);
    }

    public static abstract class Builder<T extends TriggerAction, B extends TriggerAction.Builder> extends OptionFrameHeaderPacket.Builder<T, B> {
    }
}
