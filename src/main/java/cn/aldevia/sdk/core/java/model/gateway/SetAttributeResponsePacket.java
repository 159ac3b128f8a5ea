/*
 * Set-attribute reply that holds only a timestamp, a message id and a result code. isSuccess is
 * true only when ret is 0.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class SetAttributeResponsePacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;
    public byte ret;

    public boolean isSuccess() {
        return ret == 0;
    }
}
