/*
 * Hooks through which the device manager's connection steps are routed. Two methods turn an inner
 * device, which may be null, into a non-null local or cloud state. The rest take a device tag or
 * inner device at points such as connect, disconnect, removal, release, and each local step from
 * opening or closing a session to getting a ticket and pairing. The callbacks in this package call
 * localPairing once a ticket arrives and localOpenSession once pairing succeeds.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.core.XLinkInterceptor;
import cn.aldevia.sdk.v5.model.XDevice;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DeviceManageInterceptor extends XLinkInterceptor {
    @NotNull
    XDevice.State interceptDeviceLocalState(@Nullable XLinkInnerDevice device);
    @NotNull
    XDevice.State interceptDeviceCloudState(@Nullable XLinkInnerDevice device);
    void connectedDevice(@NotNull String devTag);
    void disconnectedDevice(@NotNull String devTag);
    boolean interceptLocalConnection(@NotNull String devTag);
    void release();
    void removeDevice(@NotNull String devTag);
    boolean handleDeviceLocalStateChanged(@NotNull XLinkInnerDevice innerDevice);
    void localOpenSession(@NotNull XLinkInnerDevice innerDevice);
    void localCloseSession(@NotNull XLinkInnerDevice innerDevice);
    void localGetCloudTicket(@NotNull XLinkInnerDevice innerDevice);
    void localPairing(@NotNull XLinkInnerDevice innerDevice);
}
