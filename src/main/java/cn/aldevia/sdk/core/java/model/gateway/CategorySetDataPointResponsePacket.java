/*
 * Holds the reply to a set-data-point request: timestamp, message ID and a result byte.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class CategorySetDataPointResponsePacket extends TLVHeaderPacket {
    //4 bytes
    public int timestamp;
    //2 bytes
    public short msgId;
    //1 bytes
    public byte ret;

    /**
     * True only for a zero result.
     */
    public boolean isSuccess() {
        return ret == 0;
    }

}
