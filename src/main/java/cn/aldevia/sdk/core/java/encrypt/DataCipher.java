/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding. It uses the caller's
 * key and the fixed IV from ProtocolConstant in both directions, so output of encryptAESCBC
 * decrypts with decryptAESCBC given the same key. Both methods return null instead of throwing
 * when ByteUtil.isEmpty reports the key empty.
 */
package cn.aldevia.sdk.core.java.encrypt;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description: AES加解密
 */

public class DataCipher {

    private  static final String TAG = "AESHelper";

    /**
     * When true, both methods log the calling thread id and the input bytes as hex before each
     * operation.
     */
    public static boolean debugEnabled;

    public static byte[] encryptAESCBC(byte[] source, byte[] key) throws Exception {

        // An empty key gives null, so callers must handle a null result as well as exceptions; JCE
        // errors such as a key that is not 16, 24 or 32 bytes long still propagate from init.
        if (ByteUtil.isEmpty(key)) {

            XLog.d(TAG, "weird," +
                    "happened in [AESHelper-encryptAESCBC] " +
                    "key for encrypting data should not be null,maybe happened in a error state");

            return null;

        }

        if (debugEnabled) {

            XLog.e(TAG, "encryptAESCBC: thread=" + Thread.currentThread().getId() + " data=" + ByteUtil.bytesToHex(source));

        }

        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec,
                new IvParameterSpec(ProtocolConstant.SESSION_LOCAL_ENCRYPTION_AES_IV));

        // PKCS5 padding always adds 1 to 16 bytes, so a 20-byte input yields 32 bytes and a
        // 16-byte input also yields 32.
        return cipher.doFinal(source);

    }



    public static byte[] decryptAESCBC(byte[] source, byte[] key) throws Exception {

        if (ByteUtil.isEmpty(key)) {

            return null;

        }

        if (debugEnabled) {

            XLog.e(TAG, "decryptAESCBC: thread=" + Thread.currentThread().getId() + " data=" + ByteUtil.bytesToHex(source));

        }

        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec,
                new IvParameterSpec(ProtocolConstant.SESSION_LOCAL_ENCRYPTION_AES_IV));

        // Input whose length is not a multiple of 16, or whose padding does not check out under
        // this key, makes doFinal throw.
        return cipher.doFinal(source);

    }

}
