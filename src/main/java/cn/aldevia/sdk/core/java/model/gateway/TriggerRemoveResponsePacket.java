/*
 * Carries the reply to a trigger removal; isSuccess is true only when the return code ret is 0.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class TriggerRemoveResponsePacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId; //上包对应的msgId
    public byte ret;

    public boolean isSuccess() {
        return ret == 0;
    }
}
