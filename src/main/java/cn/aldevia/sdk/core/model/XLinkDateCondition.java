/*
 * A trigger condition that fires at a given time, held as an int and reported as condition type 5.
 * update adopts the time from another XLinkDateCondition and returns whether it did. clone builds
 * a separate copy, and equals compares type and time. setWhen returns this so calls can be
 * chained.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.CommonUtil;

import org.jetbrains.annotations.NotNull;

/**
 * 触发条件
 *
 * 指定时间触发
 */
public class XLinkDateCondition implements XLinkTriggerCondition {

    private int mWhen;

    /**
     * 指定时间触发的条件
     *
     * @param when 时间
     */
    public XLinkDateCondition(int when) {
        mWhen = when;
    }

    /**
     * Widens the int field to long, although the constructor and setWhen take only int.
     */
    public long getWhen() {
        return mWhen;
    }

    public XLinkDateCondition setWhen(int when) {
        mWhen = when;
        return this;
    }

    @Override
    public boolean update(XLinkTriggerCondition condition, boolean toServer) {
        // Another condition class, or null, makes isInstance false, so false is returned and mWhen
        // stays unchanged. toServer plays no part in the result.
        if (XLinkDateCondition.class.isInstance(condition)) {
            mWhen = ((XLinkDateCondition) condition).mWhen;
            return true;
        }
        return false;
    }

    @Override
    public int getConditionType() {
        // Type code 5 identifies this class among trigger conditions, and equals checks it as well
        // as the time.
        return 5;
    }

    @NotNull
    @Override
    public XLinkDateCondition clone() {
        // Copies the single int field, so the clone shares no state with this instance.
        XLinkDateCondition copy = new XLinkDateCondition(mWhen);
        if (copy == null) {
            $$$reportNull$$$0(0); // 需要确保克隆方法必须不能够为null!!!
        }

        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        if (CommonUtil.isClassEquals(this.getClass(), obj)) {
            XLinkTriggerCondition other = (XLinkTriggerCondition) obj;
            return other.getConditionType() == getConditionType() &&
                    ((XLinkDateCondition) other).getWhen() == getWhen();
        }
        return false;
    }

    @Override
    public String toString() {
        return "{" +
                "when:" + mWhen +
                '}';
    }

    private static /* synthetic */ void $$$reportNull$$$0(int n) {
        // Throws an IllegalStateException whose message reports that clone returned null.
        throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "cn/aldevia/sdk/core/model/XLinkDateCondition", "clone"));
    }
}
