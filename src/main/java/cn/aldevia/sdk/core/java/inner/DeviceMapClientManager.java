package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.common.data.AbsManager;

import org.jetbrains.annotations.NotNull;

/**
 * Maps a device tag to the local broker client address ("/ip:port") the device talks through.
 * Several tags may share one address (a gateway and its sub-devices).
 */
final class DeviceMapClientManager extends AbsManager<String, String> {

    @NotNull
    public static DeviceMapClientManager getInstance() {
        return Holder.instance;
    }

    private DeviceMapClientManager() {
        super();
    }

    private static final class Holder {
        private static final DeviceMapClientManager instance = new DeviceMapClientManager();
    }
}
