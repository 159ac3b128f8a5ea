/*
 * Builds the request that adds a list of devices to a category. Builder setters store the
 * timestamp, message ID, category ID and device list. build() runs the private constructor, which
 * copies these, derives the one-byte device count from the list size and sums each entry's
 * getPacketLen() into the inherited packetLen. The public no-argument constructor skips this and
 * leaves every field at its default.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.util.List;

public class CategoryAddDeviceRequestPacket extends TLVHeaderPacket {
    /**
     * 时间戳
     */
    public int timestamp; //4bytes
    /**
     * 消息ID
     */
    public short msgId; //2bytes
    public int categoryId;
    /**
     * 设备的数量
     */
    public byte deviceInfoCount; //1byte
    /**
     * 设备的个数以deviceInfoCount决定
     */
    public List<CategoryDeviceInfo> deviceInfo;

    public CategoryAddDeviceRequestPacket() {
    }

    private CategoryAddDeviceRequestPacket(Builder builder) {
        super(builder);
        timestamp = builder.timestamp;
        msgId = builder.msgId;
        categoryId = builder.categoryId;
        deviceInfo = builder.mDeviceInfo;
        // The count is cast to a byte, so a list of 256 or more entries wraps and the loop below
        // then covers fewer entries, or none.
        deviceInfoCount = (byte) (deviceInfo != null ? deviceInfo.size() : 0);
        int allDeviceInfo = 0;
        // Masking with 0xFF reads the count byte as 0 to 255, so the loop bound is never negative;
        // the null check keeps the loop from touching an unset list.
        for (int i = 0; deviceInfo != null && i < (deviceInfoCount & 0xFF); i++) {
            allDeviceInfo += deviceInfo.get(i).getPacketLen();
        }
        // Fixed part is timestamp 4, msgId 2, categoryId 4 and count 1, giving 11 bytes; two
        // entries with 5-byte frames (3 + 5 each) give 11 + 16 = 27.
        packetLen = (short) (4 + 2 + 4 + 1 + allDeviceInfo);
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    public static final class Builder extends TLVHeaderPacket.Builder<CategoryAddDeviceRequestPacket, Builder> {
        private int timestamp;
        private short msgId;
        private int categoryId;
        /**
         * Public, unlike the other builder fields, so it can be assigned directly as well as
         * through setDeviceInfo; either way the list is held by reference.
         */
        public List<CategoryDeviceInfo> mDeviceInfo;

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
        public CategoryAddDeviceRequestPacket build() {
            return new CategoryAddDeviceRequestPacket(this);
        }
    }
}
