/*
 * Builds the type-1 TLV frame that carries a subscription topic range. The builder starts both
 * values at -1. build() produces an empty frame, with length 0 and no value bytes, unless both the
 * start topic ID and the count are positive. In that case the value is 4 bytes: the start ID
 * followed by the count, each narrowed to a short and converted by ByteUtil.shortToByte.
 */
package cn.aldevia.sdk.core.java.model.local;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.java.model.TLVFramePacket;

/**
 * 话题范围内容Frame，该内容由Frame头包含
 * 0：Byte STC	Frame类型(范围用0x01)
 * 1~2：Byte STC	Frame范围内容的长度Length2：若为0则不需要下面的字段
 * 3~4：Short	订阅开始话题ID
 * 5~6：Short	订阅话题的个数
 */

public class TopicRangeFrame extends TLVFramePacket {

    private TopicRangeFrame(Builder builder) {
        // Either value at 0 or below, including the -1 default left by an uncalled setter, yields
        // the empty frame.
        if (builder.initTopicId <= 0 || builder.topicsSize <= 0) {
            this.packetType = 1;
            this.packetLen = 0;
            this.packetValue = new byte[0];
        } else {
            // Values above 32767 wrap in the short cast before conversion, for example 40000
            // becomes -25536.
            byte[] initTopicIdBytes = ByteUtil.shortToByte((short)builder.initTopicId);
            byte[] topicsSizeBytes = ByteUtil.shortToByte((short)builder.topicsSize);
            byte[] topicRageBytes = new byte[initTopicIdBytes.length + topicsSizeBytes.length];
            System.arraycopy(initTopicIdBytes, 0, topicRageBytes, 0, initTopicIdBytes.length);
            System.arraycopy(topicsSizeBytes, 0, topicRageBytes, initTopicIdBytes.length, topicsSizeBytes.length);

            this.packetType = 1;
            // The length 4 matches the two 2-byte fields, start ID and count, in the layout
            // described above.
            this.packetLen = 4;
            this.packetValue = topicRageBytes;
        }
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
