/*
 * Builds the request to pair a device inside the gateway. It carries a timestamp, a msgId and the
 * device's DeviceIdentifierFrame. The private constructor copies them from the Builder and sizes
 * the body from the frame's getPacketLen.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

/**
 * 配对网关内部设备
 * 例：
 * <pre>
 * +-----+-----+--------+--------+--------+
 * | Tag | Len | packet |   ...  |   CRC  |
 * +-----+-----+--------+--------+--------+
 * | 0xB0|0x0A |  value |    ... |        |
 * +-----+-----+--------+--------+--------+
 * |   20 Byte + n Byte      |        4    |
 * +-----+-----+--------+--------+--------+
 *
 * +-----------+-----------+----------+-----------+----------+-----------+
 * |  TimeStamp|   MsgId   |  macLen  |   mac     |   pidLen |    pid    |
 * +-----------+-----------+----------+-----------+----------+-----------+
 * |   4       |     2     |    1     |    nByte  |   1      |    nByte  |
 * +-----------+-----------+----------+-----------+----------+-----------+

 * </pre>
 * <p>
 */
public class PairDeviceRequestPacket extends TLVHeaderPacket {

    public int timestamp;
    public short msgId;
    /**
     * The constructor reads its length, so it must not be null in a built packet.
     */
    public DeviceIdentifierFrame deviceIdFrame;

    public PairDeviceRequestPacket() {

    }

    /**
     * The body length is 6 fixed bytes plus the identifier frame. A 6-byte MAC and a 4-byte PID
     * give 6 + 12 = 18. Calling build() without setDeviceIdFrame throws NullPointerException on
     * getPacketLen.
     */
    private PairDeviceRequestPacket(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;
        this.deviceIdFrame = builder.deviceIdFrame;
        packetLen = (short) (6 + deviceIdFrame.getPacketLen());
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<PairDeviceRequestPacket, Builder> {
        private int timestamp;
        private short msgId;
        /**
         * Has no default, unlike the numeric fields, which default to 0.
         */
        private DeviceIdentifierFrame deviceIdFrame;

        private Builder() {
        }

        public Builder setDeviceIdFrame(DeviceIdentifierFrame deviceIdFrame) {
            this.deviceIdFrame = deviceIdFrame;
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
        public PairDeviceRequestPacket build() {
            return new PairDeviceRequestPacket(this);
        }
    }
}
