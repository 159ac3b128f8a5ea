/*
 * Carries the reply to a trigger list request: a return code, where 0 makes isSuccess true, and
 * the listed triggers as TriggerInfoFrame entries with their count.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.util.List;

public class TriggerGetResponsePacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId; //上包对应的msgId
    public byte ret;

    public byte triggerArraySize;
    public List<TriggerInfoFrame> triggerArray;

    public boolean isSuccess() {
        return ret == 0;
    }
}
