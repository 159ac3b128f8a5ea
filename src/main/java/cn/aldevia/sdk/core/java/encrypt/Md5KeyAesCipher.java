/*
 * Adapts DataCipher to the DataCipher2 contract by passing the key through ByteUtil.digestMD5
 * before AES-CBC, so the AES key is the digest rather than the raw key.
 */
package cn.aldevia.sdk.core.java.encrypt;

import cn.aldevia.sdk.common.ByteUtil;

public class Md5KeyAesCipher implements DataCipher2{


    @Override
    public byte[] encrypt(byte[] data, byte[] key) throws Exception {
        // A null key skips encryption and returns the input array itself; an empty non-null key is
        // still digested and handed on.
        if (key != null) {
            return DataCipher.encryptAESCBC(data, ByteUtil.digestMD5(key));
        }
        return data;
    }

    @Override
    public byte[] decrypt(byte[] data, byte[] key) throws Exception {
        // Mirrors encrypt: a null key returns data unchanged, so data written with a null key
        // reads back with a null key.
        if (key != null) {
            return DataCipher.decryptAESCBC(data, ByteUtil.digestMD5(key));
        }
        return data;
    }

}
