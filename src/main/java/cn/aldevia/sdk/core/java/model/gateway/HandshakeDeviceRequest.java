/*
 * Builds the handshake request that asks for a device's ticket. It identifies the device with a
 * required DeviceIdentifierFrame and can add an optional topic-range frame. The private
 * constructor adds their sizes to the fixed timestamp and msgId bytes to get the body length.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

/**
 * 获取设备对应的ticket
 * <pre>
 * Version：0x1
 *
 * +-----+-----+-----------+-----------+-----------+----------+
 * | Tag | Len |  Timestamp|   MsgId   | deviceIdF |topicRange|
 * +-----+-----+-----------+-----------+-----------+----------+
 * | 1   |  2  |     4     |     2     |
 * +-----+-----+-----------+-----------+
 *
 * deviceIdFrame:
 * +--------+--------+--------+--------+--------+--------+--------+--------+
 * | Tag | Len|macLen| MAC| pidLen|  PID  |
 * +--------+--------+--------+--------+--------+--------+--------+--------+
 * | 1    |2|1|    nByte|  1  | nByte|
 * +--------+--------+--------+--------+--------+--------+--------+--------+
 *
 * topicRange(可选):
 * +--------+--------+--------+--------+
 * | Tag | Len| V |
 * +--------+--------+--------+--------+
 * | 1    |2| ...
 * +--------+--------+--------+--------+
 *
 * guid：mac长度为6字节，pid是16或者4字节；
 * type：0x00：表示是gpid
 * 0x01：表示是mac地址
 * </pre>
 * <p>
 */
public class HandshakeDeviceRequest extends TLVHeaderPacket {

    public int timestamp;
    public short msgId;
    public DeviceIdentifierFrame deviceIdFrame;
    public OptionFrame topicRange;

    public HandshakeDeviceRequest() {

    }

    /**
     * deviceIdFrame must be set, since getPacketLen is called on it. A null frame throws
     * NullPointerException. For example, a 6-byte MAC and a 4-byte PID give 6 + 12 = 18. A topic
     * range then adds its getFrameLen. The compound += narrows the sum back to short.
     */
    private HandshakeDeviceRequest(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;
        this.deviceIdFrame = builder.deviceIdFrame;
        this.topicRange = builder.topicRangeFrame;
        // DeviceIdentifierFrame.getPacketLen counts only the two length bytes and the MAC and PID
        // contents.
        packetLen = (short) (6 + deviceIdFrame.getPacketLen());
        if (topicRange != null) {
            packetLen += topicRange.getFrameLen();
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<HandshakeDeviceRequest, Builder> {

        private int timestamp;
        private short msgId;
        private DeviceIdentifierFrame deviceIdFrame;
        /**
         * The builder accepts only a TopicRangeFrame, while the packet field is the wider
         * OptionFrame type. Leaving this null omits the topic range from packetLen.
         */
        private TopicRangeFrame topicRangeFrame;

        private Builder() {
        }

        public Builder setTopicRangeFrame(TopicRangeFrame topicRangeFrame) {
            this.topicRangeFrame = topicRangeFrame;
            return this;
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
        public HandshakeDeviceRequest build() {
            return new HandshakeDeviceRequest(this);
        }
    }
}
