/*
 * An action holding a list of trigger ids, built up one at a time with addTriggerId or replaced
 * whole. update takes over the list from another action of this class, and clone copies it into a
 * new ArrayList.
 */
package cn.aldevia.sdk.core.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class XLinkTriggerLinkageAction implements XLinkTriggerAction {

    /**
     * Null until a constructor argument, setter or addTriggerId provides a list; duplicate ids are
     * kept.
     */
    private List<Integer> mTriggerIds;

    public XLinkTriggerLinkageAction() {
    }

    public XLinkTriggerLinkageAction(List<Integer> triggerIds) {
        mTriggerIds = triggerIds;
    }

    public XLinkTriggerLinkageAction addTriggerId(int triggerId) {
        if (mTriggerIds == null) {
            mTriggerIds = new ArrayList<>();
        }
        mTriggerIds.add(triggerId);
        return this;
    }

    public XLinkTriggerLinkageAction setTriggerIds(List<Integer> triggerIds) {
        mTriggerIds = triggerIds;
        return this;
    }

    public List<Integer> getTriggerIds() {
        return mTriggerIds;
    }


    @Override
    public boolean update(XLinkTriggerAction action, boolean autoClone) {
        if (XLinkTriggerLinkageAction.class.isInstance(action)) {
            XLinkTriggerLinkageAction _oldAction = this;
            XLinkTriggerLinkageAction _newAction = (XLinkTriggerLinkageAction) action;
            _newAction = autoClone ? _newAction.clone() : _newAction;
            _oldAction.mTriggerIds = _newAction.mTriggerIds;
            return true;
        }
        return false;
    }

    @Override
    public @NotNull XLinkTriggerLinkageAction clone() {
        XLinkTriggerLinkageAction xLinkTriggerAction = new XLinkTriggerLinkageAction();
        // Integer values cannot change, so a shallow list copy is enough to separate the clone; a
        // null or empty list leaves the clone's list null.
        if (mTriggerIds != null && mTriggerIds.size() > 0) {
            xLinkTriggerAction.mTriggerIds = new ArrayList<>(mTriggerIds);
        }
        return xLinkTriggerAction;
    }

    @Override
    public String toString() {
        return "{" +
                "triggerIds:" + (mTriggerIds != null ? Arrays.toString(mTriggerIds.toArray()) : "null") +
                "}";
    }

    @Override
    public int getActionType() {
        return ACTION_TYPE_LINKAGE;
    }
}
