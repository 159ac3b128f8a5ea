/*
 * Same shape as the gateway event listener, but the list holds XLinkPassThrough items for one
 * gateway.
 */
package cn.aldevia.sdk.v5.listener;

import cn.aldevia.sdk.core.model.XLinkPassThrough;
import cn.aldevia.sdk.v5.model.XDevice;

import java.util.List;

/**
 * gateway passthrough data listener
 */
public interface XLinkPassthroughListener {

    void onPassthroughListener(XDevice gateway, List<XLinkPassThrough> passThroughs, int from);
}
