/*
 * Common type for trigger actions; getActionType returns one of the ACTION_TYPE codes.
 */
package cn.aldevia.sdk.core.model;

public interface XLinkTriggerAction extends XLinkTransmittable<XLinkTriggerAction> {

    int ACTION_TYPE_DATAPOINT = 1;
    int ACTION_TYPE_CATEGORY = 2;
    int ACTION_TYPE_LINKAGE = 3;


    int getActionType();

}
