/*
 * Holds the reply to a delete-category request: timestamp, message ID and a result byte.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class CategoryRemoveResponsePacket extends TLVHeaderPacket {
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
     * Only a zero result counts as success.
     */
    public boolean isSuccess() {
        return ret == 0;
    }
}
