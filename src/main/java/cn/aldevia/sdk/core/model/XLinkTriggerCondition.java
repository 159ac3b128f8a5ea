/*
 * Common type for trigger conditions; getConditionType returns one of the CONDITION_TYPE codes,
 * with 0 for an unknown type.
 */
package cn.aldevia.sdk.core.model;

public interface XLinkTriggerCondition extends XLinkTransmittable<XLinkTriggerCondition> {
    int CONDITION_TYPE_UNKNOWN = 0;
    int CONDITION_TYPE_DELAY = 1;
    int CONDITION_TYPE_REPEAT = 2;
    int CONDITION_TYPE_DELAY_RANGE = 3;
    int CONDITION_TYPE_LINKAGE = 4;
    int CONDITION_TYPE_DATE = 5;
    int CONDITION_TYPE_DATE_RANGE = 6;
    int CONDITION_TYPE_DELAY_TRIGGER = 7;


    int getConditionType();
}
