/*
 * Describes a device-connect tlv packet; getLength adds 6 body bytes to the 4-byte header, for a
 * fixed total of 10.
 */
package cn.aldevia.sdk.core.java.models.tlv;

public class TlvDeviceConnect extends TLVHeader {
    public short msgId;
    public byte protocolVersion;
    public byte gatewayId;
    public short connectedPort;

    @Override
    public int getLength() {
        int length = super.getLength();

        length += (2 + 1 + 1 + 2);

        return length;
    }
}
