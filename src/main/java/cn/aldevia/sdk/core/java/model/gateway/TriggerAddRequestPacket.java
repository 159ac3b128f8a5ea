/*
 * Builds a request that adds one trigger, made of an enable flag, a name, extra data, and lists of
 * condition and action option frames. The private constructor copies the builder values, derives
 * the counts and byte lengths, and computes packetLen as a fixed part plus the getFrameLen of each
 * condition and each action. All arrays and lists are kept by reference, so later changes to them
 * are not reflected in the stored lengths.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.util.List;

public class TriggerAddRequestPacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;
    public byte enable;

    public short nameLen;
    public byte[] name;

    public short extendDataLen;
    public byte[] extendData;

    public byte conditionSize;
    public List<OptionFrame> conditions;
    public byte actionSize;
    public List<OptionFrame> actions;

    public TriggerAddRequestPacket() {
    }

    private TriggerAddRequestPacket(Builder builder) {
        super(builder);
        timestamp = builder.timestamp;
        msgId = builder.msgId;
        enable = builder.enable;
        name = builder.name;
        extendData = builder.extendData;
        conditions = builder.conditions;
        actions = builder.actions;
        // A null list gives count 0. The byte casts wrap any count above 127.
        conditionSize = (byte)(conditions != null ? conditions.size() : 0);
        actionSize = (byte)(actions != null ? actions.size() : 0);
        // A null name or null extend data counts as 0 bytes, so either may be left unset.
        nameLen = (short)(name == null ? 0 : name.length);
        extendDataLen = (short)(extendData != null ? extendData.length : 0);
        // The fixed part is 13 bytes in total. A 6-byte name with no extend data, conditions or
        // actions gives 2+4+1+2+6+2+0+1+1 = 19.
        packetLen = (short)(2 + 4 + 1 + 2 + nameLen + 2 + extendDataLen + 1 + 1);
        if (conditions != null) {
            // A null list is skipped, but a null element ends in a NullPointerException. The += on
            // a short narrows without warning.
            for (OptionFrame condition : conditions) {
                packetLen += condition.getFrameLen();
            }
        }
        if (actions != null) {
            for (OptionFrame action : actions) {
                packetLen += action.getFrameLen();
            }
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<TriggerAddRequestPacket, Builder> {
        private int timestamp;
        private short msgId;
        private byte enable;
        private List<OptionFrame> conditions;
        private List<OptionFrame> actions;
        private byte[] name;
        private byte[] extendData;

        private Builder() {
        }

        public Builder setEnable(byte enable) {
            this.enable = enable;
            return this;
        }

        public Builder setName(byte[] name) {
            this.name = name;
            return this;
        }

        public Builder setTimestamp(int timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setMsgId(short msgId) {
            this.msgId = msgId;
            return this;
        }

        public Builder setConditions(List<OptionFrame> conditions) {
            this.conditions = conditions;
            return this;
        }

        public Builder setActions(List<OptionFrame> actions) {
            this.actions = actions;
            return this;
        }

        public Builder setExtendData(byte[] extendData){
            this.extendData = extendData;
            return this;
        }

        public TriggerAddRequestPacket build() {
            return new TriggerAddRequestPacket(this);
        }
    }
}
