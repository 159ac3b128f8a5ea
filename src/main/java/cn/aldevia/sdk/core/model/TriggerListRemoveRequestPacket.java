/*
 * Builds the TLV body for removing triggers: a message id, a timestamp, a trigger count and 4-byte
 * trigger ids. The builder fills the fields, and build derives the count and the packet length
 * from the packed id bytes.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.util.Iterator;
import java.util.List;

public class TriggerListRemoveRequestPacket extends TLVHeaderPacket {
    public short msgId;
    public int timestamp;
    public byte triggerCount;
    public byte[] triggerIds;


    private void buildPacket(Builder builder){
        super.packetType = builder.packetType;
        super.packetLen = builder.packetLen;

        // The count comes from the packed byte length, so 3 ids giving 12 bytes yield 3, and no
        // ids yield 0.
        this.triggerCount = triggerIds != null ? (byte) (triggerIds.length / 4) : 0;
        // This replaces the builder's packetLen with 2 bytes of message id, 4 of timestamp and 1
        // of count, plus 4 per id; for example, 3 ids give 3*4+7 = 19, and none give 7.
        this.packetLen = (short) (triggerCount * 4 + 7); // 消息ID + 时间戳 + 触发总数 + 触发器IDs长度
    }

    public static class Builder extends TLVHeaderPacket.Builder<TriggerListRemoveRequestPacket, TriggerListRemoveRequestPacket.Builder>{
        private TriggerListRemoveRequestPacket mRemovePacket = new TriggerListRemoveRequestPacket();

        public Builder setMsgId(short msgId){
            mRemovePacket.msgId = msgId;
            return this;
        }

        public Builder setTimestamp(int timestamp){
            mRemovePacket.timestamp = timestamp;
            return this;
        }

        /**
         * 设置trigger id list
         */
        public Builder setTriggerIds(List<Integer> triggerIdList){
            // A null or empty list leaves triggerIds unset, so the packet carries a count of 0.
            if(triggerIdList != null && triggerIdList.size() > 0){
                byte[] ids = new byte[triggerIdList.size() * 4];
                int idx = 0;
                Iterator<Integer> iterator = triggerIdList.iterator();
                while (iterator.hasNext()){
                    Integer id = iterator.next();
                    if(id == null) continue;
                    // Each id is written as 4 bytes at offset idx*4, so the ids are laid back to
                    // back in list order.
                    ByteUtil.intToByte(ids, idx*4, id.intValue());
                    idx++;
                }
                mRemovePacket.triggerIds = ids;
            }
            return this;
        }

        @Override
        public TriggerListRemoveRequestPacket build() {
            // The packet is filled in place and the same instance is returned, so calling build
            // again on this builder returns and changes that object.
            mRemovePacket.buildPacket(this);
            return mRemovePacket;
        }
    }
}
