/*
 * Callback that decides, for each discovered mac and pid, whether to connect.
 */
package cn.aldevia.sdk.core.java.xlinkpro;

import org.jetbrains.annotations.NotNull;

public interface DeviceConnectCondition {
    boolean isNeedConnectDevice(@NotNull String mac, @NotNull String pid);
}
