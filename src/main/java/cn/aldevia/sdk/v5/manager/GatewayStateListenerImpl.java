/*
 * Watches device state changes and acts only on tags that XLinkGatewayDeviceHelper reports as type
 * 1. When such a gateway's connection state is CONNECTED and its last recorded state is not, it
 * records CONNECTED and starts a sub-device refresh. Every other event records DISCONNECTED and
 * stops and removes any running refresh. mGatewayRefreshSubDevsMap holds at most one action per
 * gateway, and the inner listener removes the action after a successful refresh.
 * stopAllRefreshAction cancels and forgets every action.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.v5.listener.XLinkDeviceStateListener;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.util.XLinkGatewayDeviceHelper;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 主要用于通知网关刷新子设备
 */
public class GatewayStateListenerImpl implements XLinkDeviceStateListener {
    private final Map<String, GatewayRefreshSubDeviceAction> mGatewayRefreshSubDevsMap = new HashMap<>();
    private final RefreshSubDeviceResultListener mRefreshListener = new RefreshSubDevicesListenerImpl();
    /**
     * Last connection state kept per gateway tag.
     */
    private final Map<String, XDevice.State> mLastConnectionStates = new HashMap<>();

    @Override
    public void onDeviceChanged(XDevice device, XDevice.Event event) {
        //donothing
    }

    @Override
    public void onDeviceStateChanged(XDevice device, XDevice.State state) {
        String gatewayTag = device.getDeviceTag();
        if (XLinkGatewayDeviceHelper.getDeviceTypeByDevTag(gatewayTag)!= 1) return;

        // The check reads device.getConnectionState() rather than the state argument passed in.
        if (device.getConnectionState() == XDevice.State.CONNECTED && mLastConnectionStates.get(gatewayTag) != XDevice.State.CONNECTED) {
            //refresh subDevice action
            mLastConnectionStates.put(gatewayTag, XDevice.State.CONNECTED);
            // An action still mapped from a refresh that has not yet succeeded blocks a second one
            // for the same gateway.
            if (mGatewayRefreshSubDevsMap.containsKey(gatewayTag)) return;
            GatewayRefreshSubDeviceAction refreshSubDeviceAction = new GatewayRefreshSubDeviceAction(gatewayTag, mRefreshListener);
            refreshSubDeviceAction.startRefreshSubDevices();
            synchronized (mGatewayRefreshSubDevsMap) {
                mGatewayRefreshSubDevsMap.put(gatewayTag, refreshSubDeviceAction);
            }

        } else {
            //stop the refresh action
            mLastConnectionStates.put(gatewayTag, XDevice.State.DISCONNECTED);
            GatewayRefreshSubDeviceAction refreshSubDeviceAction;
            synchronized (mGatewayRefreshSubDevsMap) {
                // The action is taken out of the map under the lock and cancelled outside it.
                refreshSubDeviceAction = mGatewayRefreshSubDevsMap.remove(gatewayTag);
            }

            if (refreshSubDeviceAction != null) {
                refreshSubDeviceAction.stopRefreshSubDevices();
            }
        }
    }

    public void stopAllRefreshAction() {
        synchronized (mGatewayRefreshSubDevsMap) {
            for (GatewayRefreshSubDeviceAction refreshAction : mGatewayRefreshSubDevsMap.values()) {
                refreshAction.stopRefreshSubDevices();
            }
            mGatewayRefreshSubDevsMap.clear();
        }
    }

    private class RefreshSubDevicesListenerImpl implements RefreshSubDeviceResultListener {
        @Override
        public void onRefreshResult(boolean success, @NotNull String gatewayTag) {
            if (success) {
                synchronized (mGatewayRefreshSubDevsMap) {
                    mGatewayRefreshSubDevsMap.remove(gatewayTag);
                }
            }
        }
    }
}
