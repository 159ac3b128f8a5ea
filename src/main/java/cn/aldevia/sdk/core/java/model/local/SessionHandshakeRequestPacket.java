/*
 * Builds the session handshake request as a TLV header packet whose body is a message ID, a
 * pairing ID, a timestamp, length-prefixed auth data and an optional topic range frame. The
 * builder collects the values, and the private constructor passes the builder to the
 * TLVHeaderPacket builder base. It then copies the fields and computes authDataLen and packetLen,
 * so the header length matches the body that follows.
 */
package cn.aldevia.sdk.core.java.model.local;

import cn.aldevia.sdk.core.java.model.TLVFramePacket;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

/**
 * 会话握手请求包
 */
public class SessionHandshakeRequestPacket extends TLVHeaderPacket {

    //2bytes 消息ID
    public short msgId;
    //2bytes 配对ID
    public short pairingId;
    // 4bytes 秒级时间戳
    public int timestamp;
    // 2bytes 设备认证信息长度
    public short authDataLen;
    // 认证信息
    public byte[] authData;
    //话题范围内容Frame
    public TLVFramePacket topicRange;

    public SessionHandshakeRequestPacket() {
    }

    private SessionHandshakeRequestPacket(Builder builder) {
        super(builder);
        this.msgId = builder.msgId;
        this.pairingId = builder.pairingId;
        this.timestamp = builder.timestamp;
        this.authData = builder.authData;
        // The length is read straight from the array, so setAuthData must be called with a
        // non-null array before build(), or a NullPointerException is thrown here.
        this.authDataLen = (short) (builder.authData.length);
        // For the packetLen below, 16 bytes of auth data and a frame whose getLength() returns 7
        // give 10 + 16 + 7 = 33. With no frame the result is 10 + 16 = 26.
        this.topicRange = builder.topicRangeFrame;
        //packetLen为2bytes消息ID + 2bytes配对ID + 4bytes时间戳 + 2bytes认证长度 + authDataLen + topicRange len
        this.packetLen = (short) ((2 + 2 + 4 + 2) + authDataLen + (topicRange == null ? 0 : topicRange.getLength()));
    }

    public static SessionHandshakeRequestPacket.Builder newBuilder() {
        return new SessionHandshakeRequestPacket.Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<SessionHandshakeRequestPacket, SessionHandshakeRequestPacket.Builder> {
        private short msgId;
        private short pairingId;
        private int timestamp;
        private byte[] authData;
        private TopicRangeFrame topicRangeFrame;

        private Builder() {

        }

        /**
         * Leaving the frame unset sends no topic range and adds nothing to packetLen.
         */
        public SessionHandshakeRequestPacket.Builder setTopicRangeFrame(TopicRangeFrame topicRangeFrame) {
            this.topicRangeFrame = topicRangeFrame;
            return this;
        }

        public SessionHandshakeRequestPacket build() {
            return new SessionHandshakeRequestPacket(this);
        }

        public SessionHandshakeRequestPacket.Builder setMsgId(short msgId) {
            this.msgId = msgId;
            return this;
        }

        public SessionHandshakeRequestPacket.Builder setPairingId(short pairingId) {
            this.pairingId = pairingId;
            return this;
        }

        public SessionHandshakeRequestPacket.Builder setTimestamp(int timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public SessionHandshakeRequestPacket.Builder setAuthData(byte[] authData) {
            this.authData = authData;
            return this;
        }
    }

}
