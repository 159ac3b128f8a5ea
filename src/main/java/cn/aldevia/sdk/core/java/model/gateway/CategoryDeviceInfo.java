/*
 * Describes one device entry in a category device list: a type byte, a length and a
 * DeviceIdentifierFrame. The builder sets the type and frame. The private constructor copies len
 * from the frame's own getPacketLen(), or 0 when no frame is set. getPacketLen() gives the entry's
 * full encoded size, which the add- and remove-device requests add up for their own length.
 */
package cn.aldevia.sdk.core.java.model.gateway;

public class CategoryDeviceInfo {
    /**
     * device info type
     */
    public byte type;
    /**
     * 智能设备信息长度
     */
    public short len;
    /**
     * 智能设备信息,长度由len描述
     */
    public DeviceIdentifierFrame deviceIdFrame;

    private CategoryDeviceInfo(Builder builder) {
        type = builder.type;
        deviceIdFrame = builder.deviceIdFrame;
        len = (short) (deviceIdFrame != null ? deviceIdFrame.getPacketLen() : 0);
    }


    public static CategoryDeviceInfo.Builder newBuilder() {
        return new CategoryDeviceInfo.Builder();
    }

    public CategoryDeviceInfo() {

    }

    public int getPacketLen() {
        // Starts at 3 for the type byte and the two-byte len; an 8-byte frame gives 11, and no
        // frame gives 3.
        int devicePktLen = 3;
        devicePktLen += deviceIdFrame != null ? deviceIdFrame.getPacketLen() : 0;
        return devicePktLen;
    }

    public static final class Builder {
        private byte type;
        private DeviceIdentifierFrame deviceIdFrame;

        private Builder() {
        }

        public Builder setType(byte type) {
            this.type = type;
            return this;
        }

        public Builder setDeviceIdFrame(DeviceIdentifierFrame deviceIdFrame) {
            this.deviceIdFrame = deviceIdFrame;
            return this;
        }

        public CategoryDeviceInfo build() {
            return new CategoryDeviceInfo(this);
        }
    }

    /**
     * 默认类型
     */
    public static final byte DEVICE_INFO_TYPE_DEFAULT = 0x01;

}
