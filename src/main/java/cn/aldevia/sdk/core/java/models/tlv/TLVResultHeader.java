/*
 * Holds the common fields of a tlv reply; a return code of zero counts as success.
 */
package cn.aldevia.sdk.core.java.models.tlv;

public class TLVResultHeader extends TLVHeader {
    public short msgId;
    public byte ret;
    public int timestamp;

    public boolean isSuccess() {
        return ret == 0x00;
    }
}
