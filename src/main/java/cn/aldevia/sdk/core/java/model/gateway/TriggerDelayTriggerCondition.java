/*
 * Holds a delay condition plus the timestamp of its last firing, copied from a nested Builder
 * whose fields are public. The condition's constructor is private and the class has no newBuilder
 * method, so instances come either from the empty constructor or from new Builder() followed by
 * build.
 */
package cn.aldevia.sdk.core.java.model.gateway;

public class TriggerDelayTriggerCondition extends TriggerCondition {
    public int delay;           //延迟时间, 单位秒
    public int lastTriggerTime; //触发联动时间戳, unix时间戳, 网关会自动根据这个延迟时间进行后续触发

    private TriggerDelayTriggerCondition(Builder builder) {
        super(builder);
        delay = builder.delay;
        lastTriggerTime = builder.lastTriggerTime;
        // Eight bytes: delay and lastTriggerTime, 4 bytes each.
        packetLen = 8;
    }

    public TriggerDelayTriggerCondition() {

    }

    public static final class Builder extends TriggerCondition.Builder<TriggerDelayTriggerCondition, Builder> {
        public int delay;
        public int lastTriggerTime;

        public Builder setDelay(int delay) {
            this.delay = delay;
            return this;
        }

        public Builder setLastTriggerTime(int lastTriggerTime) {
            this.lastTriggerTime = lastTriggerTime;
            return this;
        }

        @Override
        public TriggerDelayTriggerCondition build() {
            return new TriggerDelayTriggerCondition(this);
        }
    }
}
