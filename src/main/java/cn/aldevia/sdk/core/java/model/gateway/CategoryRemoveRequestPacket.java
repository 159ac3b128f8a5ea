/*
 * Builds the request that deletes one category by ID. The builder carries the timestamp, message
 * ID and category ID into the private constructor. The constructor copies them and sets the
 * inherited packetLen to a constant, since no field varies in size.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class CategoryRemoveRequestPacket extends TLVHeaderPacket {
    /**
     * 时间戳
     */
    public int timestamp; //4bytes
    /**
     * 消息ID
     */
    public short msgId; //2bytes
    /**
     * 分类 ID
     */
    public int categoryId; //4bytes

    public CategoryRemoveRequestPacket() {
    }

    private CategoryRemoveRequestPacket(Builder builder) {
        super(builder);
        timestamp = builder.timestamp;
        msgId = builder.msgId;
        categoryId = builder.categoryId;
        // 4 + 2 + 4 = 10 bytes for every instance built this way.
        packetLen = (short) (4 + 2 + 4);
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    public static final class Builder
            extends TLVHeaderPacket.Builder<CategoryRemoveRequestPacket, Builder> {
        private int timestamp;
        private short msgId;
        /**
         * Public, unlike its siblings, so it can be set directly or through setCategoryId.
         */
        public int categoryId;

        private Builder() {
        }

        public Builder setCategoryId(int categoryId) {
            this.categoryId = categoryId;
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
        public CategoryRemoveRequestPacket build() {
            return new CategoryRemoveRequestPacket(this);
        }
    }
}
