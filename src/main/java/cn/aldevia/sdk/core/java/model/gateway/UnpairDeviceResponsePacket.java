/*
 * Holds the fields of an unpair reply, with isSuccess true only when ret is 0.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class UnpairDeviceResponsePacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;
    public byte ret;

    /**
     * 判断返回包是否成功
     * @return true 成功，false 失败
     */
    public boolean isSuccess() {
        return ret == 0;
    }
}
