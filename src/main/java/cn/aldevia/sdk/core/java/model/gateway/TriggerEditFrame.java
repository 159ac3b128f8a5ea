/*
 * Collects a trigger edit (id, enable flags, byte name, condition and action option frames, extra
 * bytes) through a Builder that fills one shared frame. On build it derives the count and length
 * fields from those pieces, so they match the lists and arrays as they stood at that call.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;

import java.util.List;

public class TriggerEditFrame {
    public int triggerId; //触发的Id, 注意：如果不是修改请填-1
    public byte enable; //触发器标识，低3位用于持续性模式标识，0-非持续触发；1-为持续触发；其余保留，可以存储用户的设置值
    public short nameLen;
    public byte[] name;

    public byte conditionSize;
    public List<OptionFrame> conditions;

    public byte actionSize;
    public List<OptionFrame> actions;

    public short extendDataLen;
    public byte[] extendData;

    private void buildFrame() {
        // Null lists or arrays count as 0; sizes are narrowed to byte or short, so 300 conditions
        // give conditionSize 44 and a 40000-byte name gives nameLen -25536.
        conditionSize = (byte) (conditions != null ? conditions.size() : 0);
        actionSize = (byte) (actions != null ? actions.size() : 0);
        nameLen = (short) (name == null ? 0 : name.length);
        extendDataLen = (short) (extendData != null ? extendData.length : 0);
    }

    public static class Builder {
        private TriggerEditFrame mFrame;

        public Builder() {
            mFrame = new TriggerEditFrame();
        }

        public Builder setTriggerId(int triggerId) {
            mFrame.triggerId = triggerId;
            return this;
        }

        public Builder setEnable(byte enable) {
            mFrame.enable = enable;
            return this;
        }

        public Builder setName(byte[] name) {
            mFrame.name = name;
            return this;
        }

        public Builder setConditions(List<OptionFrame> conditions) {
            mFrame.conditions = conditions;
            return this;
        }

        public Builder setActions(List<OptionFrame> actions) {
            mFrame.actions = actions;
            return this;
        }

        public Builder setExtendData(byte[] extendData) {
            mFrame.extendData = extendData;
            return this;
        }

        /**
         * Returns the same frame object on every call, so setters used after build change a frame
         * already handed out and leave its counts stale until build runs again.
         */
        public TriggerEditFrame build() {
            mFrame.buildFrame();
            return mFrame;
        }
    }
}
