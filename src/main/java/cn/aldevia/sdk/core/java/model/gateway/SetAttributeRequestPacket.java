/*
 * Builds a set-attribute request whose attributes are a list of OptionFrame. The private
 * constructor copies the builder values, derives attrCount from the list size, and gets packetLen
 * from a fixed 7 bytes plus getAttributesLen. The list is kept by reference, so adding items after
 * build() leaves attrCount and packetLen stale.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.util.List;

public class SetAttributeRequestPacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;
    public byte attrCount;
    public List<OptionFrame> attributes;

    public SetAttributeRequestPacket() {
    }

    private SetAttributeRequestPacket(Builder builder) {
        super(builder);
        this.timestamp = builder.timestamp;
        this.msgId = builder.msgId;
        this.attributes = builder.attributes;
        // A null list gives count 0. The byte cast wraps any count above 127.
        attrCount = (byte)(attributes != null ? attributes.size() : 0);
        // Two attributes with packetLen 4 and 2 give getAttributesLen (3+4)+(3+2) = 12, so
        // packetLen is 7 + 12 = 19.
        packetLen = (short)(2 + 4 + 1 + getAttributesLen());
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Each attribute adds a 3-byte header (1 + 2) plus its own packetLen, rather than calling
     * getFrameLen. A null list gives 0, and a null element ends in a NullPointerException.
     */
    public int getAttributesLen() {
        if (attributes == null)
            return 0;
        int len = 0;
        for (OptionFrame attribute : attributes) {
            len += (1 + 2 + attribute.packetLen);
        }
        return len;
    }

    public static final class Builder extends TLVHeaderPacket.Builder<SetAttributeRequestPacket, Builder> {
        private int timestamp;
        private short msgId;
        public List<OptionFrame> attributes;

        private Builder() {
        }

        public Builder setAttributes(List<OptionFrame> attributes) {
            this.attributes = attributes;
            return this;
        }

        public Builder setTimestamp(int timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setMsgId(short msgId) {
            this.msgId = msgId;
            return this;
        }

        public SetAttributeRequestPacket build() {
            return new SetAttributeRequestPacket(this);
        }
    }
}
