/*
 * Builds the NTP request sent to the gateway. The body length and the flag bits depend on which
 * optional fields carry non-default values. Timestamp and msgId are always counted. The timezone
 * and targetTimestamp fields are always stored on the packet, but only the flag bits and packetLen
 * show whether they belong on the wire.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

/**
 * 请求网关NTP报文
 * tag为B0
 * 例：
 * <pre>
 * +-----+-----+-----+-----------+-----------+
 * | Tag | Len | Flag|  Timestamp|   MsgId   |
 * +-----+-----+-----+-----------+-----------+
 * | 1   |  1  |  1  |    4      |     2     |
 * +-----+-----+-----+-----------+-----------+
 *
 * +---------+------------------+
 * |  TimeZone | TargetTimestamp|
 * +---------+------------------+
 * |     1   |        8         |
 * +---------+------------------+
 *
 * FLag占一字节:
 * 第一位值为0x1|0x1时，报文里有timezone字段，
 * 第二位值为0x1|0x10时，报文里有targetTimestamp字段。
 *
 * TimeZone默认值0x80，表示任意时区, 取值为正数表示东区，取值为负数表示西区。
 * targetTimestamp表示指定时区的时间戳
 * </pre>
 */
public class GatewayNTPRequestPacket extends TLVHeaderPacket {

    public byte flag;
    public int timestamp;
    public short msgId;
    public byte timezone;
    public long targetTimestamp;


    public GatewayNTPRequestPacket() {

    }

    /**
     * The length starts at 7, for flag, timestamp and msgId. A timezone other than 0x80 sets bit
     * index 0 and adds 1 byte. A non-zero targetTimestamp sets bit index 1 and adds 8 bytes. For
     * example, timezone 8 with targetTimestamp 0 gives flag bit 0 only and packetLen 8. Setting
     * both gives packetLen 16. flag starts from its default 0 because the Builder has no flag
     * setter.
     */
    private GatewayNTPRequestPacket(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;
        this.timezone = builder.timezone;
        this.targetTimestamp = builder.targetTimestamp;
        int len = 1 + 4 + 2;
        if (builder.timezone != (byte) 0x80) {
            flag = ByteUtil.setBit(flag, 0, true);
            len += 1;
        }
        if (builder.targetTimestamp != 0) {
            flag = ByteUtil.setBit(flag, 1, true);
            len += 8;
        }
        packetLen = (short) len;

    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<GatewayNTPRequestPacket, Builder> {
        private int timestamp;
        private short msgId;
        /**
         * Starting from 0x80 means the timezone field is left out unless a different value is set.
         * Explicitly setting 0x80 has the same effect as not setting it.
         */
        private byte timezone = (byte) 0x80;
        private long targetTimestamp;

        private Builder() {
        }

        public Builder setTimestamp(int timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setMsgId(short msgId) {
            this.msgId = msgId;
            return this;
        }

        public Builder setTimezone(byte timezone) {
            this.timezone = timezone;
            return this;
        }

        /**
         * Passing 0 leaves the field out, because the constructor tests for non-zero.
         */
        public Builder setTargetTimestamp(long targetTimestamp) {
            this.targetTimestamp = targetTimestamp;
            return this;
        }

        @Override
        public GatewayNTPRequestPacket build() {
            return new GatewayNTPRequestPacket(this);
        }
    }
}
