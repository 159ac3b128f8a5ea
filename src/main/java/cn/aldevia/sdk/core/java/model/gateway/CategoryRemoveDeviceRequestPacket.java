/*
 * Builds the request that removes listed devices from a category. The builder stores the
 * timestamp, message ID, category ID and device list. build() calls the private constructor, which
 * copies these, derives the one-byte count from the list size and adds each entry's getPacketLen()
 * into the inherited packetLen. The layout and length rule are the same as for the add-device
 * request.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.util.List;

public class CategoryRemoveDeviceRequestPacket extends TLVHeaderPacket {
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
    public int categoryId;
    /**
     * 设备数量
     */
    public byte deviceInfoCount; //1byte
    /**
     * 设备信息，个数由deviceInfoCount决定
     */
    public List<CategoryDeviceInfo> deviceInfo;

    public CategoryRemoveDeviceRequestPacket() {
    }

    private CategoryRemoveDeviceRequestPacket(Builder builder) {
        super(builder);
        timestamp = builder.timestamp;
        msgId = builder.msgId;
        deviceInfo = builder.mDeviceInfo;
        categoryId = builder.categoryId;
        // The count wraps for lists of 256 or more entries, since it is cast to byte.
        deviceInfoCount = (byte) (deviceInfo != null ? deviceInfo.size() : 0);
        int allDeviceInfoLen = 0;
        // A null list makes the count 0, so the body never runs without a list; the mask reads the
        // count byte as 0 to 255.
        for (int i = 0; i < (deviceInfoCount & 0xFF); i++) {
            allDeviceInfoLen += deviceInfo.get(i).getPacketLen();
        }
        // 11 fixed bytes (timestamp 4, msgId 2, categoryId 4, count 1) plus the entries; an empty
        // or null list gives 11.
        packetLen = (short) (4 + 2 + 4 + 1 + allDeviceInfoLen);
    }


    public static Builder newBuilder() {
        return new Builder();
    }


    public static final class Builder
            extends TLVHeaderPacket.Builder<CategoryRemoveDeviceRequestPacket, Builder> {
        private int timestamp;
        private short msgId;
        private int categoryId;
        private List<CategoryDeviceInfo> mDeviceInfo;

        private Builder() {
        }

        public Builder setCategoryId(int categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        public Builder setDeviceInfo(List<CategoryDeviceInfo> deviceInfo) {
            mDeviceInfo = deviceInfo;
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
        public CategoryRemoveDeviceRequestPacket build() {
            return new CategoryRemoveDeviceRequestPacket(this);
        }
    }
}
