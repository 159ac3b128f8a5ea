/*
 * Lists the gateway operations a caller drives: account login, local scan, child scan and
 * subscription, data point pull, device subscription and list sync for an account; every parameter
 * is marked non-null.
 */
package com.lannedex.mesh.ble.bean.gateway;

import android.support.annotation.NonNull;

import cn.aldevia.sdk.v5.model.XDevice;

public interface IGateway {
    void login(@NonNull UserGateway userGateway);
    void scanLocalDevice();
    void scanChildDevice(@NonNull XDevice xDevice);
    void subscribeChildrenDevice(@NonNull XDevice xDevice, @NonNull XDevice xChildDevice);
    void pullDataPoint(@NonNull XDevice xDevice);
    void subscribeDevice(@NonNull XDevice xDevice);
    void syncDeviceList(@NonNull String account);
}
