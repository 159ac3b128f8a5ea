/*
 * Models a device control (set) request carried in a TLV header packet: a timestamp, a message ID,
 * a flag byte, an optional name with its length, and a payload. The builder setters turn flag bits
 * 7, 6 and 5 on or off through ByteUtil.setBit. The private constructor copies every value and
 * computes packetLen from the flag and the array sizes.
 */
package cn.aldevia.sdk.core.java.model.local;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

/**
 * 设备控制请求包
 */

public class SetRequestPacket extends TLVHeaderPacket {

    public int timestamp;
    public short msgId;
    public byte flag;
    public short nameLen;
    public byte[] name;
    public byte[] payload;

    public SetRequestPacket() {
    }

    private SetRequestPacket(Builder builder) {
        super(builder);
        timestamp = builder.timestamp;
        msgId = builder.msgId;
        flag = builder.flag;
        // nameLen comes from setNameLen, not from name.length, so callers must keep it equal to
        // the name they set, because packetLen counts exactly nameLen bytes for the name.
        nameLen = builder.nameLen;
        name = builder.name;
        payload = builder.payload;
        // 2 bytes msgId + 1 byte flag + 4 bytes timestamp, plus a 2-byte name length field only
        // when flag bit 7 marks a name. For example nameLen 5 and a 10-byte payload give 7 + 2 + 5 +
        // 10 = 24.
        packetLen = (short) (2 + 1 + 4 + ((flag & 0x80) != 0 ? 2 : 0) + nameLen + (payload != null ? payload.length : 0));
    }

    public static Builder newBuilder(){
        return new Builder();
    }


    public final static class Builder extends TLVHeaderPacket.Builder<SetRequestPacket, Builder> {

        public int timestamp;
        public short msgId;
        private byte flag;
        private short nameLen;
        private byte[] name;
        private byte[] payload;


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

        /**
         * Bit 7 is the only flag bit the constructor checks. When it is set, packetLen reserves
         * the 2-byte name length field.
         */
        public Builder setHasName(boolean hasName) {
            flag = ByteUtil.setBit(flag, 7, hasName);
            return this;
        }

        /**
         * Bits 6 and 5 change only the flag byte, and packetLen does not depend on either of them.
         */
        public Builder setHasDataPoint(boolean hasDataPoint) {
            flag = ByteUtil.setBit(flag, 6, hasDataPoint);
            return this;
        }

        public Builder setDataPointNoneTemplate(boolean inNoneTemplate) {
            flag = ByteUtil.setBit(flag, 5, inNoneTemplate);
            return  this;
        }

        public Builder setNameLen(short nameLen){
            this.nameLen = nameLen;
            return this;
        }

        public Builder setName(byte[] name) {
            this.name = name;
            return this;
        }

        public Builder setPayload(byte[] payload) {
            this.payload = payload;
            return this;
        }

        public SetRequestPacket build() {
            return new SetRequestPacket(this);
        }
    }
}
