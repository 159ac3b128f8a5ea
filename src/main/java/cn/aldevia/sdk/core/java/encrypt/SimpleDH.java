package cn.aldevia.sdk.core.java.encrypt;

/**
 * Key exchange method 0: P as long as the device allows, up to 128 bytes (128 when the device
 * gives no length).
 */
public class SimpleDH extends Encryptor {
    @Override
    protected int primeLength(short maxParamLength) {
        return maxParamLength > 0 ? Math.min(maxParamLength, 128) : 128;
    }
}
