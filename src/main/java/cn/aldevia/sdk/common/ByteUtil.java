package cn.aldevia.sdk.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Byte helpers for the device protocol. Multi-byte numbers are big-endian, as everywhere in the
 * protocol.
 */
public class ByteUtil {

    public static final byte[] EMPTY_BYTES = new byte[0];

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Upper-case hex, two characters a byte; "" for null. */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    /** Either case; an odd trailing digit is ignored. */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return EMPTY_BYTES;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** MD5 of the bytes, null for null. */
    public static byte[] digestMD5(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first two bytes as a short. */
    public static short byteToShort(byte[] bytes) {
        return (short) (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
    }

    /** Four bytes at offset as an int, or def when fewer than four remain. */
    public static int byteToInt(byte[] bytes, int offset, int def) {
        if (bytes == null || offset < 0 || offset + 4 > bytes.length) {
            return def;
        }
        return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
    }

    public static int[] byteToIntArray(byte[] bytes) {
        int[] values = new int[bytes == null ? 0 : bytes.length / 4];
        for (int i = 0; i < values.length; i++) {
            values[i] = byteToInt(bytes, i * 4, 0);
        }
        return values;
    }

    public static byte[] intArrayToBytes(int[] values) {
        byte[] bytes = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            intToByte(bytes, i * 4, values[i]);
        }
        return bytes;
    }

    public static byte[] intToByte(int value) {
        byte[] bytes = new byte[4];
        intToByte(bytes, 0, value);
        return bytes;
    }

    public static void intToByte(byte[] dst, int offset, int value) {
        dst[offset] = (byte) (value >> 24);
        dst[offset + 1] = (byte) (value >> 16);
        dst[offset + 2] = (byte) (value >> 8);
        dst[offset + 3] = (byte) value;
    }

    public static byte[] shortToByte(short value) {
        byte[] bytes = new byte[2];
        shortToByte(bytes, 0, value);
        return bytes;
    }

    public static void shortToByte(byte[] dst, int offset, short value) {
        dst[offset] = (byte) (value >> 8);
        dst[offset + 1] = (byte) value;
    }

    /** The low 16 bits of the value. */
    public static short intSubLastShort(int value) {
        return (short) value;
    }

    /** The low 8 bits of the value. */
    public static byte intSubLastByte(int value) {
        return (byte) value;
    }

    /** The short read as unsigned, 0 to 65535. */
    public static int unshortToInt(short value) {
        return value & 0xFFFF;
    }

    /** The byte with bit (0 = lowest, 7 = highest) set or cleared. */
    public static byte setBit(byte value, int bit, boolean on) {
        return (byte) (on ? value | (1 << bit) : value & ~(1 << bit));
    }

    public static int getBytesLength(byte[] bytes) {
        return bytes == null ? 0 : bytes.length;
    }

    public static short getBytesLengthForShort(byte[] bytes) {
        return (short) getBytesLength(bytes);
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /** The bytes from index from (inclusive) to to (exclusive). */
    public static byte[] sliceByteArray(byte[] bytes, int from, int to) {
        return Arrays.copyOfRange(bytes, from, to);
    }
}
