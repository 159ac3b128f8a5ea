/*
 * Lists the stages a cloud connection can be in, from initial setup through connecting and
 * connected to failure, loss or disconnection.
 */
package cn.aldevia.sdk.core.model;

public enum XLinkCoreCloudConnectionState {

    /**
     *  初始化状态
     */
    CLOUD_STATE_INIT,

    /**
     * 连接开始状态
     */
    CLOUD_STATE_CONNECTING,

    /**
     * 连接良好状态，此时已经收到欢迎消息
     */
    CLOUD_STATE_CONNECT,

    /**
     * 连接失败状态
     */
    CLOUD_STATE_CONNECT_FAILURE,

    /**
     * 连接丢失状态
     */
    CLOUD_STATE_CONNECT_LOST,

    /**
     * 连接断开状态
     */
    CLOUD_STATE_DISCONNECT
}
