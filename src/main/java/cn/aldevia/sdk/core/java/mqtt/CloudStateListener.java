/*
 * Single callback reporting a new CloudConnectionState, with the Throwable behind it when there is
 * one, otherwise null.
 */
package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.v5.manager.CloudConnectionState;

import org.jetbrains.annotations.Nullable;

public interface CloudStateListener {

    void onCMStateChanged(CloudConnectionState state, @Nullable Throwable throwable);
}
