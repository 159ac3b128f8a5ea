package cn.aldevia.sdk.core.java.encrypt;

/**
 * A Diffie-Hellman key pair; each key encodes as its number's bytes, as long as P.
 */
public class DHKeyPair {
    public final Key privateKey;
    public final Key publicKey;

    public DHKeyPair(byte[] privateKey, byte[] publicKey) {
        this.privateKey = new Key(privateKey);
        this.publicKey = new Key(publicKey);
    }

    public static final class Key {
        private final byte[] encoded;

        Key(byte[] encoded) {
            this.encoded = encoded;
        }

        public byte[] getEncoded() {
            return encoded.clone();
        }
    }
}
