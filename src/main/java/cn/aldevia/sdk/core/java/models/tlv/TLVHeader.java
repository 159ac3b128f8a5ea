/*
 * Base for tlv packets with a 2-byte type and a 2-byte length. Subclasses add their body size to
 * getLength, and the setters return the self type T through an unchecked cast so calls can be
 * chained.
 */
package cn.aldevia.sdk.core.java.models.tlv;

public abstract class TLVHeader<T extends TLVHeader> {
    public short packetType;
    public short packetLen;

    /**
     * 包头长度
     */
    public int getLength() {
        return 2 + 2;
    }

    /**
     * 设置tlv传输包类型
     */
    public T setPacketType(short packetType) {
        this.packetType = packetType;
        return (T) this;
    }

    /**
     * 设置tlv包长度
     */
    public T setPacketLen(short packetLen) {
        this.packetLen = packetLen;
        return (T) this;
    }

    public T build() {
        return (T) this;
    }

}
