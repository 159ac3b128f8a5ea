/*
 * A single instance keeps a set of listeners and calls each one on the caller's thread when
 * notifyNetworkChanged runs; isWifiAvailable only compares the given type with the Wi-Fi constant.
 */
package cn.aldevia.sdk.v5.base;

import cn.aldevia.sdk.v5.listener.XLinkEnvironmentChangedListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands the platform's network changes to the SDK's listeners. The network type is the
 * platform's connectivity type (Android's ConnectivityManager.TYPE_WIFI is 1).
 */
public class XLinkEnvironmentNotifyHelper {

    public static final int NETWORK_TYPE_WIFI = 1;

    private static final XLinkEnvironmentNotifyHelper INSTANCE = new XLinkEnvironmentNotifyHelper();

    /**
     * Copy-on-write, so a listener may add or remove itself during a notification, because the
     * loop walks a snapshot; adding the same listener twice keeps one entry.
     */
    private final Set<XLinkEnvironmentChangedListener> mListeners = new CopyOnWriteArraySet<>();

    public static XLinkEnvironmentNotifyHelper getInstance() {
        return INSTANCE;
    }

    public void addEnvironmentChangedListener(XLinkEnvironmentChangedListener listener) {
        // Null is dropped here so the notify loop never calls a null listener.
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void removeEnvironmentChangedListener(XLinkEnvironmentChangedListener listener) {
        mListeners.remove(listener);
    }

    public void notifyNetworkChanged(int networkType) {
        for (XLinkEnvironmentChangedListener listener : mListeners) {
            listener.onNetworkChanged(networkType);
        }
    }

    public boolean isWifiAvailable(int networkType) {
        return networkType == NETWORK_TYPE_WIFI;
    }
}
