/*
 * Builds a search-device request that can carry an optional search-flag frame and an optional
 * limit/offset frame. The constructor starts packetLen at a fixed 6 bytes and adds the getFrameLen
 * of each frame that is present. The builder accepts only GatewaySearchFlag and
 * GatewayLimitOffset, while the packet stores them as plain OptionFrame.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class SearchDeviceOptionRequestPacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;
    public OptionFrame flagFrame;
    public OptionFrame limitFrame;

    public SearchDeviceOptionRequestPacket() {
    }

    private SearchDeviceOptionRequestPacket(Builder builder) {
        super(builder);
        timestamp = builder.timestamp;
        msgId = builder.msgId;
        // The 6 bytes are three 2-byte parts that are present whatever options are set.
        packetLen = (short)(2 + 2 + 2);
        flagFrame = builder.mFlagFrame;
        limitFrame = builder.mLimitFrame;
        // A frame that was never set is skipped, so a request with neither frame keeps packetLen
        // 6. A flag frame reporting 5 and a limit frame reporting 8 would give 19. The compound +=
        // narrows to short without warning.
        if(flagFrame != null){
            packetLen += flagFrame.getFrameLen();
        }
        if(limitFrame != null){
            packetLen += limitFrame.getFrameLen();
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TLVHeaderPacket.Builder<SearchDeviceOptionRequestPacket, Builder> {
        private int timestamp;
        private short msgId;

        /**
         * These narrower types limit which option frames the builder can attach.
         */
        private GatewaySearchFlag mFlagFrame;
        private GatewayLimitOffset mLimitFrame;

        private Builder() {
        }

        public Builder setTimestamp(int timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setMsgId(short msgId) {
            this.msgId = msgId;
            return this;
        }

        public Builder setFlagFrame(GatewaySearchFlag flagFrame){
            mFlagFrame = flagFrame;
            return this;
        }

        public Builder setLimitFrame(GatewayLimitOffset limitFrame){
            mLimitFrame = limitFrame;
            return this;
        }

        public SearchDeviceOptionRequestPacket build() {
            return new SearchDeviceOptionRequestPacket(this);
        }
    }
}
