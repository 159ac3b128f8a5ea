/*
 * Three plain constants, passed to choose the kind of member change.
 */
package cn.aldevia.sdk.v5.module.gateway;

/**
 * gateway category member operation
 */
public enum HandleDeviceCategoryAction {
    SYNC_LIST, ADD, REMOVE
}
