/*
 * Builds the request that saves a list of triggers, each given as an OptionFrame, with a timestamp
 * and a message id after the TLV header. Its constructor copies the builder's values, counts the
 * triggers and adds the fixed fields plus each trigger's encoded size to the length super(builder)
 * left. The Builder has no factory method and is made with new Builder().
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFramePacketParser;

import java.util.List;

public class TriggerUpdateListRequestPacket extends TLVHeaderPacket {
    public byte triggerCount;
    public List<OptionFrame> triggers;
    public int timestamp; //unix时间戳
    public short msgId; //消息ID，回包的时候会原封不动的再发回来

    private TriggerUpdateListRequestPacket(Builder builder) {
        super(builder);
        triggers = builder.mTriggers;
        timestamp = builder.mTimestamp;
        msgId = builder.mMsgId;

        // A null list counts as 0; the size is narrowed to byte.
        triggerCount = (byte) (triggers != null ? triggers.size() : 0);

        // Seven fixed bytes: 1 for triggerCount, 4 for timestamp, 2 for msgId.
        packetLen += 7;

        if (triggers != null && triggers.size() > 0) {
            for (OptionFrame optionFrame : triggers) {
                // Null entries are skipped for length yet still counted in triggerCount; two
                // frames of 20 and 30 bytes add 50 on top of the 7.
                if (optionFrame != null) {
                    packetLen += OptionFramePacketParser.parseLen(optionFrame);
                }
            }
        }
    }

    public TriggerUpdateListRequestPacket() {

    }

    public static class Builder extends TLVHeaderPacket.Builder<TriggerUpdateListRequestPacket, Builder> {
        private List<OptionFrame> mTriggers;
        private int mTimestamp;
        private short mMsgId;

        public Builder setTriggerFrame(List<OptionFrame> triggers) {
            mTriggers = triggers;
            return this;
        }

        public Builder setTimestamp(int timestamp) {
            mTimestamp = timestamp;
            return this;
        }

        public Builder setMsgId(short msgId) {
            mMsgId = msgId;
            return this;
        }

        @Override
        public TriggerUpdateListRequestPacket build() {
            return new TriggerUpdateListRequestPacket(this);
        }
    }
}
