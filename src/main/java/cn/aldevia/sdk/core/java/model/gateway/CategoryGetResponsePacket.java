/*
 * Holds the reply to a category query: a result byte, a two-byte category count and the
 * CategoryInfo list.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.util.List;

public class CategoryGetResponsePacket extends TLVHeaderPacket {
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
    public byte ret; //1byte
    /**
     * 分类数量
     */
    public short categoryCount;
    /**
     * 分类信息
     */
    public List<CategoryInfo> categories;

    /**
     * True only for a zero result.
     */
    public boolean isSuccess() {
        return ret == 0;
    }
}
