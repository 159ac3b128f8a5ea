/*
 * Holds the process-wide default byte cipher and picks an Encryptor by cipher code. defaultCipher
 * is an Md5KeyAesCipher created once when the class loads. The singleton from getInstance is built
 * lazily by the Holder class on its first call.
 */
package cn.aldevia.sdk.core.java.encrypt;

import org.jetbrains.annotations.NotNull;

public final class EncryptManager {

    public static final DataCipher2 defaultCipher;

    static {
        defaultCipher = new Md5KeyAesCipher();
    }

    /**
     * 持有DH方式的加解密器
     */
    private Encryptor dhCipher = new SimpleDH();

    /**
     * 持有简单方式的加解密器
     */
    private Encryptor simpleCipher = new SimpleEncryptor();

    public static EncryptManager getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static final EncryptManager instance = new EncryptManager();
    }

    /**
     * Package-private, so code in this package can create further managers, each with its own pair
     * of encryptors separate from the singleton's.
     */
    EncryptManager() {

    }

    /**
     * 根据加密方式获取相应的加解密器，未知方式时返回DH方式的加解密器
     * @param cipher 加解密方式
     * @return Encryptor
     */
    @NotNull
    public Encryptor getEncryptor(byte cipher) {
        // Code 0 and every unknown code give the DH encryptor, and only code 1 gives the simple
        // one; the same two instances are returned on every call.
        switch (cipher) {
            case 0:
                return dhCipher;
            case 1:
                return simpleCipher;
            default:
                return dhCipher;
        }
    }

}
