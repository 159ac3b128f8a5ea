/*
 * Holds a ticket reply: result code and ticket bytes with their length byte; ret 0 means success.
 */
package cn.aldevia.sdk.core.java.model.local;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class GetTicketResponsePacket extends TLVHeaderPacket {
    public short msgId;
    public byte ret;

    public byte ticketLen;
    public byte[] ticket;

    /**
     * 判断返回包是否成功
     * @return true 成功，false 失败
     */
    public boolean isSuccess() {
        return ret == 0;
    }
}
