/*
 * A trigger action that targets a category id and carries a list of PidDataPointFrame entries. The
 * constructor counts the frames and sets packetLen to a fixed 5 bytes plus each frame's
 * getFrameSize.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import java.util.List;

public class TriggerCategoryAction extends TriggerAction {
    public int categoryId;
    public byte pidDataPointFrameSize;
    public List<PidDataPointFrame> pidDataPointFrames;

    public TriggerCategoryAction() { }

    public TriggerCategoryAction(Builder builder) {
        super(builder);
        categoryId = builder.categoryId;
        pidDataPointFrames = builder.pidDataPointFrames;
        // A null list gives 0. The byte cast wraps any count above 127.
        pidDataPointFrameSize = (byte)(pidDataPointFrames != null ? pidDataPointFrames.size() : 0);
        // The 5 bytes are fixed even though categoryId is an int.
        packetLen = (short)(2 + 2 + 1);
        if (pidDataPointFrames != null) {
            // One frame with a 4-byte pid and a 6-byte payload (size 15) gives packetLen 20. A
            // null element ends in a NullPointerException.
            for (PidDataPointFrame pidDataPointFrame : pidDataPointFrames) {
                packetLen += pidDataPointFrame.getFrameSize();
            }
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TriggerAction.Builder<TriggerCategoryAction, Builder> {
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

        public TriggerCategoryAction build() {
            return new TriggerCategoryAction(this);
        }
    }
}
