/*
 * Holds the authentication data for a session handshake: a second-resolution timestamp, the
 * Diffie-Hellman prime P and generator G, and the app's session public key. An instance is either
 * created empty through the public constructor, with its fields set directly, or through
 * newBuilder(). In the second case build() copies the builder's values and derives both length
 * fields from the arrays it was given, so callers never set the lengths themselves.
 */
package cn.aldevia.sdk.core.java.model.local;

/**
 * 连接握手请求认证信息包
 */
public class SessionHandshakeAuthPacket {

    // 4bytes 秒级时间戳
    public int timestamp;
    //2bytes 密钥交换DH参数P的长度
    public short dhParamPLen;
    //DH参数P
    public byte[] dhParamP;
    //1bytes DH参数G
    public byte dhParamG;
    //2bytes DH参数App(手机端)公钥长度
    public short appSessionPubKeyLen;
    //DH参数App(手机端)公钥
    public byte[] appSessionPubKey;

    public SessionHandshakeAuthPacket() {
    }

    private SessionHandshakeAuthPacket(SessionHandshakeAuthPacket.Builder builder) {
        this.timestamp = builder.timestamp;
        // The arrays are stored by reference, so changing one after build() changes the packet's
        // bytes but not its recorded length.
        this.dhParamP = builder.dhParamP;
        // The length comes from the array, so setDHParamP alone decides it. A null array gives 0,
        // and an array longer than 32767 bytes wraps to a negative value in the short cast.
        this.dhParamPLen = (short) (builder.dhParamP == null ? 0 : builder.dhParamP.length);
        this.dhParamG = builder.dhParamG;
        this.appSessionPubKey = builder.appSessionPubKey;
        this.appSessionPubKeyLen = (short) (builder.appSessionPubKey == null ? 0 : builder.appSessionPubKey.length);
    }

    public static SessionHandshakeAuthPacket.Builder newBuilder() {
        return new SessionHandshakeAuthPacket.Builder();
    }

    public static final class Builder {
        private int timestamp;
        private byte dhParamG;
        private byte[] dhParamP;
        private byte[] appSessionPubKey;

        private Builder() {

        }

        public SessionHandshakeAuthPacket build() {
            return new SessionHandshakeAuthPacket(this);
        }

        public SessionHandshakeAuthPacket.Builder setTimestamp(int timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public SessionHandshakeAuthPacket.Builder setDHParamP(byte[] dhParamP) {
            this.dhParamP = dhParamP;
            return this;
        }

        public SessionHandshakeAuthPacket.Builder setDHParamG(byte dhParamG) {
            this.dhParamG = dhParamG;
            return this;
        }

        public SessionHandshakeAuthPacket.Builder setAppSessionPubKey(byte[] appSessionPubKey) {
            this.appSessionPubKey = appSessionPubKey;
            return this;
        }
    }

}
