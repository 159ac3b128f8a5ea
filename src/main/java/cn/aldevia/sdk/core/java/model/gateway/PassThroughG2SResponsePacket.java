/*
 * Holds a pass-through reply's result code, timestamp and msgId. isSuccess is true only when ret
 * is 0x00.
 */
package cn.aldevia.sdk.core.java.model.gateway;

public class PassThroughG2SResponsePacket {
    public byte ret;
    public int timestamp;
    public short msgId;

    public boolean isSuccess() {
        return ret == 0x00;
    }
}
