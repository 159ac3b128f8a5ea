package cn.aldevia.sdk.core.java.encrypt;

/**
 * Key exchange method 1, for small devices: a 16-byte P, or shorter when the device takes less.
 */
public class SimpleEncryptor extends Encryptor {
    @Override
    protected int primeLength(short maxParamLength) {
        return maxParamLength > 0 ? Math.min(maxParamLength, 16) : 16;
    }
}
