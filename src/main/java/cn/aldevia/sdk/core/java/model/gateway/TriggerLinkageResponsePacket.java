/*
 * Carries a reply listing trigger ids as single bytes with their count, plus a return code where 0
 * makes isSuccess true.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class TriggerLinkageResponsePacket extends TLVHeaderPacket {
    public int timestamp; //修改过的时间戳
    public short msgId; //上包对应的msgId
    public byte ret;

    public byte triggerCount;
    public byte[] triggerIds;

    public boolean isSuccess() {
        return ret == 0;
    }
}
