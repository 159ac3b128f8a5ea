/*
 * Holds the reply to an update-category request: timestamp, message ID and a result byte.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class CategoryUpdateResponsePacket extends TLVHeaderPacket {
    /**
     * 时间戳
     */
    public int timestamp; //4bytes
    /**
     * 消息ID
     */
    public short msgId; //2bytes
    /**
     * 执行结果
     */
    public byte ret;

    /**
     * Only a zero result counts as success.
     */
    public boolean isSuccess() {
        return ret == 0;
    }
}
