/*
 * Contract for a symmetric cipher over byte arrays with a caller-supplied key; EncryptManager
 * exposes an Md5KeyAesCipher as the default.
 */
package cn.aldevia.sdk.core.java.encrypt;

public interface DataCipher2 {

    byte[] encrypt(byte[] data, byte[] key) throws Exception;

    byte[] decrypt(byte[] data, byte[] key) throws Exception;

}
