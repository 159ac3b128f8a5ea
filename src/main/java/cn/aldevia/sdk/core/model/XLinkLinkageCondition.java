/*
 * Describes a trigger that fires on another device, identified by MAC and product id, when one of
 * its data points compares against stored values. A compare-method code selects the test. The
 * shortcut methods such as greaterThan set the left value and the code together, while inRange
 * sets both bounds. update copies another linkage condition's fields into this one, cloning it
 * first if asked, and clone deep-copies the data points. equals matches conditions field by field
 * and then again on the data points' raw values.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * 联动设备 DataPoint 触发条件.
 */
@SuppressWarnings("unused")
public class XLinkLinkageCondition implements XLinkTriggerCondition {

    public static final byte METHOD_GREATER_THAN = 0; // 大于

    public static final byte METHOD_GREATER_EQUAL = 1; // 大于等于

    public static final byte METHOD_LESS_THAN = 2; // 小于

    public static final byte METHOD_LESS_EQUAL = 3; // 小于等于

    public static final byte METHOD_EQUAL = 4; // 等于

    public static final byte METHOD_NOT_EQUAL = 5; // 不等于

    /**
     * inRange is the only shortcut that fills mRightValue; the other shortcuts leave the right
     * value as it was.
     */
    public static final byte METHOD_IN_RANGE = 6; // 范围(左值，右值)

    private byte mCompareMethod;

    private String mDeviceMac;

    private String mDevicePid;

    private XLinkCoreDataPoint mLeftValue;

    private XLinkCoreDataPoint mRightValue;

    /**
     * The compare method starts at 0, which is METHOD_GREATER_THAN, and both data points start as
     * null until a setter or shortcut fills them.
     */
    public XLinkLinkageCondition(String deviceMac, String devicePid) {
        mDeviceMac = deviceMac;
        mDevicePid = devicePid;
    }

    public XLinkLinkageCondition setDeviceMac(String deviceMac) {
        this.mDeviceMac = deviceMac;
        return this;
    }

    public XLinkLinkageCondition setDevicePid(String devicePid) {
        this.mDevicePid = devicePid;
        return this;
    }

    public XLinkLinkageCondition setLeftValue(XLinkCoreDataPoint leftValue) {
        this.mLeftValue = leftValue;
        return this;
    }

    public XLinkLinkageCondition setRightValue(XLinkCoreDataPoint rightValue) {
        this.mRightValue = rightValue;
        return this;
    }

    public XLinkLinkageCondition setCompareMethod(byte compareMethod) {
        this.mCompareMethod = compareMethod;
        return this;
    }

    public String getDeviceMac() {
        return mDeviceMac;
    }

    public String getDevicePid() {
        return mDevicePid;
    }

    public byte getCompareMethod() {
        return mCompareMethod;
    }

    /**
     * Alias of getLeftValue, since single-operand comparisons keep their operand in the left slot.
     */
    public XLinkCoreDataPoint getValue() {
        return mLeftValue;
    }

    public XLinkCoreDataPoint getLeftValue() {
        return mLeftValue;
    }

    public XLinkCoreDataPoint getRightValue() {
        return mRightValue;
    }

    /**
     * Each one-sided shortcut overwrites mLeftValue and the method code but not mRightValue, so a
     * right value from an earlier inRange call stays attached and still takes part in equals,
     * update and clone.
     */
    public XLinkLinkageCondition greaterThan(XLinkCoreDataPoint value) {
        this.mLeftValue = value;
        this.mCompareMethod = METHOD_GREATER_THAN;
        return this;
    }

    public XLinkLinkageCondition greaterEqual(XLinkCoreDataPoint value) {
        this.mLeftValue = value;
        this.mCompareMethod = METHOD_GREATER_EQUAL;
        return this;
    }

    public XLinkLinkageCondition lessThan(XLinkCoreDataPoint value) {
        this.mLeftValue = value;
        this.mCompareMethod = METHOD_LESS_THAN;
        return this;
    }

    public XLinkLinkageCondition lessEqual(XLinkCoreDataPoint value) {
        this.mLeftValue = value;
        this.mCompareMethod = METHOD_LESS_EQUAL;
        return this;
    }

    public XLinkLinkageCondition equal(XLinkCoreDataPoint value) {
        this.mLeftValue = value;
        this.mCompareMethod = METHOD_EQUAL;
        return this;
    }

    public XLinkLinkageCondition notEqual(XLinkCoreDataPoint value) {
        this.mLeftValue = value;
        this.mCompareMethod = METHOD_NOT_EQUAL;
        return this;
    }

    public XLinkLinkageCondition inRange(XLinkCoreDataPoint leftValue, XLinkCoreDataPoint rightValue) {
        this.mLeftValue = leftValue;
        this.mRightValue = rightValue;
        mCompareMethod = METHOD_IN_RANGE;
        return this;
    }

    @Override
    public int getConditionType() {
        return 4;
    }

    @Override
    public boolean update(XLinkTriggerCondition deviceCondition, boolean clone) {
        if (XLinkLinkageCondition.class.isInstance(deviceCondition)) {
            XLinkLinkageCondition condition = (XLinkLinkageCondition) deviceCondition;
            // With clone set, the source is deep-copied first, so this instance gets its own
            // data-point objects. Without it, both conditions share the same left and right
            // data-point references afterwards.
            if (clone) {
                condition = condition.clone();
            }
            mDeviceMac = condition.mDeviceMac;
            mDevicePid = condition.mDevicePid;
            mCompareMethod = condition.mCompareMethod;
            mLeftValue = condition.mLeftValue;
            mRightValue = condition.mRightValue;
            return true;
        }
        return false;
    }

    @NotNull
    @Override
    public XLinkLinkageCondition clone() {
        // Strings are immutable, so the MAC and pid are shared, while each non-null data point is
        // cloned. A null data point stays null in the copy.
        XLinkLinkageCondition condition = new XLinkLinkageCondition(mDeviceMac, mDevicePid);
        condition.mCompareMethod = mCompareMethod;
        if (mLeftValue != null) {
            condition.mLeftValue = mLeftValue.clone();
        }
        if (mRightValue != null) {
            condition.mRightValue = mRightValue.clone();
        }
        return condition;
    }

    @Override
    public int hashCode() {
        // Uses Object's identity-based hash.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (CommonUtil.isClassEquals(this.getClass(), o)) {
            XLinkTriggerCondition targetDevice = (XLinkTriggerCondition) o;
            if (targetDevice.getConditionType() == this.getConditionType()) {
                XLinkLinkageCondition target = (XLinkLinkageCondition) targetDevice;
                boolean equal = target.getCompareMethod() == getCompareMethod()
                        && StringUtil.equals(target.getDeviceMac(), getDeviceMac())
                        && StringUtil.equals(target.getDevicePid(), getDevicePid())
                        && CommonUtil.isObjEquals(target.getLeftValue(), getLeftValue())
                        && CommonUtil.isObjEquals(target.getRightValue(), getRightValue());
                // The field checks above compare the data points through CommonUtil.isObjEquals,
                // and this second pass also requires their raw values to match. The left-side
                // result can replace equal outright because equal is known to be true here. The
                // right-side check is then ANDed onto it.
                if (equal) {
                    // data points must also carry the same raw values
                    XLinkCoreDataPoint tagetLeftValue = target.getLeftValue();
                    XLinkCoreDataPoint srcLeftValue = getLeftValue();
                    if (tagetLeftValue != null) {
                        equal = CommonUtil.isObjEquals(tagetLeftValue.getRawValue(), srcLeftValue.getRawValue());
                    }
                    XLinkCoreDataPoint tagetRightValue = target.getRightValue();
                    XLinkCoreDataPoint srcRightValue = getRightValue();
                    if (tagetRightValue != null) {
                        equal = equal
                                && CommonUtil.isObjEquals(tagetRightValue.getRawValue(), srcRightValue.getRawValue());
                    }
                }
                return equal;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Data points are rendered through their own toString, and a missing one prints as null.
        return "{"
                + "deviceMac:" + mDeviceMac
                + ",devicePid:" + mDevicePid
                + ",compareMethod:" + mCompareMethod
                + ",leftDp:" + mLeftValue
                + ",rightDp:" + mRightValue + "}";
    }
}
