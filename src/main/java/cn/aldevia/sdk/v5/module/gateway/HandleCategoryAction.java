/*
 * Four plain constants naming what a category request does.
 */
package cn.aldevia.sdk.v5.module.gateway;

/**
 * gateway category operation
 */
public enum HandleCategoryAction {
    GET, ADD, REMOVE, UPDATE
}
