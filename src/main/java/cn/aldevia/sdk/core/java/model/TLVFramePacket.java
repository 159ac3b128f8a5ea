/*
 * Plain holder for a typed frame; a packetLen of 10 makes getLength return 13.
 */
package cn.aldevia.sdk.core.java.model;

public class TLVFramePacket {

    public byte packetType;

    public short packetLen;

    public byte[] packetValue;

    public int getLength() {
        return 3 + packetLen;
    }
}
