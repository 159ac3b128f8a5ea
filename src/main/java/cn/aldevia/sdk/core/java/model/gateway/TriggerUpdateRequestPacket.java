/*
 * Models a trigger-update request whose Builder collects timestamp, message id, trigger id, enable
 * byte, name bytes, extra data bytes and two lists of OptionFrame (conditions and actions).
 * build() hands the Builder to the private constructor, which copies the values and derives
 * nameLen, extendDataLen, the two list counts and packetLen. packetLen adds fixed field sizes, the
 * byte lengths of name and extra data, and every frame's getFrameLen(). The public no-argument
 * constructor computes none of these, so all fields keep Java defaults.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.util.List;

public class TriggerUpdateRequestPacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;
    public int triggerId;
    public byte enable;
    public byte[] name;
    public short nameLen;
    public byte[] extendData;
    public short extendDataLen;

    public List<OptionFrame> conditions;
    public byte conditionSize;
    public List<OptionFrame> actions;
    public byte actionSize;

    public TriggerUpdateRequestPacket(){}

    private TriggerUpdateRequestPacket(Builder builder) {
        super(builder);
        timestamp = builder.timestamp;
        msgId = builder.msgId;
        triggerId = builder.triggerId;
        enable = builder.enable;
        name = builder.name;
        extendData = builder.extendData;
        conditions = builder.conditions;
        actions = builder.actions;
        // A null list counts as 0. Otherwise the size is narrowed to a byte, so a list of 300
        // frames is stored as 44.
        conditionSize = (byte) (conditions != null ? conditions.size() : 0);
        actionSize = (byte) (actions != null ? actions.size() : 0);
        nameLen = (short) (name == null ? 0 : name.length);
        // The length is narrowed to a short, the same as nameLen.
        extendDataLen = (short) (extendData == null ? 0 : extendData.length);
        // Fixed part is 13 + 2 + 1 + 1 = 17 bytes. With a 4-byte name, no extra data and empty
        // frame lists this gives 4 + 17 = 21.
        packetLen = (short) (nameLen + 13 + 2 + extendDataLen + 1 + 1);    // timestamp + msgId + triggerId + enable + nameLen + extendDataLen + size*2
        // Each frame adds its own getFrameLen(). The compound += on a short narrows implicitly, so
        // a total above 32767 wraps with no error.
        if (conditions != null) {
            for (OptionFrame frame : conditions) {
                packetLen += frame.getFrameLen();
            }
        }
        if (actions != null) {
            for (OptionFrame frame : actions) {
                packetLen += frame.getFrameLen();
            }
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Setters store the given arrays and lists as they are, without copying. Every build() call
     * therefore makes a new packet sharing those same objects, so changing a list afterwards
     * changes the packet's contents but not its already computed sizes.
     */
    public static final class Builder extends TLVHeaderPacket.Builder<TriggerUpdateRequestPacket, Builder> {
        private int timestamp;
        private short msgId;
        private int triggerId;
        private byte enable;
        private byte[] name;
        private byte[] extendData;

        private List<OptionFrame> conditions;
        private List<OptionFrame> actions;

        private Builder() {
        }

        public Builder setEnable(byte val) {
            enable = val;
            return this;
        }

        public Builder setName(byte[] val) {
            name = val;
            return this;
        }

        public Builder setTimestamp(int val) {
            timestamp = val;
            return this;
        }

        public Builder setMsgId(short val) {
            msgId = val;
            return this;
        }

        public Builder setConditions(List<OptionFrame> conditionFrames) {
            conditions = conditionFrames;
            return this;
        }

        public Builder setActions(List<OptionFrame> actionFrames) {
            actions = actionFrames;
            return this;
        }

        public Builder setTriggerId(int val) {
            this.triggerId = val;
            return this;
        }

        public Builder setExtendData(byte[] extendData) {
            this.extendData = extendData;
            return this;
        }

        /**
         * All size fields are computed here, once, from what was set before the call.
         */
        public TriggerUpdateRequestPacket build() {
            return new TriggerUpdateRequestPacket(this);
        }
    }

}
