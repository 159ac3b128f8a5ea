/*
 * A trigger condition bounded by a start time and an end time, held as two ints and reported as
 * condition type 6. Setters return this so calls can be chained. update copies both bounds from
 * another instance of this class, clone builds a copy with the same bounds, and equals matches
 * type and both bounds.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.CommonUtil;

import org.jetbrains.annotations.NotNull;

/**
 * 触发条件
 *
 * 指定开始和结束时间到来触发
 */
public class XLinkDateRangeCondition implements XLinkTriggerCondition {

    private int mFrom;

    private int mTo;

    /**
     * 指定时间范围
     */
    public XLinkDateRangeCondition(int from, int to) {
        // Neither bound is checked; a pair with from later than to is stored as given.
        mFrom = from;
        mTo = to;
    }

    public int getFrom() {
        return mFrom;
    }

    public XLinkDateRangeCondition setFrom(int from) {
        mFrom = from;
        return this;
    }

    public int getTo() {
        return mTo;
    }

    public XLinkDateRangeCondition setTo(int to) {
        mTo = to;
        return this;
    }

    @Override
    public boolean update(XLinkTriggerCondition condition, boolean toServer) {
        // Both bounds are copied together, so a successful update never mixes old and new values.
        // A different condition class, or null, returns false and changes nothing, and toServer
        // does not affect the outcome.
        if (XLinkDateRangeCondition.class.isInstance(condition)) {
            XLinkDateRangeCondition triggerCondition = (XLinkDateRangeCondition) condition;
            mFrom = triggerCondition.mFrom;
            mTo = triggerCondition.mTo;
            return true;
        }
        return false;
    }

    @Override
    public int getConditionType() {
        // Type code 6, distinct from the date condition's 5 and the delay condition's 1.
        return 6;
    }

    @NotNull
    @Override
    public XLinkDateRangeCondition clone() {
        // Copies both int bounds, so later setters on either object do not affect the other.
        XLinkDateRangeCondition clone = new XLinkDateRangeCondition(mFrom, mTo);

        if (clone == null) {
            $$$reportNull$$$0(0); // 需要确保克隆方法必须不能够为null!!!
        }

        return clone;
    }

    @Override
    public boolean equals(Object obj) {
        // For a range 10..20, another range 10..20 is equal, while 10..21 or 9..20 is not.
        if(CommonUtil.isClassEquals(this.getClass(), obj)){
            XLinkTriggerCondition other = (XLinkTriggerCondition) obj;
            return other.getConditionType() == getConditionType() &&
                    ((XLinkDateRangeCondition) other).getFrom() == getFrom() &&
                    ((XLinkDateRangeCondition) other).getTo() == getTo();
        }
        return false;
    }

    @Override
    public String toString() {
        return "{" +
                "from:" + mFrom +
                ",to:" + mTo +
                '}';
    }

    private static /* synthetic */ void $$$reportNull$$$0(int n) {
        // Throws an IllegalStateException whose message reports that clone returned null.
        throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "cn/aldevia/sdk/core/model/XLinkDateRangeCondition", "clone"));
    }
}
