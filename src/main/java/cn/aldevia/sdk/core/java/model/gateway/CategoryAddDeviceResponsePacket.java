/*
 * Holds the reply to an add-device request: timestamp, message ID and a one-byte result code.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class CategoryAddDeviceResponsePacket extends TLVHeaderPacket {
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
     * Zero means success; any other code returns false.
     */
    public boolean isSuccess() {
        return ret == 0;
    }
}
