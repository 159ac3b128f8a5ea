/*
 * An option frame of type 0x0001 whose value is a starting topic id followed by a topic count,
 * each written as a short via ByteUtil. Both builder values default to -1. Unless both are set
 * positive, the frame is built empty with packetLen 0, and getFrameLen then reports 0 so that
 * containing packets add nothing for it.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.java.model.OptionFrame;

public class TopicRangeFrame extends OptionFrame {
    private TopicRangeFrame(Builder builder) {
        // Both values must be greater than zero. For example, initTopicId 10 with topicsSize 0
        // still produces the empty frame.
        if (builder.initTopicId > 0 && builder.topicsSize > 0) {
            // The short casts keep only the low 16 bits, so values above 32767 do not survive
            // intact.
            byte[] topicId1 = ByteUtil.shortToByte((short) builder.initTopicId);
            byte[] topicId2 = ByteUtil.shortToByte((short) builder.topicsSize);
            byte[] value = new byte[topicId1.length + topicId2.length];
            System.arraycopy(topicId1, 0, value, 0, topicId1.length);
            System.arraycopy(topicId2, 0, value, topicId1.length, topicId2.length);
            this.packetType = 0x0001;
            this.packetLen = 4;
            this.packetValue = value;
        } else {
            this.packetType = 0x0001;
            this.packetLen = 0;
            this.packetValue = new byte[0];
        }
    }

    @Override
    public int getFrameLen() {
        // An empty range contributes no bytes at all, not even the header that super.getFrameLen
        // would count.
        if (packetLen == 0)
            return 0;
        return super.getFrameLen();
    }

    public static class Builder {
        private int initTopicId = -1;
        private int topicsSize = -1;

        public Builder setInitTopicId(int initTopicId) {
            this.initTopicId = initTopicId;
            return this;
        }

        public Builder setTopicsSize(int topicsSize) {
            this.topicsSize = topicsSize;
            return this;
        }

        public TopicRangeFrame build() {
            return new TopicRangeFrame(this);
        }
    }
}
