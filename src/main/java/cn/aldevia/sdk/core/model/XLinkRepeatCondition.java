/*
 * Stores a repeat trigger as an integer value together with a repeat type drawn from the
 * hourly-to-yearly constants, and reports condition type code 2. Setters return the instance for
 * chaining. update copies another repeat condition's two fields in place, and clone builds a new
 * instance from them. equals requires the same class, type code, repeat type and repeat value.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.CommonUtil;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class XLinkRepeatCondition implements XLinkTriggerCondition {
    /**
     * 复发类型：每小时
     */
    public static final int REPEAT_TYPE_PER_HOUR = 0;
    /**
     * 复发类型：每天
     */
    public static final int REPEAT_TYPE_PER_DAY = 1;
    /**
     * 复发类型：每周
     */
    public static final int REPEAT_TYPE_PER_WEEK = 2;
    /**
     * 复发类型：每月
     */
    public static final int REPEAT_TYPE_PER_MONTH = 3;
    /**
     * 复发类型：每年
     */
    public static final int REPEAT_TYPE_PER_YEAR = 4;

    private int mRepeatValue;
    private int mRepeatType;

    @Override
    public int getConditionType() {
        return 2;
    }

    /**
     * Both fields start at 0, which is REPEAT_TYPE_PER_HOUR with a repeat value of 0.
     */
    public XLinkRepeatCondition() {
    }

    public XLinkRepeatCondition(int repeatValue, int repeatType) {
        mRepeatValue = repeatValue;
        mRepeatType = repeatType;
    }

    public int getRepeatValue() {
        return mRepeatValue;
    }

    public XLinkRepeatCondition setRepeatValue(int repeatValue) {
        mRepeatValue = repeatValue;
        return this;
    }

    public int getRepeatType() {
        return mRepeatType;
    }

    public XLinkRepeatCondition setRepeatType(int repeatType) {
        mRepeatType = repeatType;
        return this;
    }

    @Override
    public boolean update(XLinkTriggerCondition other, boolean clone) {
        // Only the two ints are copied, so the clone flag makes no difference. A condition of any
        // other type leaves this instance unchanged and returns false.
        if (XLinkRepeatCondition.class.isInstance(other)) {
            XLinkRepeatCondition repeatCondition = (XLinkRepeatCondition) other;
            mRepeatType = repeatCondition.mRepeatType;
            mRepeatValue = repeatCondition.mRepeatValue;
            return true;
        }
        return false;
    }

    @NotNull
    @Override
    public XLinkRepeatCondition clone() {
        return new XLinkRepeatCondition(mRepeatValue, mRepeatType);
    }

    @Override
    public boolean equals(Object o) {
        if (CommonUtil.isClassEquals(this.getClass(), o)) {
            XLinkTriggerCondition other = (XLinkTriggerCondition) o;
            if (other.getConditionType() == this.getConditionType()) {
                return ((XLinkRepeatCondition) other).getRepeatType() == this.getRepeatType()
                        && ((XLinkRepeatCondition) other).getRepeatValue() == this.getRepeatValue();
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // The two values appear with no separator between them, so value 5 and type 1 print as
        // {repeateValue:5repeateType:1}.
        return "{repeateValue:" + mRepeatValue
                + "repeateType:" + mRepeatType
                + "}";
    }
}
