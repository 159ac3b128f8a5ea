/*
 * Models the pairing handshake request: timestamp, message id, a pairingOption bit set, optional
 * ticket and PIN code, key-exchange parameters P and G, and the app's public key. The private
 * constructor copies the Builder's values and derives each length field. It then computes
 * packetLen, where the ticket and PIN bytes count only when bit 0 and bit 1 of pairingOption are
 * set, as tested by ticketValidation and pinCodeValidation. A ticket or PIN supplied without its
 * bit is still stored but left out of the length.
 */
package cn.aldevia.sdk.core.java.model.local;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class PairingHandshakeRequestPacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;
    public byte pairingOption;
    //票据
    public byte ticketLen;
    public byte[] ticket;
    //配网码
    public short pinCodeLen;
    public byte[] pinCode;
    //密钥交换
    public short dhParamPLen;
    public byte[] dhParamP;
    public byte dhParamG;
    public short appPairingHandshakePubKeyLen;
    public byte[] appPairingHandshakePubKey;

    public PairingHandshakeRequestPacket(){}

    private PairingHandshakeRequestPacket(Builder builder) {
        super(builder);
        timestamp = builder.timestamp;
        msgId = builder.msgId;
        pairingOption = builder.pairingOption;
        ticket = builder.ticket;
        // A null ticket gives length 0.
        ticketLen = (byte) (ticket == null ? 0 : ticket.length);
        pinCode = builder.pinCode;
        // A null PIN code gives length 0.
        pinCodeLen = (byte) (pinCode == null ? 0 : pinCode.length);
        dhParamP = builder.dhParamP;
        dhParamPLen = (short) (builder.dhParamP == null ? 0 : builder.dhParamP.length);
        dhParamG = builder.dhParamG;
        appPairingHandshakePubKey = builder.appPairingHandshakePubKey;
        appPairingHandshakePubKeyLen = (short) (appPairingHandshakePubKey == null ? 0 : appPairingHandshakePubKey.length);

        // Needs pairingOption assigned first, since both validation checks read it. The constants
        // add up to 12 bytes. Example: option 0b11, 16-byte ticket, 6-byte PIN, 128-byte P and
        // 128-byte key gives 128 + 12 + 128 + 17 + 8 = 293. With option 0, ticket and PIN add
        // nothing.
        packetLen =  (short) (dhParamPLen + 4 + 4 + 1 + 2 + appPairingHandshakePubKeyLen + 1 + (ticketValidation() ? (ticketLen + 1) : 0) + (pinCodeValidation() ? (pinCodeLen + 2) : 0));
    }


    /**
     * 票据验证是否打开。打开表示ticket字段生效
     * @return true 打开，false 关闭
     */
    public boolean ticketValidation() {
        //字节的最低位 表示是否打开票据验证
        return (pairingOption & 0b00000001) != 0;
    }

    /**
     * PIN码验证是否打开。打开表示pinCode字段生效
     * @return true 打开，false 关闭
     */
    public boolean pinCodeValidation() {
        //字节的次低位 表示是否打开pin验证
        return (pairingOption & 0b00000010) != 0;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Setters store arrays by reference. All lengths are computed only when build() runs.
     */
    public static final class Builder extends TLVHeaderPacket.Builder<PairingHandshakeRequestPacket, Builder> {
        private int timestamp;
        private short msgId;
        private byte pairingOption;
        private byte[] ticket;
        private byte[] pinCode;
        private byte[] dhParamP;
        private byte dhParamG;
        private byte[] appPairingHandshakePubKey;

        private Builder() {
        }

        public Builder setMsgId(short val) {
            msgId = val;
            return this;
        }

        /**
         * Bit 0 includes the ticket and bit 1 includes the PIN code in packetLen.
         */
        public Builder setPairingOption(byte val) {
            pairingOption = val;
            return this;
        }

        public Builder setTicket(byte[] val) {
            ticket = val;
            return this;
        }

        public Builder setPinCode(byte[] val) {
            pinCode = val;
            return this;
        }

        public Builder setTimestamp(int val) {
            timestamp = val;
            return this;
        }

        public Builder setDHParamP(byte[] val) {
            dhParamP = val;
            return this;
        }

        public Builder setDHParamG(byte val) {
            dhParamG = val;
            return this;
        }

        public Builder setAppPairingHandshakePubKey(byte[] val) {
            appPairingHandshakePubKey = val;
            return this;
        }

        public PairingHandshakeRequestPacket build() {
            return new PairingHandshakeRequestPacket(this);
        }
    }

}
