/*
 * Collects a new trigger's enable flags, byte name, condition and action option frames and extra
 * bytes through a Builder that fills one shared frame; unlike TriggerEditFrame it carries no
 * trigger id. On build it derives the count and length fields from the values present at that
 * call.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;

import java.util.List;

public class TriggerFrame {
    public byte enable; //触发器标识，低3位用于持续性模式标识,0-非持续触发；1-为持续触发其余保留,可以存储用户的设置值, 详见 TriggerEnableOption
    public short nameLen;
    public byte[] name;

    public byte conditionSize;
    public List<OptionFrame> conditions;

    public byte actionSize;
    public List<OptionFrame> actions;

    public short extendDataLen;
    public byte[] extendData;

    private void buildFrame() {
        // Null lists or arrays count as 0; the other sizes are narrowed to byte or short, so 130
        // actions would give actionSize -126.
        conditionSize = (byte) (conditions != null ? conditions.size() : 0);
        actionSize = (byte) (actions != null ? actions.size() : 0);
        nameLen = (short) (name == null ? 0 : name.length);
        extendDataLen = (short) (extendData != null ? extendData.length : 0);
    }

    public static class Builder {
        private TriggerFrame mFrame;

        public Builder() {
            mFrame = new TriggerFrame();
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
         * Returns the same frame each time; later setter calls change it but leave the counts
         * stale until build runs again.
         */
        public TriggerFrame build() {
            mFrame.buildFrame();
            return mFrame;
        }
    }
}
