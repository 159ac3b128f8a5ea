/*
 * Builds the request for sub-device tickets. It has a timestamp, msgId and ticket type plus a list
 * of device entries. The private constructor derives the entry count from the list and sums each
 * entry's getPacketLen into the body length. The packet keeps the very list object passed to
 * setDeviceInfo.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.util.List;

/**
 * 获取子设置Ticket
 * 例：
 * <pre>
 *     +-----+-----+--------+--------+--------+
 *     | Tag | Len | packet |   ...  |   CRC  |
 *     +-----+-----+--------+--------+--------+
 *     | 0xB4|0x0B |  value |    ... |        |
 *     +-----+-----+--------+--------+--------+
 *     |   20 Byte + n Byte      |        4    |
 *     +-----+-----+--------+--------+--------+
 *
 *     +--------+--------+--------+-----------+--------+--------+--------+--------+
 *     |   TimeStamp | MsgId | ticketType | deviceInfoCnt | pid| mac | pid| mac|
 *     +--------+--------+--------+-----------+--------+--------+--------+--------+
 *     |   4         |  2    |
 *     +--------+--------+--------+-----------+--------+--------+--------+--------+
 * </pre>
 * <p>
 */
public class GetSubDeviceTicketRequestPacket extends TLVHeaderPacket {

    public int timestamp;
    public short msgId;
    public byte ticketType;
    public byte deviceInfoCount;
    public List<CategoryDeviceInfo> deviceInfo;


    public GetSubDeviceTicketRequestPacket() {

    }

    /**
     * A null list gives count 0 and packetLen 8. Otherwise the size is cast to a byte. The loop
     * masks it with 0xFF, so at most 255 entries are counted and summed: 300 entries give count
     * 44, and only the first 44 lengths are added. For example, two entries of 12 bytes each give
     * 6 + 2 + 24 = 32.
     */
    private GetSubDeviceTicketRequestPacket(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;
        this.ticketType = builder.ticketType;
        this.deviceInfo = builder.mDeviceInfo;
        this.deviceInfoCount = (byte) (deviceInfo != null ? deviceInfo.size() : 0);

        int deviceInfoLen = 0;
        if (deviceInfo != null) {
            for (int i = 0; i < (deviceInfoCount & 0xFF); i++) {
                deviceInfoLen += deviceInfo.get(i).getPacketLen();
            }
        }

        // The 6 covers timestamp and msgId. The 2 covers the ticketType byte and the count byte.
        packetLen = (short) (6 + 2 + deviceInfoLen);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<GetSubDeviceTicketRequestPacket, Builder> {

        private int timestamp;
        private short msgId;
        private byte ticketType;
        /**
         * This field is public and is the list the constructor reads. Changing the list after
         * build() also changes the packet's deviceInfo.
         */
        public List<CategoryDeviceInfo> mDeviceInfo;


        private Builder() {
        }

        @Override
        public GetSubDeviceTicketRequestPacket build() {
            return new GetSubDeviceTicketRequestPacket(this);
        }

        public Builder setTimestamp(int timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setMsgId(short msgId) {
            this.msgId = msgId;
            return this;
        }

        public Builder setTicketType(byte ticketType) {
            this.ticketType = ticketType;
            return this;
        }

        public Builder setDeviceInfo(List<CategoryDeviceInfo> deviceInfo) {
            this.mDeviceInfo = deviceInfo;
            return this;
        }


    }
}
