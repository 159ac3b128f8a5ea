/*
 * Same type, length and value layout as an attribute; the constructor stores its arguments as
 * given, so len and value.length may differ.
 */
package cn.aldevia.sdk.core.model;

/**
 * One event a gateway reports (type 3: sub-device connection state, 6: sub-device hardware state)
 * with the event's payload.
 */
public class XLinkGatewayEvent {
    public byte type;
    public short len;
    public byte[] value;

    public XLinkGatewayEvent(byte type, short len, byte[] value) {
        this.type = type;
        this.len = len;
        this.value = value;
    }
}
