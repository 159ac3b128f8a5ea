/*
 * Builds the request that changes an existing category's name, parent and extend data. The builder
 * holds the new values and the target category ID. build() runs the private constructor, which
 * copies them and derives nameLen and extendDataLen from the arrays, counting null as 0. It then
 * totals these into the inherited packetLen. Unlike the add request, it carries categoryId and has
 * no category type.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class CategoryUpdateRequestPacket extends TLVHeaderPacket {
    /**
     * 时间戳
     */
    public int timestamp; //4bytes
    /**
     * 消息ID
     */
    public short msgId; //2bytes
    /**
     * 分类名称长度
     */
    public short nameLen;
    /**
     * 分类名称,长度由nameLen决定
     */
    public byte[] name;
    /**
     * 分类 ID
     */
    public int categoryId;

    public int parentCategoryId;

    /**
     * 分类扩展数据长度
     */
    public short extendDataLen;
    /**
     * 分类扩展数据,由extendDataLen决定具体长度
     */
    public byte[] extendData;

    public CategoryUpdateRequestPacket() {
    }


    private CategoryUpdateRequestPacket(Builder builder) {
        super(builder);
        timestamp = builder.timestamp;
        msgId = builder.msgId;
        name = builder.name;
        categoryId = builder.categoryId;
        parentCategoryId = builder.parentCategoryId;
        extendData = builder.extendData;
        // With both arrays null, both lengths are 0 and packetLen comes to its minimum of 18.
        nameLen = (short) (name == null ? 0 : name.length);
        extendDataLen = (short) (extendData != null ? extendData.length : 0);
        // timestamp 4, msgId 2, nameLen 2, name, categoryId 4, parentCategoryId 4, extendDataLen 2 and extend
        // data; a 6-byte name with no extend data gives 24.
        packetLen = (short) (4 + 2 + 2 + nameLen + 4 + 4 + 2 + extendDataLen);
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    public static final class Builder extends TLVHeaderPacket.Builder<CategoryUpdateRequestPacket, Builder> {
        private int timestamp;
        private short msgId;
        private byte[] name;
        private int parentCategoryId;
        private int categoryId;
        private byte[] extendData;

        private Builder() {
        }

        public Builder setParentCategoryId(int parentCategoryId) {
            this.parentCategoryId = parentCategoryId;
            return this;
        }

        public Builder setCategoryId(int categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        public Builder setExtendData(byte[] extendData) {
            this.extendData = extendData;
            return this;
        }

        /**
         * nameLen counts these bytes, not characters, so the caller's choice of encoding sets the
         * length.
         */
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

        @Override
        public CategoryUpdateRequestPacket build() {
            return new CategoryUpdateRequestPacket(this);
        }
    }
}
