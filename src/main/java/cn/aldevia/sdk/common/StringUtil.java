package cn.aldevia.sdk.common;

import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * String helpers; byte conversions use UTF-8.
 */
public class StringUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isAllNotEmpty(String... strings) {
        for (String str : strings) {
            if (isEmpty(str)) {
                return false;
            }
        }
        return true;
    }

    /** Null-safe: two nulls are equal. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static byte[] getBytes(String str) {
        return str == null ? ByteUtil.EMPTY_BYTES : str.getBytes(UTF8);
    }

    public static String getString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, UTF8);
    }

    /** The bytes as text, "" for null. */
    public static String getStringEmptyDefault(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, UTF8);
    }

    public static String getStringEmptyDefault(byte[] bytes, int offset, int length) {
        return bytes == null ? "" : new String(bytes, offset, length, UTF8);
    }

    public static String beautifulArray(Object[] array) {
        return Arrays.toString(array);
    }

    /** Dotted address text of raw IP bytes, "" when they are no address. */
    public static String bytesToIp(byte[] ip) {
        try {
            return InetAddress.getByAddress(ip).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }
}
