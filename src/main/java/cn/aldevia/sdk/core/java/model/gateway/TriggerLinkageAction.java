/*
 * Holds an action that names other triggers by int id; its Builder takes the id list and the
 * constructor derives the count and body length from it.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import java.util.List;

/**
 * 联动动作
 */
public class TriggerLinkageAction extends TriggerAction {
    public byte idArraySize;
    public List<Integer> idArray; //IdArray[size of "size of"]

    public TriggerLinkageAction() {

    }

    public TriggerLinkageAction(Builder builder) {
        super(builder);
        idArray = builder.idArray;
        // idArray must be set before build, since its size is read without a null check.
        idArraySize = (byte) idArray.size();
        // One count byte plus 4 bytes per id: three ids give 3 * 4 + 1 = 13.
        packetLen = (short) (idArraySize * 4 + 1);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends TriggerAction.Builder<TriggerLinkageAction, Builder> {
        private List<Integer> idArray;

        private Builder() {

        }

        public Builder setIdArray(List<Integer> idArray) {
            this.idArray = idArray;
            return this;
        }

        @Override
        public TriggerLinkageAction build() {
            return new TriggerLinkageAction(this);
        }
    }
}
