/*
 * Builds a request that adds a group of triggers, made of a linkage type flag and a list of
 * trigger option frames. The private constructor copies the builder values, counts the list
 * entries and grows packetLen by a fixed 8 bytes plus OptionFramePacketParser.parseLen for each
 * non-null frame. Unlike the other builders in this package, the Builder here has a public
 * constructor.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFramePacketParser;

import java.util.List;

/**
 * 触发联动组
 */
public class TriggerAddListRequestPacket extends TLVHeaderPacket {

    /**
     * 触发联动
     */
    public static final byte TYPE_TRIGGER_LINKAGE = 1;
    /**
     * 触发非联动
     */
    public static final byte TYPE_TRIGGER_NO_LINKAGE = 0;
    /**
     * 触发类型
     */
    public byte triggerType = TYPE_TRIGGER_NO_LINKAGE;

    /**
     * 触发项
     */
    public List<OptionFrame> triggers;

    /**
     * 时间戳
     */
    public int timestamp;
    public short msgId;
    public byte triggerCount;

    public TriggerAddListRequestPacket(){
    }

    private TriggerAddListRequestPacket(Builder builder){
        super(builder);
        // If setTriggerType was never called, this holds TYPE_TRIGGER_NO_LINKAGE.
        triggerType=builder.mTriggerType;
        triggers=builder.mTriggers;
        timestamp=builder.mTimestamp;
        msgId=builder.mMsgId;
        // The count includes every list entry, null ones too, while the length loop below skips
        // nulls. A null list gives 0.
        triggerCount=(byte) (triggers != null ? triggers.size() : 0);
        //数据包长度
        packetLen+=(2+1+2+1+2);
        //累加触发项帧头数据长度
        if(triggers != null && triggers.size() > 0){
            for(OptionFrame frame : triggers){
                if(frame != null){
                    // Each frame's share comes from the parser rather than from getFrameLen as in
                    // TriggerAddRequestPacket.
                    packetLen+=OptionFramePacketParser.parseLen(frame);
                }
            }
        }
    }

    public static class Builder extends TLVHeaderPacket.Builder<TriggerAddListRequestPacket,Builder>{

        private byte mTriggerType=TYPE_TRIGGER_NO_LINKAGE;
        private List<OptionFrame> mTriggers;
        private int mTimestamp;
        private short mMsgId;

        public Builder(){
        }

        public Builder setTriggerFrame(List<OptionFrame> triggers){
            this.mTriggers=triggers;
            return this;
        }

        public Builder setTriggerType(byte triggerType){
            mTriggerType=triggerType;
            return this;
        }

        public Builder setTimestamp(int timestamp){
            mTimestamp=timestamp;
            return this;
        }

        public Builder setMsgId(short msgId){
            mMsgId=msgId;
            return this;
        }

        @Override
        public TriggerAddListRequestPacket build() {
            return new TriggerAddListRequestPacket(this);
        }
    }
}
