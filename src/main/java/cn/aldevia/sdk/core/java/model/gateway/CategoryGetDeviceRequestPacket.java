/*
 * Builds the request that lists the devices in one category. Every field has a fixed size. The
 * private constructor copies timestamp, message ID and category ID from the builder and sets the
 * inherited packetLen to a constant. Instances made with the public no-argument constructor skip
 * this setup.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class CategoryGetDeviceRequestPacket extends TLVHeaderPacket {
    /**
     * 时间戳
     */
    public int timestamp;
    /**
     * 消息ID
     */
    public short msgId;
    /**
     * 分类 ID
     */
    public int categoryId;

    public CategoryGetDeviceRequestPacket() {
    }

    private CategoryGetDeviceRequestPacket(Builder builder) {
        super(builder);
        timestamp = builder.timestamp;
        msgId = builder.msgId;
        categoryId = builder.categoryId;
        // timestamp 4 + msgId 2 + categoryId 4 = 10 bytes, whatever the values.
        packetLen = 4 + 2 + 4;
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    public static final class Builder extends TLVHeaderPacket.Builder<CategoryGetDeviceRequestPacket, Builder> {
        private int timestamp;
        private short msgId;
        private int categoryId;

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
        public CategoryGetDeviceRequestPacket build() {
            return new CategoryGetDeviceRequestPacket(this);
        }
    }
}
