/*
 * Holds a delay window as two integer bounds plus a TimeUnit and acts as a trigger condition with
 * type code 3. Setters return the instance so calls can be chained. update copies another range
 * into this one in place, and clone builds an independent copy. equals matches two ranges only
 * when the class, the type code, both bounds and the unit all agree.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.CommonUtil;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class XLinkDelayRangeCondition implements XLinkTriggerCondition {
    private int mFrom;
    private int mTo;
    private TimeUnit mTimeUnit;

    public XLinkDelayRangeCondition(int from, int to, TimeUnit timeUnit) {
        mFrom = from;
        mTo = to;
        mTimeUnit = timeUnit;
    }

    public int getFrom() {
        return mFrom;
    }

    public XLinkDelayRangeCondition setFrom(int from) {
        mFrom = from;
        return this;
    }

    public int getTo() {
        return mTo;
    }

    public XLinkDelayRangeCondition setTo(int to) {
        mTo = to;
        return this;
    }

    public TimeUnit getTimeUnit() {
        return mTimeUnit;
    }

    public XLinkDelayRangeCondition setTimeUnit(TimeUnit timeUnit) {
        mTimeUnit = timeUnit;
        return this;
    }

    @Override
    public int getConditionType() {
        // Type code 3 sets this condition apart from the repeat (2) and linkage (4) conditions,
        // and equals compares it before casting.
        return 3;
    }

    @Override
    public boolean update(XLinkTriggerCondition other, boolean clone) {
        // The clone flag is not consulted, because every field is a primitive int or an enum
        // constant, so copying values leaves nothing mutable shared. Any other condition type
        // leaves this instance untouched and returns false.
        if (XLinkDelayRangeCondition.class.isInstance(other)) {
            XLinkDelayRangeCondition dp = (XLinkDelayRangeCondition) other;
            mFrom = dp.mFrom;
            mTo = dp.mTo;
            mTimeUnit = dp.mTimeUnit;
            return true;
        }
        return false;
    }

    @NotNull
    @Override
    public XLinkDelayRangeCondition clone() {
        return new XLinkDelayRangeCondition(mFrom, mTo, mTimeUnit);
    }

    @Override
    public boolean equals(Object o) {
        if (CommonUtil.isClassEquals(this.getClass(), o)) {
            XLinkTriggerCondition other = (XLinkTriggerCondition) o;
            if (other.getConditionType() == this.getConditionType()) {
                XLinkDelayRangeCondition rangeCondition = (XLinkDelayRangeCondition) other;
                return rangeCondition.getFrom() == this.getFrom()
                        && rangeCondition.getTo() == this.getTo()
                        && rangeCondition.getTimeUnit() == this.getTimeUnit();
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "{"
                + "from:" + mFrom
                + ",to:" + mTo
                + ",timeUnit" + mTimeUnit
                + "}";
    }
}
