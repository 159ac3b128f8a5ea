/*
 * Each call carries one gateway's events as a list, plus an int from value.
 */
package cn.aldevia.sdk.v5.listener;

import cn.aldevia.sdk.core.model.XLinkGatewayEvent;
import cn.aldevia.sdk.v5.model.XDevice;

import java.util.List;

/**
 * gateway event listener
 */
public interface XLinkGatewayEventListener {

    void onGatewayEventNotify(XDevice gateway, List<XLinkGatewayEvent> events, int from);
}
