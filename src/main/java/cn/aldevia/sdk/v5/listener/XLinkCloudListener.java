/*
 * Two callbacks: one for each change of the cloud connection state and one for each event the
 * cloud sends.
 */
package cn.aldevia.sdk.v5.listener;

import cn.aldevia.sdk.v5.manager.CloudConnectionState;
import cn.aldevia.sdk.v5.model.EventNotify;

/**
 * cloud connection state and cloud event notifications
 */
public interface XLinkCloudListener {

    void onCloudStateChanged(CloudConnectionState state);

    void onEventNotify(EventNotify eventNotify);
}
