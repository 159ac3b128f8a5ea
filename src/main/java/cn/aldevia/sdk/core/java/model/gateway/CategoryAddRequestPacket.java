/*
 * Builds the request that creates a category with a name, parent, type and optional extend data.
 * The builder keeps each value, and build() hands it to the private constructor. The constructor
 * copies the values and derives nameLen and extendDataLen from the array lengths, counting a null
 * array as 0. It then sums everything into the inherited packetLen, so callers never set the
 * lengths and they cannot disagree with the arrays.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class CategoryAddRequestPacket extends TLVHeaderPacket {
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
     * 父分类 ID: 0xFFFFFFFF代表当前分类为顶层分类，0x00000000代表当前分类为默认分类
     */
    public int parentCategoryId;
    /**
     * 分类类型: 0x00为网关自带的分类，0x01为手机端添加的分类
     */
    public byte categoryType;     //1bytes
    /**
     * 分类扩展数据长度
     */
    public short extendDataLen;
    /**
     * 分类扩展数据,由extendDataLen决定具体长度
     */
    public byte[] extendData;

    public CategoryAddRequestPacket() {
    }

    private CategoryAddRequestPacket(Builder builder) {
        super(builder);
        timestamp = builder.timestamp;
        msgId = builder.msgId;
        name = builder.name;
        parentCategoryId = builder.parentCategoryId;
        categoryType = builder.categoryType;
        extendData = builder.extendData;
        // Both lengths are cast to short, so an array longer than 32767 bytes wraps to a negative
        // length.
        nameLen = (short) (name == null ? 0 : name.length);
        extendDataLen = (short) (extendData != null ? extendData.length : 0);
        // Sum of timestamp 4, msgId 2, nameLen 2, name, parentCategoryId 4, categoryType 1,
        // extendDataLen 2 and extend data. A 6-byte name with no
        // extend data gives 21.
        packetLen = (short) (4 + 2 + 2 + nameLen + 4 + 1 + 2 + extendDataLen);
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    /**
     * Holds values until build(); each setter returns the same builder for chaining, and arrays
     * are kept by reference, so changes made to them before build() appear in the packet.
     */
    public static final class Builder
            extends TLVHeaderPacket.Builder<CategoryAddRequestPacket, Builder> {
        private int timestamp;
        private short msgId;
        private byte[] name;
        private int parentCategoryId;
        private byte categoryType;
        private byte[] extendData;

        private Builder() {
        }

        public Builder setParentCategoryId(int parentCategoryId) {
            this.parentCategoryId = parentCategoryId;
            return this;
        }

        public Builder setCategoryType(byte categoryType) {
            this.categoryType = categoryType;
            return this;
        }

        public Builder setExtendData(byte[] extendData) {
            this.extendData = extendData;
            return this;
        }

        /**
         * The bytes are taken as given, so the caller picks the text encoding; nameLen counts
         * bytes, not characters.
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
        public CategoryAddRequestPacket build() {
            return new CategoryAddRequestPacket(this);
        }
    }
}
