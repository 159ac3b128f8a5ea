/*
 * Shared header for the cloud packets: a 16-bit type and a 16-bit length, set through a generic
 * builder. Subclass constructors first pass their builder to the protected constructor, and
 * several then overwrite packetLen with a size they compute.
 */
package cn.aldevia.sdk.core.java.model;

public class TLVHeaderPacket {

    public short packetType;

    public short packetLen;

    public TLVHeaderPacket() {
    }

    protected TLVHeaderPacket(Builder builder) {
        packetType = builder.packetType;
        packetLen = builder.packetLen;
    }

    public static abstract class Builder<P extends TLVHeaderPacket, B extends Builder> {

        public short packetType;

        public short packetLen;

        protected Builder() {
        }

        /**
         * Returns this, cast unchecked to B, so chaining stays on the subclass builder.
         */
        public B setPacketType(short packetType) {
            this.packetType = packetType;
            return (B) this;
        }

        public B setPacketLen(short packetLen) {
            this.packetLen = packetLen;
            return (B) this;
        }

        public abstract P build();
    }
}
