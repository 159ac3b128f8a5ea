/*
 * Stores the type, declared length and value array as passed; the constructor does not check that
 * len equals value.length.
 */
package cn.aldevia.sdk.core.model;

/**
 * One gateway attribute: its type and value, as an option frame carries it.
 */
public class XLinkDeviceAttribute {
    public byte type;
    public short len;
    public byte[] value;

    public XLinkDeviceAttribute(byte type, short len, byte[] value) {
        this.type = type;
        this.len = len;
        this.value = value;
    }
}
