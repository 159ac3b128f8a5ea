package cn.aldevia.sdk.common.handler;

/**
 * Handles the messages an XHandlerable delivers on its looper.
 */
public interface XMsgHandleAction {

    boolean handleMessage(XHandlerable handler, XMessageable message);
}
