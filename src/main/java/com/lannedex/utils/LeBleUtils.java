/*
 * Turns raw Bluetooth LE bytes into hex text, reorders arrays, builds little-endian integers and
 * splits or joins 16-bit values. getDeviceName walks an advertising payload as length-type-value
 * records and matches a service UUID against FAE0 through the reversed hex conversion. It returns
 * a name only from a name record read after that match.
 */
package com.lannedex.utils;

public class LeBleUtils {

    private static final String FAE0 = "fae0";

    /**
     * 字节转十六进制
     */
    public static String byte2Hex(byte... b) {
        // Each byte becomes "0X" plus two uppercase hex digits, separated by spaces, so {0x0A,
        // 0xFF} gives "0X0A 0XFF"; null or empty input yields an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; b != null && i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            sb.append(hex.length() < 2 ? "0X0" : "0X").append(hex).append(" ");
        }
        return sb.toString().toUpperCase().trim();
    }

    /**
     * 字节转十六进制
     *
     * @param isReversal 是否逆向
     */
    public static String byte2Hex(boolean isReversal, byte... b) {
        StringBuilder dateSb = new StringBuilder();
        // With isReversal the last byte is written first, so {0xE0, 0xFA} reads as "fae0", which
        // is how getDeviceName compares little-endian UUID bytes with FAE0; digits are lowercase
        // with no separators.
        if (isReversal) {
            for (int i = b.length - 1; i >= 0; i--) {
                String hex = Integer.toHexString(b[i] & 0xFF);
                dateSb.append(hex.length() < 2 ? new StringBuilder(hex).insert(0, "") : hex);
            }
        } else {
            for (int i = 0; i < b.length; i++) {
                String hex = Integer.toHexString(b[i] & 0xFF);
                dateSb.append(hex.length() < 2 ? new StringBuilder(hex).insert(0, "") : hex);
            }
        }

        return dateSb.toString().trim();
    }


    /**
     * 数组的反转
     */
    public static byte[] reverse(byte[] data) {
        if (data == null) {
            return null;
        }
        int s = 0;
        byte[] b = new byte[data.length];
        int e = b.length;
        while (--e >= 0) {
            b[e] = data[s++];
        }
        return b;
    }

    /**
     * @param start 开始位置
     * @param end   结束位置
     */
    public static byte[] reverse(byte[] data, int start, int end) {
        // Swaps in place between the inclusive bounds and returns the same array, so {1,2,3,4}
        // with start 0 and end 3 becomes {4,3,2,1}.
        for (; start < end; start++, end--) {
            byte temp = data[end];
            data[end] = data[start];
            data[start] = temp;
        }
        return data;
    }

    /**
     * 设备过滤
     */
    public static String getDeviceName(byte[] data) {
        String deviceName = null;
        int index = 0;
        boolean isRight = false;
        while ((data != null && index >= 0 && index < data.length) && data.length > 2) {
            int length = data[index];
            if (length == 0x00) {
                break;
            }
            // Stops when the declared length would reach or pass the end of the payload, or when a
            // length byte above 0x7F reads as negative.
            if (length < 0 || index + length >= data.length) {
                break;
            }
            int type = data[index + 1];
            byte[] value = new byte[length - 1];
            System.arraycopy(data, index + 2, value, 0, value.length);
            // A record is one length byte followed by that many bytes of type and value, so the
            // next record starts length + 1 further on.
            index += length + 1;
            switch (type) {
                case 0x14: //根据注册的服务UUID过滤
                case 0x02:
                case 0x03:
                    if (FAE0.equals(byte2Hex(true, value))) {
                        isRight = true;
                    } else {
                        // A non-matching UUID record sets index to -1, which ends the loop, so no
                        // name record after it is read.
                        index = -1;
                    }

                    break;
                case 0x08: //根据设备名称过滤
                case 0x09:
                    if (isRight) {
                        deviceName = new String(value);
                    }
                    break;
                case 0xFF:

                    break;
            }
        }

        return deviceName;
    }


    public static int bytes2int(byte[] bytes) {
        int addr = 0;
        if (bytes != null && bytes.length <= 4) {
            for (int i = 0; i < bytes.length; i++) {
                // Little-endian, so {0x34, 0x12} gives 0x1234; null input or input longer than
                // four bytes returns 0.
                addr = addr | ((bytes[i] & 0xff) << (8 * i));
            }
        }
        return addr;
    }

    public static long bytes2Long(byte[] bytes) {
        long value = 0;
        if (bytes != null && bytes.length <= 8) {
            for (int i = 0; i < bytes.length; i++) {
                value = value | ((long) (bytes[i] & 0xff) << (8 * i));
            }
        }
        return value;
    }

    public static byte hi2int16(short aShort) {
        return (byte) (aShort >> 8);
    }

    public static byte lo2int16(short aShort) {
        return (byte) (aShort & 0xFF);
    }

    public static int merge(byte low, byte hi) {
        // Both bytes count as unsigned, so low 0x34 and hi 0x12 give 0x1234.
        return (0x00FF & low) + ((0x00FF & hi) << 8);
    }

    public static short mergeInt16(byte hi, byte low) {
        // The signed hi byte is shifted as is, so hi 0xFF with low 0x80 gives -128.
        return (short) ((hi << 8) + (0x00FF & low));
    }
}
