/*
 * Trigger-add reply that holds a result code and a trigger id. isSuccess is true only when ret is
 * 0.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class TriggerAddResponsePacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;
    public byte ret;
    public int triggerId;

    public boolean isSuccess() {
        return ret == 0;
    }
}
