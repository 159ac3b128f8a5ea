/*
 * The int passed is compared with 1 by XLinkEnvironmentNotifyHelper.isWifiAvailable to detect
 * Wi-Fi.
 */
package cn.aldevia.sdk.v5.listener;

/**
 * network change listener
 */
public interface XLinkEnvironmentChangedListener {

    void onNetworkChanged(int networkType);
}
