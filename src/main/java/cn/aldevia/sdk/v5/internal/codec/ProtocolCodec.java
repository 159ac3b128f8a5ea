/*
 * Static helpers that read the type and flag from a frame's first byte, convert core data points
 * to the v5 model, and hash an int with MD5. isType and isTypeAndFlag build on parseType and
 * parseFlag, which both reject a null or empty array with NullPointerException.
 */
package cn.aldevia.sdk.v5.internal.codec;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProtocolCodec {

    /**
     * 获取数据帧首字节的高4位
     */
    public static int parseType(byte[] src) {
        if (src == null || src.length == 0) {
            throw new NullPointerException("parse src is null or length = 0");
        }
        // Masking before shifting keeps a negative byte's sign bits out of the result. For
        // example, first byte 0xA5 gives (0xA5 & 0xF0) >> 4 = 10, and the range is 0 to 15.
        return (src[0] & 0xF0) >> 4;
    }

    /**
     * bit 3 of the first byte
     */
    public static int parseFlag(byte[] src) {
        if (src == null || src.length == 0) {
            throw new NullPointerException("parse src is null or length = 0");
        }
        // Only bit 3 remains, because 0x0F keeps the low nibble and the shift drops bits 0 to 2.
        // So 0xA5 gives 0, 0x58 gives 1, and the result is always 0 or 1.
        return (src[0] & 0x0F) >> 3;
    }

    public static boolean isType(byte[] src, int expect) {
        int type = parseType(src);
        return (type == expect);
    }

    public static boolean isTypeAndFlag(byte[] src, int type, int flag) {
        int realType = parseType(src);
        // The flag is read only after the type matches. Since parseFlag yields only 0 or 1, any
        // other expected flag never matches.
        if (realType != type) {
            return false;
        }
        int realFlag = parseFlag(src);
        return (realFlag == flag);
    }

    public static List<XLinkDataPoint> toDataPoints(Collection<XLinkCoreDataPoint> coreDataPoints) {
        List<XLinkDataPoint> dataPoints = new ArrayList<>();
        // A null or empty input returns a new empty list, never null.
        if (coreDataPoints == null || coreDataPoints.size() == 0) {
            return dataPoints;
        }
        for (XLinkCoreDataPoint point : coreDataPoints) {
            dataPoints.add(new XLinkDataPoint(point));
        }
        return dataPoints;
    }

    /**
     * write int to 4 bytes (little-endian) and get md5 digest
     */
    public static byte[] digestInt(int value) {
        // Bytes are written low byte first, so 0x01020304 is hashed as 04 03 02 01.
        byte[] result = new byte[4];
        result[3] = (byte) ((value >> 24) & 0xFF);
        result[2] = (byte) ((value >> 16) & 0xFF);
        result[1] = (byte) ((value >> 8) & 0xFF);
        result[0] = (byte) (value & 0xFF);
        return ByteUtil.digestMD5(result);
    }

}
