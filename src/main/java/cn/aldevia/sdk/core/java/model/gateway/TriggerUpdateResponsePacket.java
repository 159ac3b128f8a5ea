/*
 * Holds the fields of a trigger-update reply; a ret of 0 counts as success.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class TriggerUpdateResponsePacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;
    public byte ret;

    public boolean isSuccess() {
        return ret == 0;
    }
}
