/*
 * Lists the states of a cloud session, from unknown through verifying after SESSION_OPEN is sent,
 * to open, closed or their failure outcomes.
 */
package cn.aldevia.sdk.core.model;

public enum XLinkCoreCloudSessionState {

    /**
     *  未知状态
     */
    SESSION_STATE_UNKNOWN,

    /**
     * 发送SESSION_OPEN, 等待响应状态
     */
    SESSION_STATE_VERIFYING,

    /**
     * Session打开状态
     */
    SESSION_STATE_OPEN,

    /**
     * Session打开失败状态
     */
    SESSION_STATE_OPEN_FAIL,

    /**
     * Session关闭状态
     */
    SESSION_STATE_CLOSED,

    /**
     * Session关闭失败状态
     */
    SESSION_STATE_CLOSE_FAIL;
}
