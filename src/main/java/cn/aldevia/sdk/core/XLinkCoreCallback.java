/*
 * Callback contract through which the core reports the outcome of its operations: device
 * subscription, device info lookups and changes, local and cloud session state, pairing, data
 * point reads and writes over local and cloud paths, and ticket retrieval. Every method carries a
 * requestId so that a result can be matched to the request that started it. Errors arrive as
 * integer codes, and some methods also pass a Throwable.
 */
package cn.aldevia.sdk.core;

import cn.aldevia.sdk.core.model.XLinkCoreCloudSessionState;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreLocalSessionState;
import cn.aldevia.sdk.core.model.XLinkCoreOpenLocalSessionResult;
import cn.aldevia.sdk.core.model.XLinkCorePairingEvent;
import cn.aldevia.sdk.core.model.XLinkCorePairingResult;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface XLinkCoreCallback {

    /**
     * 订阅设备回调
     *
     * @param code 错误码 0:Success
     */
    void onSubscribeDevice(int requestId, final int code, int OptCode, int sourceCode, Throwable throwable);

    /**
     * 更新设备信息
     *
     * @param requestId         请求ID
     * @param sourceCode        错误码(请求错误码)
     * @param deviceId          设备id
     * @param device            设备信息
     */
    void onGetDeviceInfo(int requestId, final int sourceCode, String deviceId, XLinkCoreDevice device, Throwable throwable);


    /**
     * 设备状态变更
     *
     * @param deviceId      （变更）设备id
     * @param device        （变更）设备信息, 可能为NULL
     */
    void onDeviceInfoChanged(int requestId, final String deviceId, @Nullable XLinkCoreDevice device,
                             boolean online);

    /**
     * 设备会话
     *
     * @param code 错误码 0:Success
     */
    void onLocalSessionStateChanged(int requestId, int code, XLinkCoreLocalSessionState localSessionState, XLinkCoreOpenLocalSessionResult result, Throwable throwable);

    /**
     * 配对回调
     *
     * @param code 错误码 0:Success
     */
    void onPairing(int requestId, int code, XLinkCorePairingEvent pairingEvent, XLinkCoreDevice xLinkCoreDevice, XLinkCorePairingResult pairingResult);

    /**
     * Cloud-side data point read result; unlike the local variant it reports OptCode and
     * sourceCode instead of a single code.
     */
    void onGetDataPointCloud(int requestId, XLinkCoreDevice device, int OptCode, int sourceCode, List<XLinkCoreDataPoint> dataPoints);

    /**
     * @param code 错误码 0:Success
     */
    void onSetDataPointLocal(int requestId, int code, int sourceCode, XLinkCoreDevice device);

    /**
     * @param code 错误码 0:Success
     */
    void onGetDataPointLocal(int requestId, int code, int sourceCode, XLinkCoreDevice device, List<XLinkCoreDataPoint> dataPoints);

    /**
     * Cloud-side write result, reported with OptCode and sourceCode but with no data point list.
     */
    void onSetDataPointCloud(int requestId, XLinkCoreDevice device, int OptCode, int sourceCode);

    /**
     * 云端会话
     */
    void onCloudSessionStateChanged(int requestId, int sourceCode, XLinkCoreCloudSessionState remoteSessionState, int version, XLinkCoreDevice device);


    /**
     * Cloud ticket result, delivering the ticket bytes together with a version value.
     */
    void onCloudGetTicket(int requestId, XLinkCoreDevice device, int code, int version, byte[] ticket);

    /**
     * Local ticket result; unlike the cloud variant it has no version but may carry a Throwable.
     */
    void onLocalGetTicket(int requestId, XLinkCoreDevice xLinkCoreDevice, int code, byte[] ticket, Throwable throwable);
}
