/*
 * Two constants; this enum has no value for removing a trigger.
 */
package cn.aldevia.sdk.v5.module.gateway;

/**
 * gateway trigger operation
 */
public enum HandleTriggerAction {
    ADD, UPDATE
}
