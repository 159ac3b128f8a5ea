/*
 * Holds the one-byte frame type codes written to and compared against frame headers.
 */
package cn.aldevia.sdk.core.java;

public class FrameTypes {

    /**
     * 设备通知
     */
    public static final byte FRAME_TYPE_NOTIFY = 0x02;

    /**
     * 查询设备
     */
    public static final byte FRAME_TYPE_DISCOVER = 0x01;
}
