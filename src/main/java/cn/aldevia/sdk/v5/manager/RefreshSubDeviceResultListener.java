/*
 * Reports the outcome of one gateway sub-device refresh as a success flag and the gateway's tag.
 */
package cn.aldevia.sdk.v5.manager;

import org.jetbrains.annotations.NotNull;

interface RefreshSubDeviceResultListener {
    void onRefreshResult(boolean success,@NotNull String gatewayTag);
}
