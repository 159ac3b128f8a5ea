/*
 * Callback that receives a discovered device's raw mac and pid bytes along with their string
 * forms.
 */
package cn.aldevia.sdk.core.java.xlinkpro;

import org.jetbrains.annotations.NotNull;

public interface DiscoverListener {
    void onDeviceResponseInfo(byte[] originMacBytes, byte[] originPid, @NotNull String mac,
                              @NotNull String pid);
}
