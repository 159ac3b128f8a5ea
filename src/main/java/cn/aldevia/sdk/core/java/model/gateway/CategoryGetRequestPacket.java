/*
 * Builds the request that fetches categories, carrying a packed array of four-byte category IDs.
 * The builder stores the timestamp, message ID and array. The private constructor counts the whole
 * IDs in the array and sizes the inherited packetLen from that count, not from the raw array
 * length.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class CategoryGetRequestPacket extends TLVHeaderPacket {
    /**
     * 时间戳
     */
    public int timestamp; //4bytes
    /**
     * 消息ID
     */
    public short msgId; //2bytes
    /**
     * 分类 ID列表的长度
     */
    public byte categoryIdArrayLen; //1byte
    /**
     * 分类 ID列表(n*4 bytes), 发送为空则获取所有的分类
     */
    public byte[] categoryArray;

    public CategoryGetRequestPacket() {
    }

    private CategoryGetRequestPacket(Builder builder) {
        super(builder);
        timestamp = builder.timestamp;
        msgId = builder.msgId;
        categoryArray = builder.categoryArray;
        // Integer division drops a trailing partial ID: a 10-byte array gives count 2, and a null
        // or empty array gives 0.
        categoryIdArrayLen = (byte) (categoryArray == null ? 0 : categoryArray.length / 4);
        // 7 fixed bytes (timestamp 4, msgId 2, count 1) plus four per counted ID, so the 10-byte
        // example gives 7 + 8 = 15.
        packetLen = (short) (4 + 2 + 1 + categoryIdArrayLen * 4);
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    public static final class Builder
            extends TLVHeaderPacket.Builder<CategoryGetRequestPacket, Builder> {
        private int timestamp;
        private short msgId;
        /**
         * Public, so it can also be assigned without setCategoryArray; the array is held by
         * reference.
         */
        public byte[] categoryArray;

        private Builder() {
        }

        public Builder setCategoryArray(byte[] categoryArray) {
            this.categoryArray = categoryArray;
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

        @Override
        public CategoryGetRequestPacket build() {
            return new CategoryGetRequestPacket(this);
        }
    }
}
