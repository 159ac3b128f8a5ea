/*
 * A trigger condition that fires after a delay, held as an int amount plus a TimeUnit and reported
 * as condition type 1. The amount is never converted between units: equals compares amount and
 * unit separately, so 60 SECONDS and 1 MINUTES are not equal. update copies both values from
 * another delay condition, clone copies them into a new instance, and setters return this for
 * chaining.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.CommonUtil;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * 触发条件
 *
 * 延时触发
 */
public class XLinkDelayCondition implements XLinkTriggerCondition {

    private int mDelay;

    private TimeUnit mTimeUnit;

    /**
     * 延迟触发的条件
     *
     * @param delay 延迟多长时间，单位由timeUnit 指定
     * @param timeUnit 单位
     */
    public XLinkDelayCondition(int delay, TimeUnit timeUnit) {
        // Neither value is checked. A null unit is stored as given and prints as null in toString.
        mDelay = delay;
        mTimeUnit = timeUnit;
    }

    public int getDelay() {
        return mDelay;
    }

    public TimeUnit getTimeUnit() {
        return mTimeUnit;
    }

    public XLinkDelayCondition setDelay(int delay) {
        mDelay = delay;
        return this;
    }

    public XLinkDelayCondition setTimeUnit(TimeUnit timeUnit) {
        mTimeUnit = timeUnit;
        return this;
    }

    @Override
    public boolean update(XLinkTriggerCondition condition, boolean toServer) {
        // Returns false without changes for any other condition class or for null. toServer does
        // not affect the outcome.
        if (XLinkDelayCondition.class.isInstance(condition)) {
            XLinkDelayCondition delayCondition = (XLinkDelayCondition) condition;
            mDelay = delayCondition.mDelay;
            mTimeUnit = delayCondition.mTimeUnit;
            return true;
        }
        return false;
    }

    @Override
    public int getConditionType() {
        // Type code 1, distinct from the date condition's 5 and the range condition's 6.
        return 1;
    }

    @NotNull
    @Override
    public XLinkDelayCondition clone() {
        // TimeUnit is an enum, so the copy holds the same constant and shares no mutable state
        // with this instance.
        XLinkDelayCondition copy = new XLinkDelayCondition(mDelay, mTimeUnit);
        if (copy == null) {
            $$$reportNull$$$0(0); // 需要确保克隆方法必须不能够为null!!!
        }

        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        if (CommonUtil.isClassEquals(this.getClass(), obj)) {
            XLinkTriggerCondition other = ( XLinkTriggerCondition) obj;
            // Units are compared by reference, which is exact for enum constants. A delay of 5
            // SECONDS equals only another 5 SECONDS.
            return other.getConditionType() == getConditionType() &&
                    ((XLinkDelayCondition) other).getDelay() == getDelay() &&
                    ((XLinkDelayCondition)other).getTimeUnit() == getTimeUnit();
        }
        return false;
    }

    @Override
    public String toString() {
        return "{" +
                "delay:" + mDelay +
                ",timeUnit:" + mTimeUnit +
                '}';
    }

    private static /* synthetic */ void $$$reportNull$$$0(int n) {
        // Throws an IllegalStateException whose message reports that clone returned null.
        throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "cn/aldevia/sdk/core/model/XLinkDelayCondition", "clone"));
    }
}
