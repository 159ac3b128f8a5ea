/*
 * Builds a request that sends a list of PidDataPointFrame values to one category. The builder
 * collects the timestamp, message ID, category ID and frame list. The private constructor copies
 * them and stores the list size as a one-byte count. It then sizes the inherited packetLen from
 * the fixed fields plus each frame's getFrameSize().
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.util.List;

public class CategorySetDataPointRequestPacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;
    public int categoryId;
    public byte pidDataPointFrameSize;
    public List<PidDataPointFrame> pidDataPointFrames;

    public CategorySetDataPointRequestPacket() {
    }

    private CategorySetDataPointRequestPacket(Builder builder) {
        super(builder);
        timestamp = builder.timestamp;
        msgId = builder.msgId;
        categoryId = builder.categoryId;
        pidDataPointFrames = builder.pidDataPointFrames;
        pidDataPointFrameSize = (byte) (pidDataPointFrames != null ? pidDataPointFrames.size() : 0);
        // Fixed part: timestamp 4, msgId 2, categoryId 4 and count 1 make 11; two 6-byte frames
        // raise it to 23.
        packetLen = (short) (4 + 2 + 4 + 1);
        if (pidDataPointFrames != null) {
            // Walks the whole list directly; the += on a short narrows each running sum back to
            // short.
            for (PidDataPointFrame frame : pidDataPointFrames) {
                packetLen += frame.getFrameSize();
            }
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    public static final class Builder extends
            TLVHeaderPacket.Builder<CategorySetDataPointRequestPacket, Builder> {
        private int timestamp;
        private short msgId;
        private int categoryId;
        private List<PidDataPointFrame> pidDataPointFrames;

        private Builder() {
        }

        public Builder setCategoryId(int categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        public Builder setPidDataPointFrames(List<PidDataPointFrame> pidDataPointFrames) {
            this.pidDataPointFrames = pidDataPointFrames;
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

        @Override
        public CategorySetDataPointRequestPacket build() {
            return new CategorySetDataPointRequestPacket(this);
        }
    }
}
