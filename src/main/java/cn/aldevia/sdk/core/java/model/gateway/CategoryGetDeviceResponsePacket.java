/*
 * Holds the reply listing a category's devices: a result byte, a one-byte device count and the
 * CategoryDeviceInfo entries.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.util.List;

public class CategoryGetDeviceResponsePacket extends TLVHeaderPacket {
    /**
     * 时间戳
     */
    public int timestamp; //4bytes
    /**
     * 消息ID
     */
    public short msgId; //2bytes
    /**
     * 操作结果
     */
    public byte ret; //1byte
    /**
     * 设备个数
     */
    public byte deviceListCount; //1byte
    /**
     * 设备信息
     */
    public List<CategoryDeviceInfo> devices;

    /**
     * True only when the result byte is zero.
     */
    public boolean isSuccess() {
        return ret == 0;
    }
}
