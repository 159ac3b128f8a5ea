/*
 * Callback pair for client notifications keyed by client tag: obtained always carries a device,
 * while lost may arrive without one.
 */
package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.core.model.XLinkCoreDevice;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ClientNotifyListener {
    void onClientNotifyObtained(@NotNull String clientTag, @NotNull XLinkCoreDevice device);

    /**
     * @param device device could be null
     */
    void onClientNotifyLost(@NotNull String clientTag, @Nullable XLinkCoreDevice device);
}
