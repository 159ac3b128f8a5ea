/*
 * Opens a local session between a gateway and one of its sub-devices over MQTT, and returns the
 * gateway's session once the sub-device's session is stored. provideRequest has the device manager
 * generate a session for the sub-device and, on protocol version 6 or higher, reserves a range of
 * topic ids. It then publishes an encrypted handshake, naming the sub-device by MAC and product
 * id, to the gateway's subdevice topic. onResponse matches the reply by message id and writes the
 * returned session id and key into the sub-device entry. It then subscribes the gateway session
 * topics and, on newer protocol versions, the pre-generated sub-device topics. The reserved
 * initial topic id is held in a field between those two calls, so provideRequest must run before
 * the reply is handled.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.inner.SessionReadable;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.java.model.gateway.DeviceIdentifierFrame;
import cn.aldevia.sdk.core.java.model.gateway.HandshakeDeviceRequest;
import cn.aldevia.sdk.core.java.model.gateway.HandshakeDeviceResponse;
import cn.aldevia.sdk.core.java.model.gateway.TopicRangeFrame;
import cn.aldevia.sdk.core.java.model.parse.gateway.HandshakeDeviceRequestPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.HandshakeDeviceResponsePacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.MqttClientInterface;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreOpenLocalSessionResult;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.core.protocol.ProtocolManager;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 网关建立子设备连接
 */
public class XLinkGatewayLocalOpenSessionTask extends XLinkLocalEncryptMQTTTask<XLinkCoreOpenLocalSessionResult> {
    private static final String TAG = "XLinkGatewayLocalOpenSessionTask";

    /**
     * Fixed per instance; sent as a short and compared unsigned with the reply id.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();
    /**
     * Set in provideRequest only when the gateway's protocol version is 6 or higher, and read
     * again in onResponse; otherwise it stays 0.
     */
    private int mInitTopicId;

    private XLinkCoreDevice mTargetDevice;

    private XLinkGatewayLocalOpenSessionTask(Builder builder) {
        super(builder);
        this.mTargetDevice = builder.mTargetDevice;
    }

    @Override
    public void onStart(Task<XLinkCoreOpenLocalSessionResult> task) {
        // A missing target device is recorded as an error, and the base start still runs
        // afterwards.
        if (mTargetDevice == null) {
            setError(new XLinkCoreException("sub device is null", 400405));
        }
        super.onStart(task);
    }

    @Override
    protected short responseTopicType() {
        return 23;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // Runs before the handshake is built, so the manager already holds an entry for the
        // sub-device when updateSession stores the reply's session.
        XLinkCoreDeviceManager.getInstance().generateSession(mTargetDevice.getDeviceTag());

        TopicRangeFrame topicRangeFrame = null;
        if (getCoreDevice().getProtocolVersion() >= 6) {
            // The range size is the per-session topic count that ProtocolManager reports for the
            // gateway, and the device manager chooses the first id for this sub-device from that
            // count.
            int topicCountForSessionSubscribed = ProtocolManager.getInstance().getTopicCountForSessionSubscribed(getCoreDevice().getDeviceTag());
            mInitTopicId = XLinkCoreDeviceManager.getInstance().getInitTopicId(mTargetDevice, topicCountForSessionSubscribed);
            topicRangeFrame = new TopicRangeFrame.Builder()
                    .setInitTopicId(mInitTopicId)
                    .setTopicsSize(topicCountForSessionSubscribed)
                    .build();
        } else {
            // Older gateways still receive a topic range frame, just with both start and size set
            // to 0.
            topicRangeFrame = new TopicRangeFrame.Builder()
                    .setInitTopicId(0)
                    .setTopicsSize(0)
                    .build();
        }

        // The product id is sent as the bytes of its string in the platform default charset.
        DeviceIdentifierFrame deviceIdentifierFrame = DeviceIdentifierFrame.newBuilder()
                .setMac(mTargetDevice.getMac())
                .setPid(mTargetDevice.getProductId().getBytes())
                .build();

        HandshakeDeviceRequest handshakeDeviceRequest = HandshakeDeviceRequest.newBuilder()
                .setPacketType((short) 22)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setDeviceIdFrame(deviceIdentifierFrame)
                .setTopicRangeFrame(topicRangeFrame)
                .build();
        byte[] payload = null;
        try {
            payload = HandshakeDeviceRequestPacketParser.toBytes(handshakeDeviceRequest);
        } catch (Exception e) {
            e.printStackTrace();
            // Serialization failure yields a null request instead of an exception.
            return null;
        }

        String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        // Handshakes go to the subdevice topic, unlike the trigger and time requests, which use
        // the module topic.
        request.topic = ProtocolConstant.buildSessionTopic("$xlink/gateway/{session_id}/subdevice", sessionId);
        request.payload = payload;
        return request;
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildSessionTopic("$xlink/gateway/session/{session_id}/result", DeviceHelper.getSessionId(getCoreDevice().getDeviceTag()));
    }

    @Override
    protected void onResponse(byte[] payload) {
        HandshakeDeviceResponse handshakeDeviceResponse = null;
        try {
            handshakeDeviceResponse = HandshakeDeviceResponsePacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            // An unparsable payload sets neither a result nor an error.
            return;
        }

        if ((handshakeDeviceResponse.msgId & 0xffff) != mCurMsgId) {
            // Replies to other requests that share the result topic are skipped.
            return;
        }

        if (handshakeDeviceResponse.isSuccess()) {
            // The raw session id bytes are stored as lowercase hex: if bytesToHex gives "0AFF",
            // "0aff" is stored. The key is passed as given.
            boolean result = XLinkCoreDeviceManager.getInstance().updateSession(mTargetDevice.getDeviceTag(), ByteUtil.bytesToHex(handshakeDeviceResponse.sessionId).toLowerCase(), handshakeDeviceResponse.sessionKey);
            if (result) {
                // The returned result wraps the gateway's session, read by the gateway's tag, not
                // the sub-device's.
                SessionReadable session = XLinkCoreDeviceManager.getInstance().getReadableSession(getCoreDevice().getDeviceTag());
                XLinkCoreOpenLocalSessionResult openLocalSessionResult = new XLinkCoreOpenLocalSessionResult(session);

                // 打开session通道的时候再订阅网关session通道的topic
                subscribeNecessaryTopics(getCoreDevice().getDeviceTag(), session);

                // 订阅之前生成的sub topic
                if (getCoreDevice().getProtocolVersion() >= 6) {
                    // Reuses the initial id reserved in provideRequest, so the subscribed
                    // sub-device topics start where the handshake's topic range started.
                    XLinkCoreDeviceManager.getInstance().localSubscribeSessionDevicePreTopics(mTargetDevice.getDeviceTag(), mInitTopicId);
                }

                // The sub-device session is read only to log it.
                final SessionReadable subDeviceSession = XLinkCoreDeviceManager.getInstance().getReadableSession(mTargetDevice.getDeviceTag());
                XLog.d(TAG, mTargetDevice.getDeviceTag() + " update sub device session:" + subDeviceSession);
                setResult(openLocalSessionResult);
            } else {
                // A failed update is reported as a core exception, which onRetry treats as final.
                setError(new XLinkCoreException("sub device session is not exist for update", 400312));
            }
        } else {
            // The gateway's ret code becomes the error detail.
            setSimpleError(6, (short) handshakeDeviceResponse.ret, "PairDeviceResponsePacket is invalid");
        }
    }

    /**
     * Subscribes at QoS at-least-once to the gateway's datapoint sync, event, module and result
     * topics, keyed by session id, and to its disconnect topic, keyed by client id. The callbacks
     * only log, so a failed subscription does not change the task's result.
     */
    private void subscribeNecessaryTopics(@NotNull String gatewayDevTag, @NotNull  SessionReadable session) {
        getMQTTClientTask().subscribeTopic(new String[]{
                ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/datapoint/sync", session.getSessionId()),
                ProtocolConstant.buildSessionTopic("$xlink/gateway/{session_id}/event", session.getSessionId()),
                ProtocolConstant.buildClientTopic("$xlink/device/{client_id}/disconnect", XLinkCoreDeviceManager.getInstance().getDeviceClientId(gatewayDevTag)),
                ProtocolConstant.buildSessionTopic("$xlink/gateway/{session_id}/module", session.getSessionId())
                ,ProtocolConstant.buildSessionTopic("$xlink/gateway/session/{session_id}/result", session.getSessionId())
        }, MQTTQoS.AT_LEAST_ONCE, new MqttClientInterface.SubscribeCallback() {
            @Override
            public void onSuccess() {
                XLog.d(TAG, "subscribeTopic onSuccess: $xlink/device/{session_id}/datapoint/sync");
            }

            @Override
            public void onFailure(Throwable throwable) {
                XLog.e(TAG, "subscribeTopic fail", throwable);
            }
        });
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    @Nullable
    @Override
    protected byte[] getEncryptorKey() {
        return DeviceHelper.getSessionKey(getCoreDevice().getDeviceTag());
    }

    @Override
    public boolean onRetry(Task.Result<XLinkCoreOpenLocalSessionResult> result) {
        // Core exceptions, including the two this task raises itself, stop retries; other errors
        // follow the base rule.
        if (result.error != null && result.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(result);
    }

    @Override
    public String getTaskName() {
        // The class tag doubles as the task name.
        return TAG;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalOpenSessionTask, Builder, XLinkCoreOpenLocalSessionResult> {
        private XLinkCoreDevice mTargetDevice;

        private Builder() {
        }

        public Builder setTargetDevice(XLinkCoreDevice targetDevice) {
            mTargetDevice = targetDevice;
            return this;
        }

        @Override
        public XLinkGatewayLocalOpenSessionTask build() {
            return new XLinkGatewayLocalOpenSessionTask(this);
        }
    }
}
