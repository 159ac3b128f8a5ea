/*
 * Holds one linkage rule: an id, an enabled flag, a name, opaque extension bytes, and lists of
 * conditions and actions, filled by constructors, chained setters, add calls or the deprecated
 * Builder. Like its condition and action types, it implements XLinkTransmittable over itself, so
 * it offers update, which takes over another instance's fields, and clone, which builds a copy
 * whose lists hold clones of each non-null element. Identity is the id alone: equals and hashCode
 * ignore every other field. Either list can become null through a setter, so callers use the add
 * methods or checkIf...Exist before touching it.
 */
package cn.aldevia.sdk.core.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XLinkTrigger implements XLinkTransmittable<XLinkTrigger> {

    public static final byte TRIGGER_TYPE_AUTO_LINKAGE = 0x01;
    public static final byte TRIGGER_TYPE_NO_LINKAGE = 0x00;
    //联动ID
    private int mId = 0;
    //是否启用
    private boolean mEnable;
    //联动名称
    private String mName = "";
    //扩展数据
    private byte[] mExtendData;
    //触发条件
    private List<XLinkTriggerCondition> mConditions = new ArrayList<>();
    //执行动作
    private List<XLinkTriggerAction> mActions = new ArrayList<>();

    /**
     * Leaves id 0, enabled false, name empty, extension data null and both lists empty but
     * non-null.
     */
    public XLinkTrigger() {}

    /**
     * Both lists keep their empty defaults, so addAction and addCondition can be called straight
     * away.
     */
    public XLinkTrigger(int id, boolean enable, String name, byte[] extendData) {
        this.mId = id;
        this.mEnable = enable;
        this.mName = name;
        this.mExtendData = extendData;
    }

    /**
     * Stores the given lists and array as they are, without copying, so later changes made through
     * the caller's references show here too; either list may be null.
     */
    public XLinkTrigger(int id, boolean enable, String name, byte[] extendData, List<XLinkTriggerCondition> conditions, List<XLinkTriggerAction> actions) {
        this.mId = id;
        this.mEnable = enable;
        this.mName = name;
        this.mExtendData = extendData;
        this.mConditions = conditions;
        this.mActions = actions;
    }

    /**
     * Called from Builder.build; the builder has no id, so a built trigger keeps mId at 0, and it
     * holds the builder's own list objects.
     */
    private XLinkTrigger(Builder builder) {
        setEnable(builder.mEnable);
        setName(builder.mName);
        setExtendData(builder.mExtendData);
        setConditions(builder.mConditions);
        setActions(builder.mActions);
    }

    /**
     * Creates the list on demand when a setter or constructor left it null, then appends; an
     * action already present is appended again. Returns this for chaining.
     */
    public XLinkTrigger addAction(@NotNull XLinkTriggerAction action) {
        if (mActions == null) {
            mActions = new ArrayList<>();
        }
        mActions.add(action);
        return this;
    }

    /**
     * Same lazy creation as addAction, applied to the conditions list.
     */
    public XLinkTrigger addCondition(@NotNull XLinkTriggerCondition condition) {
        if (mConditions == null) {
            mConditions = new ArrayList<>();
        }
        mConditions.add(condition);
        return this;
    }

    /**
     * Replaces the reference; passing null makes getConditions return null until addCondition or
     * checkIfConditionsExist(true) creates a new list.
     */
    public XLinkTrigger setConditions(List<XLinkTriggerCondition> conditions) {
        mConditions = conditions;
        return this;
    }

    public XLinkTrigger setActions(List<XLinkTriggerAction> actions) {
        mActions = actions;
        return this;
    }

    public XLinkTrigger setName(String name) {
        mName = name;
        return this;
    }

    public XLinkTrigger setExtendData(byte[] extendData) {
        mExtendData = extendData;
        return this;
    }

    public XLinkTrigger setId(int id) {
        mId = id;
        return this;
    }

    public XLinkTrigger setEnable(boolean enable) {
        mEnable = enable;
        return this;
    }

    @Nullable
    public List<XLinkTriggerCondition> getConditions() {
        return mConditions;
    }

    @Nullable
    public List<XLinkTriggerAction> getActions() {
        return mActions;
    }

    public String getName() {
        return mName;
    }

    public byte[] getExtendData() {
        return mExtendData;
    }

    public int getId() {
        return mId;
    }

    public boolean isEnable() {
        return mEnable;
    }

    /**
     * Returns false only when the list is null and autoCompleteWhenNotExist is false; with the
     * flag true a null list is replaced by an empty one and the result is true.
     */
    public boolean checkIfActionsExist(boolean autoCompleteWhenNotExist) {
        if (mActions == null) {
            if (autoCompleteWhenNotExist) {
                mActions = new ArrayList<>();
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Same contract as checkIfActionsExist, applied to the conditions list.
     */
    public boolean checkIfConditionsExist(boolean autoCompleteWhenNotExist) {
        if (mConditions == null) {
            if (autoCompleteWhenNotExist) {
                mConditions = new ArrayList<>();
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies every field from newTrigger, the id included, and returns true; a null argument
     * changes nothing and returns false. With autoClone false this trigger then shares the lists
     * and extension array of newTrigger, so edits through either show in both; with true it takes
     * them from a fresh clone.
     */
    @Override
    public boolean update(@Nullable XLinkTrigger newTrigger, boolean autoClone) {
        if (newTrigger != null) {
            XLinkTrigger _newTrigger = autoClone ? newTrigger.clone() : newTrigger;
            mId = _newTrigger.mId;
            mName = _newTrigger.mName;
            mExtendData = _newTrigger.mExtendData;
            mEnable = _newTrigger.mEnable;
            mConditions = _newTrigger.mConditions;
            mActions = _newTrigger.mActions;
            return true;
        }
        return false;
    }

    @Override
    public
    @NotNull
    XLinkTrigger clone() {
        // Starting from the default constructor means a null or empty source list ends up as an
        // empty list in the copy, not null.
        XLinkTrigger copyOne = new XLinkTrigger();
        copyOne.mId = this.mId;
        copyOne.mEnable = this.mEnable;
        copyOne.mName = this.mName;
        if (this.mExtendData != null) {
            // The extension bytes get their own array, so writes to the copy's array do not reach
            // this trigger.
            copyOne.mExtendData = Arrays.copyOf(this.mExtendData, mExtendData.length);
        }
        // Null elements are dropped, so a list of three actions with one null clones to a list of
        // two.
        if (mActions != null && mActions.size() > 0) {
            List<XLinkTriggerAction> xLinkTriggerActions = new ArrayList<>(mActions.size());
            for (XLinkTriggerAction action : mActions) {
                if (action != null) {
                    xLinkTriggerActions.add(action.clone());
                }
            }
            copyOne.mActions = xLinkTriggerActions;
        }
        if (mConditions != null && mConditions.size() > 0) {
            List<XLinkTriggerCondition> xLinkTriggerConditions = new ArrayList<>(mConditions.size());
            for (XLinkTriggerCondition condition : mConditions) {
                if (condition != null) {
                    xLinkTriggerConditions.add(condition.clone());
                }
            }
            copyOne.mConditions = xLinkTriggerConditions;
        }
        return copyOne;
    }

    /**
     * Two triggers with id 5 are equal even with different names, flags or lists; hashCode returns
     * the id itself, so equal triggers hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof XLinkTrigger)) {
            return false;
        }

        XLinkTrigger other = (XLinkTrigger) obj;

        if (this.mId != other.mId) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return mId;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null for a null extension array; the list fields need the
        // explicit check because toArray would fail on null.
        final StringBuffer sb = new StringBuffer("XLinkTrigger{");
        sb.append("mId=").append(mId);
        sb.append(", mEnable=").append(mEnable);
        sb.append(", mName=").append(mName);
        sb.append(", mExtendData=").append(Arrays.toString(mExtendData));
        sb.append(", mConditions=").append(mConditions != null ? Arrays.toString(mConditions.toArray()) : null);
        sb.append(", mActions=").append(mActions != null ? Arrays.toString(mActions.toArray()) : null);
        sb.append('}');
        return sb.toString();
    }

    /**
     * The builder has no id setter, so triggers from it need setId afterwards before equals can
     * tell them apart.
     */
    @Deprecated
    public static Builder newBuilder() {
        return new Builder();
    }

    @Deprecated
    public static final class Builder {
        private boolean mEnable;
        private String mName;
        private byte[] mExtendData;
        /**
         * Start empty, so a builder with no lists set yields a trigger with empty non-null lists.
         */
        private List<XLinkTriggerCondition> mConditions = new ArrayList<>();
        private List<XLinkTriggerAction> mActions = new ArrayList<>();

        private Builder() {}

        public Builder setEnable(boolean enable) {
            mEnable = enable;
            return this;
        }

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setExtendData(byte[] extendData) {
            mExtendData = extendData;
            return this;
        }

        public Builder setConditions(List<XLinkTriggerCondition> conditions) {
            mConditions = conditions;
            return this;
        }

        public Builder setActions(List<XLinkTriggerAction> actions) {
            mActions = actions;
            return this;
        }

        /**
         * Each call creates a new trigger that shares this builder's lists and array, so two
         * builds from one builder share them with each other too.
         */
        public XLinkTrigger build() {
            return new XLinkTrigger(this);
        }
    }
}
