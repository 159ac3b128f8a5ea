/*
 * Holds a kick-off notice's id, flag and reason. matchSource tests flag bits against a source
 * mask, and matchReason compares the reason exactly.
 */
package cn.aldevia.sdk.core.model;

public class KickOffPacket {
    public static final int FLAG_ID_SOURCE_APP = 0x40;
    public static final int FLAG_ID_SOURCE_DEVICE = 0x80;

    public static final int REASON_SINGLE_LOGIN = 1;

    public int id;
    public byte flag;
    public byte reason;

    public boolean matchReason(int reason){
        return reason == this.reason;
    }

    public boolean matchSource(int source){
        return (source & flag) != 0;
    }
}
