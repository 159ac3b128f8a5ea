/*
 * Base for event objects: each holds a kind from the EVENT enum in event and a payload of type T
 * in tag. Both fields are public and start null, and subclasses assign them directly in their
 * constructors.
 */
package com.lannedex.mesh.ble.bean.event;

/**
 * @description 动作
 */
public abstract class EventAbs<T> {

    public EVENT event;//事件

    public T tag;//其他属性

    /**
     * 事件
     */
    public enum EVENT {
        /**
         * 蓝牙
         */
        COMMAND_SEND,
        COMMAND_RECEIVE,


        /**
         * ADD, REFRESH and DELETE are the kinds the one-argument constructors of several
         * subclasses default to.
         */
        ADD,
        REFRESH,
        DELETE,

        /**
         * 连接状态
         */
        CONNECT_START,
        CONNECT,
        DISCONNECT,
        CLEAR,
        CONNECT_TIMEOUT,

        /**
         * 网关
         */
        PULL_DEVICE_INFO_FOR_SCENE_SUC,
        PULL_DEVICE_INFO_FOR_SCENE_ERROR,
        HEART_BEAT,
        GW_LOGIN_IN,
        GW_LOGIN_OUT,
        GW_DATA_POINT,
        GW_STATE,
        GW_SYNC_DEVICE_LIST,
        GW_SCAN_LOCAL_DEVICE,
        GW_SUBSCRIBE_DEVICE,
        GW_SCAN_CHILD_DEVICE,
        GW_SUBSCRIBE_CHILD_DEVICE,
    }
}
