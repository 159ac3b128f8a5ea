package com.telink.crypto;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement (stubs/libs) for the mesh crypto library MeshController calls, written from its callers
 * on javax.crypto's AES. The mesh works on byte-reversed AES-128 blocks: a 20-byte packet keeps its
 * header plain, carries a 2-byte MIC (CBC-MAC over the plain payload) after it and has its payload
 * XOR'd with one counter block.
 */
public class AES {

    private static final int COMMAND_HEADER = 3;
    private static final int NOTIFY_HEADER = 5;
    private static final int MIC_LENGTH = 2;

    /**
     * AES-128-ECB of the reversed content under the reversed key (the login and session-key block).
     */
    public static byte[] encrypt(byte[] key, byte[] content) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException,
            NoSuchProviderException {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(reverse(key), "AES"));
        return cipher.doFinal(reverse(content));
    }

    /**
     * Encrypts a command packet: bytes 0..2 stay plain, 3..4 get the MIC, the rest is encrypted.
     */
    public static byte[] encrypt(byte[] key, byte[] nonce, byte[] packet) {
        byte[] result = packet.clone();
        byte[] mic = mic(key, nonce, packet, COMMAND_HEADER + MIC_LENGTH);
        System.arraycopy(mic, 0, result, COMMAND_HEADER, MIC_LENGTH);
        crypt(key, nonce, result, COMMAND_HEADER + MIC_LENGTH);
        return result;
    }

    /**
     * Decrypts a notification packet: bytes 0..4 are plain, 5..6 the MIC, the rest encrypted.
     * Returns null when the MIC does not match.
     */
    public static byte[] decrypt(byte[] key, byte[] nonce, byte[] packet) {
        byte[] result = packet.clone();
        crypt(key, nonce, result, NOTIFY_HEADER + MIC_LENGTH);
        byte[] mic = mic(key, nonce, result, NOTIFY_HEADER + MIC_LENGTH);
        for (int i = 0; i < MIC_LENGTH; i++) {
            if (mic[i] != result[NOTIFY_HEADER + i]) {
                return null;
            }
        }
        return result;
    }

    /** CBC-MAC of packet[start..] under the nonce. */
    private static byte[] mic(byte[] key, byte[] nonce, byte[] packet, int start) {
        int length = packet.length - start;
        byte[] block = new byte[16];
        System.arraycopy(nonce, 0, block, 0, 8);
        block[8] = (byte) length;
        block = block(key, block);
        for (int i = 0; i < length; i++) {
            block[i & 15] ^= packet[start + i];
            if ((i & 15) == 15 || i == length - 1) {
                block = block(key, block);
            }
        }
        return block;
    }

    /** XOR of packet[start..] with the counter blocks 0 ‖ nonce ‖ 0.. (in place). */
    private static void crypt(byte[] key, byte[] nonce, byte[] packet, int start) {
        byte[] counter = new byte[16];
        System.arraycopy(nonce, 0, counter, 1, 8);
        byte[] stream = null;
        for (int i = 0; start + i < packet.length; i++) {
            if ((i & 15) == 0) {
                stream = block(key, counter);
                counter[0]++;
            }
            packet[start + i] ^= stream[i & 15];
        }
    }

    /** One byte-reversed AES block: reverse(AES_reverse(key)(reverse(data))). */
    private static byte[] block(byte[] key, byte[] data) {
        try {
            return reverse(encrypt(key, data));
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] reverse(byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = data[data.length - 1 - i];
        }
        return result;
    }
}
