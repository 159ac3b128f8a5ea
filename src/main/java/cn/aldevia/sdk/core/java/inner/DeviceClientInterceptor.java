/*
 * Hooks for local client connections. One maps a client's "/ip:port" tag to a "[mac:pid]" device
 * tag and may return null. The other uses both tags to decide whether that client's connection
 * should be dropped.
 */
package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.core.XLinkInterceptor;

import org.jetbrains.annotations.Nullable;

public interface DeviceClientInterceptor extends XLinkInterceptor {

    /**
     * 修正设备标识
     *
     * @param interDeviceTag Client的 ip＋prot，也就是Client的唯一标识符，不能为空 例如："/192.168.1.10:6033"
     * @return 修正后的 MAC＋PID
     */
    @Nullable
    String interceptDeviceTag(String interDeviceTag);

    /**
     * 是否需要断开连接
     *
     * @param interDeviceTag Client的 ip＋prot，也就是Client的唯一标识符，不能为空 例如："/192.168.1.10:6033"
     * @param deviceTag      设备标识，不能为空，格式为 [mac:pid]
     * @return true 断开，false 不断开
     */
    boolean isClientShouldDisconnect(String interDeviceTag, String deviceTag);

}
