/*
 * Carries the reply to a trigger list save: an overall return code, where 0 makes isSuccess true,
 * and one result code per trigger in retCodes with their count.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class TriggerUpdateListResponsePacket extends TLVHeaderPacket {
    public int timestamp; //修改过的时间戳
    public short msgId; //上包对应的msgId
    public byte ret;

    public byte retCount;
    public byte[] retCodes; //0-触发器保存成功; 1-触发器保存失败(triggerId表格满)； 2-触发器保存失败(系统内部错误)； 3-触发器ID不存在； 4-触发器帧解析出错；

    public boolean isSuccess() {
        return ret == 0;
    }
}
