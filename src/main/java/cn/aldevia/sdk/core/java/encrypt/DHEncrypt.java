package cn.aldevia.sdk.core.java.encrypt;

/**
 * Diffie-Hellman key agreement as a local session runs it: the app picks the parameters (within
 * the device's maximum P length) and its key pair, sends P, G and its public key, and derives the
 * shared secret from the device's public key. Keys, P and the secret are unsigned big-endian
 * numbers as long as P; G is one byte.
 */
public interface DHEncrypt {

    DHParamSpec createParams(short maxParamLength) throws Exception;

    DHKeyPair createKeyPair(DHParamSpec spec) throws Exception;

    DHParams createDHParams(DHParamSpec spec);

    /**
     * The shared secret: publicKey ^ privateKey mod p.
     */
    byte[] generateKey(byte[] publicKey, byte[] privateKey, byte[] p, byte[] g) throws Exception;
}
