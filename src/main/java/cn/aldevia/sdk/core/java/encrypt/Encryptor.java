package cn.aldevia.sdk.core.java.encrypt;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Diffie-Hellman over a fresh random prime P with G = 2; subclasses choose how long P is.
 */
public abstract class Encryptor implements DHEncrypt {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final BigInteger G = BigInteger.valueOf(2);

    /**
     * Length in bytes of P for a device that takes at most maxParamLength bytes.
     */
    protected abstract int primeLength(short maxParamLength);

    @Override
    public DHParamSpec createParams(short maxParamLength) {
        return new DHParamSpec(BigInteger.probablePrime(primeLength(maxParamLength) * 8, RANDOM), G);
    }

    @Override
    public DHKeyPair createKeyPair(DHParamSpec spec) {
        BigInteger p = spec.getP();
        BigInteger privateKey = new BigInteger(p.bitLength() - 2, RANDOM).add(BigInteger.ONE);
        int length = byteLength(p);
        return new DHKeyPair(toBytes(privateKey, length), toBytes(spec.getG().modPow(privateKey, p), length));
    }

    @Override
    public DHParams createDHParams(DHParamSpec spec) {
        return new DHParams(toBytes(spec.getP(), byteLength(spec.getP())), spec.getG().byteValue());
    }

    @Override
    public byte[] generateKey(byte[] publicKey, byte[] privateKey, byte[] p, byte[] g) {
        BigInteger secret = new BigInteger(1, publicKey).modPow(new BigInteger(1, privateKey), new BigInteger(1, p));
        return toBytes(secret, p.length);
    }

    private static int byteLength(BigInteger p) {
        return (p.bitLength() + 7) / 8;
    }

    /**
     * Unsigned big-endian, left-padded with zeros to length.
     */
    private static byte[] toBytes(BigInteger value, int length) {
        byte[] raw = value.toByteArray();
        byte[] bytes = new byte[length];
        int n = Math.min(raw.length, length);
        System.arraycopy(raw, raw.length - n, bytes, length - n, n);
        return bytes;
    }
}
