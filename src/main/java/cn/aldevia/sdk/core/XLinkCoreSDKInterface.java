/*
 * Operations the core exposes: lifecycle through init and deinit, MQTT topic subscribe,
 * unsubscribe and publish, cloud and local data point reads and writes, session open and close,
 * ticket retrieval, pairing, unpairing, advertising and device info lookup. Most calls return an
 * int. Cloud device subscription, local session opening, pairing and device info lookup return a
 * Task, and MQTT client creation returns a client object. Each call is identified by a requestId
 * or an optCode supplied by the caller.
 */
package cn.aldevia.sdk.core;

import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreMQTTMessage;
import cn.aldevia.sdk.core.model.XLinkCoreOption;
import cn.aldevia.sdk.core.model.XLinkCorePairingOpt;
import cn.aldevia.sdk.core.model.XLinkCoreStartOpt;
import cn.aldevia.sdk.core.model.XLinkCoreXLinkMQTTClient;
import cn.aldevia.sdk.task.Task;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface XLinkCoreSDKInterface {

    int init(XLinkCoreOption option, int requestId);

    int deinit(int requestId);

    /**
     * The MQTT topic calls take a requestId and a sourceType rather than a device.
     */
    int mqttTopicSubscribe(int requestId, int sourceType, String topic, int qos);

    int mqttTopicUnsubscribe(int requestId, int sourceType, String topic);

    int mqttTopicPublish(int requestId, int sourceType, XLinkCoreMQTTMessage message);

    int cloudGetTicket(int requestId, int subSrcCode, XLinkCoreDevice device);

    int cloudSetDataPoint(int optCode, int subSrcCode, XLinkCoreDevice device, List<XLinkCoreDataPoint> dps);

    int cloudGetDataPoint(int optCode, int subSrcCode, XLinkCoreDevice device);

    int cloudOpenSession(int optCode, int subSrcCode, XLinkCoreDevice device);

    int cloudCloseSession(int optCode, int subSrcCode, XLinkCoreDevice device);

    int localGetTicket(int optCode, int subSrcCode, XLinkCoreDevice device);

    int localSetDataPoint(int optCode, int subSrcCode, XLinkCoreDevice device, List<XLinkCoreDataPoint> dps);

    int localGetDataPoint(int optCode, int subSrcCode, XLinkCoreDevice device);

    int localCloseSession(int optCode, int subSrcCode, XLinkCoreDevice device);

    /**
     * subData may be null; unlike the other cloud calls, this one returns a Task.
     */
    Task cloudSubscribeDevice(int optCode, int subSrcCode, final @Nullable byte[] subData, XLinkCoreDevice devices);

    XLinkCoreXLinkMQTTClient createXlinkMQTTClient(XLinkCoreStartOpt opt, int requestId);

    /**
     * Takes the handle of the client to destroy along with a requestId.
     */
    int destoryXlinkMQTTClient(int requestId, int clientHandle);

    Task localOpenSession(int optCode, int subSrcCode, XLinkCoreDevice device);

    Task localPair(int optCode, int subSrcCode, XLinkCoreDevice xLinkCoreDevice, XLinkCorePairingOpt pairingOpt);

    int localUnpair(int optCode, int subSrcCode, XLinkCoreDevice xLinkCoreDevice);

    Task localGetDeviceInfo(int optCode, int subSrcCode, String deviceId);

    int localAdvertise(int optCode, int subSrcCode);
}
