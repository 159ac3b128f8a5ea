/*
 * Trigger condition carrying a delay and a last trigger time, reported under condition type 7.
 * update copies both values from another delay condition and reports whether it did. clone copies
 * both values, while equals compares only the class and the delay, so two conditions with
 * different last trigger times are still equal.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.core.model.XLinkTriggerCondition;

import org.jetbrains.annotations.NotNull;

public class XLinkDelayTriggerCondition implements XLinkTriggerCondition {
    private int mDelay;
    private int mLastTriggerTime;

    public XLinkDelayTriggerCondition(int delay) {
        mDelay = delay;
        // A new condition starts with no recorded trigger time.
        mLastTriggerTime = 0;
    }

    public XLinkDelayTriggerCondition setDelay(int delay) {
        mDelay = delay;
        return this;
    }

    public XLinkDelayTriggerCondition setLastTriggerTime(int lastTriggerTime) {
        mLastTriggerTime = lastTriggerTime;
        return this;
    }


    public int getDelay() {
        return mDelay;
    }

    public int getLastTriggerTime() {
        return mLastTriggerTime;
    }

    @Override
    public int getConditionType() {
        return 7;
    }

    @Override
    public boolean update(XLinkTriggerCondition condition, boolean force) {
        // Any other kind of condition is left alone and false is returned, so callers can tell
        // whether state was taken over.
        if (XLinkDelayTriggerCondition.class.isInstance(condition)) {
            XLinkDelayTriggerCondition delayJobCondition = (XLinkDelayTriggerCondition) condition;
            mDelay = delayJobCondition.mDelay;
            mLastTriggerTime = delayJobCondition.mLastTriggerTime;
            // Both fields are overwritten even when force is false; the flag is not read.
            return true;
        } else {
            return false;
        }
    }

    @NotNull
    @Override
    public XLinkDelayTriggerCondition clone() {
        // setLastTriggerTime returns this, which lets the copy be built in one expression.
        return new XLinkDelayTriggerCondition(mDelay).setLastTriggerTime(mLastTriggerTime);
    }

    @Override
    public boolean equals(Object o) {
        if (!CommonUtil.isClassEquals(getClass(), o)) {
            return false;
        }
        XLinkTriggerCondition condition = (XLinkTriggerCondition) o;
        if (condition.getConditionType() != getConditionType()) {
            return false;
        }
        // mLastTriggerTime is not compared: delay 5 with last time 0 equals delay 5 with last time
        // 100.
        return ((XLinkDelayTriggerCondition) condition).getDelay() == getDelay();
    }

    @Override
    public String toString() {
        return "{delay:" + mDelay + ",lastTriggerTime:" + mLastTriggerTime + "}";
    }
}
