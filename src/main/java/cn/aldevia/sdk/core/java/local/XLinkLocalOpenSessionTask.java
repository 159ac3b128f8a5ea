/*
 * Opens an encrypted local session with a device that already holds pairing info, using one MQTT
 * request/response exchange. onStart looks up the client id that every topic here is built from.
 * provideRequest turns a freshly generated session into a handshake request whose auth data is
 * AES-CBC encrypted under the MD5 of the pairing session key. onResponse decrypts the reply with
 * the same key, matches it by message id, stores the new session and subscribes its topics.
 * initTopicId is written while the request is built and read again on a successful response.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.encrypt.DataCipher;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.inner.SessionReadable;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.java.model.local.SessionHandshakeAuthPacket;
import cn.aldevia.sdk.core.java.model.local.SessionHandshakeRequestPacket;
import cn.aldevia.sdk.core.java.model.local.SessionHandshakeResponsePacket;
import cn.aldevia.sdk.core.java.model.local.TopicRangeFrame;
import cn.aldevia.sdk.core.java.model.parse.local.SessionHandshakeAuthPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.local.SessionHandshakeRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.local.SessionHandshakeResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.MqttClientInterface;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreOpenLocalSessionResult;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.core.protocol.ProtocolManager;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import org.jetbrains.annotations.NotNull;

public class XLinkLocalOpenSessionTask extends XLinkLocalMQTTTask<XLinkCoreOpenLocalSessionResult> {
    private static final String LOG_TAG = "XLinkLocalOpenSessionTask";

    /**
     * Set in onStart and read by provideRequest, responseTopic and subscribeSessionTopics to fill
     * the {client_id} placeholder. If the device manager has no client id for the device tag,
     * onStart raises an error.
     */
    private String clientId;
    /**
     * Taken once per task instance, so the id sent in the request and the id onResponse filters on
     * are the same value.
     */
    private int messageId = TaskConfig.defaultConfig().getMessageId();
    /**
     * Assigned only for protocol version 6 or later. onResponse reads it under the same version
     * check, so the default 0 is never used there.
     */
    private int initTopicId;

    public static class Builder extends XLinkLocalMQTTTask.Builder<XLinkLocalOpenSessionTask, Builder, XLinkCoreOpenLocalSessionResult> {

        private Builder() {

        }

        @Override
        public XLinkLocalOpenSessionTask build() {
            return new XLinkLocalOpenSessionTask(this);
        }
    }

    private XLinkLocalOpenSessionTask(Builder builder) {
        super(builder);
    }

    /**
     * Returns null after setting an error when the pairing session for this MAC address is not
     * valid, so callers must stop on null rather than build a request. Otherwise it asks the
     * device manager for a fresh session keyed by device tag, logs the session and the pairing
     * session, and returns it.
     */
    private SessionReadable prepareSession() {
        String macAddress = getCoreDevice().getMacAddress();
        if (!DeviceHelper.isPairingSessionValid(macAddress)) {
            XLog.d(LOG_TAG, "device is not ready for connection");
            setError(new XLinkCoreException("device not ready for local connection", 400311));
            return null;
        }
        SessionReadable pairSession = XLinkCoreDeviceManager.getInstance().generateSession(getCoreDevice().getDeviceTag());
        XLog.d(LOG_TAG, "using pair session:");
        DeviceHelper.printPairingSession(LOG_TAG, getCoreDevice().getMacAddress());
        XLog.d(LOG_TAG, "generated local session:" + pairSession);
        return pairSession;
    }

    @Override
    public void onStart(Task<XLinkCoreOpenLocalSessionResult> task) {
        super.onStart(task);
        clientId = XLinkCoreDeviceManager.getInstance().getDeviceClientId(getCoreDevice().getDeviceTag());
        if (clientId == null) {
            setError(new XLinkCoreException(getCoreDevice().getDeviceTag() + " client id is null", 400201));
            return;
        }
    }

    /**
     * Returns null when the packet could not be built, and no request is formed in that case.
     */
    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        SessionHandshakeRequestPacket requestPacket = buildHandshakeRequest();
        if (requestPacket == null) {
            return null;
        }
        byte[] payload = SessionHandshakeRequestPacketPacketParser.toBytes(requestPacket);
        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.topic = ProtocolConstant.buildClientTopic("$xlink/device/{client_id}/session/handshake", clientId);
        request.payload = payload;
        return request;
    }

    private SessionHandshakeRequestPacket buildHandshakeRequest() {
        SessionReadable pairingSession = prepareSession();
        if (pairingSession == null) {
            return null;
        }
        try {
            // The cast keeps only the low 32 bits of the millisecond clock. The same value goes
            // into both the auth packet and the outer request packet.
            int timestamp = (int) System.currentTimeMillis();

            SessionHandshakeAuthPacket authPacket = SessionHandshakeAuthPacket.newBuilder()
                    .setTimestamp(timestamp)
                    .setDHParamP(pairingSession.getDHParamP())
                    .setDHParamG(pairingSession.getDHParamG())
                    .setAppSessionPubKey(pairingSession.getAppSessionPubKey())
                    .build();
            byte[] authBytes = SessionHandshakeAuthPacketPacketParser.toBytes(authPacket);
            // auth data is encrypted with the MD5 of the pairing session key
            byte[] encryptAuth = DataCipher.encryptAESCBC(authBytes, ByteUtil.digestMD5(DeviceHelper.getPairingSessionKey(getCoreDevice().getMacAddress())));
            TopicRangeFrame topicRangeFrame;
            // Devices at protocol version 6 or later get a topic range frame. It holds a start id
            // reserved by the device manager and the number of topics this session subscribes; for
            // example, 3 subscribed topics give a size of 3 with that start id. Older devices get
            // a frame of 0 and 0.
            if (getCoreDevice().getProtocolVersion() >= 6) {
                int sessionSubscriptionsSize = ProtocolManager.getInstance().getTopicCountForSessionSubscribed(getCoreDevice().getDeviceTag());
                initTopicId = XLinkCoreDeviceManager.getInstance().getInitTopicId(getCoreDevice(), sessionSubscriptionsSize);
                topicRangeFrame = new TopicRangeFrame.Builder()
                        .setInitTopicId(initTopicId)
                        .setTopicsSize(sessionSubscriptionsSize)
                        .build();
            } else {
                topicRangeFrame = new TopicRangeFrame.Builder()
                        .setInitTopicId(0)
                        .setTopicsSize(0)
                        .build();
            }
            // The message id is narrowed to a short here, and onResponse compares it only after
            // masking with 0xFFFF. The pairing id is looked up by MAC address.
            SessionHandshakeRequestPacket requestPacket = SessionHandshakeRequestPacket.newBuilder()
                    .setPacketType((short) 8)
                    .setMsgId((short) messageId)
                    .setTimestamp(timestamp)
                    .setPairingId(DeviceHelper.getPairingSessionId(getCoreDevice().getMacAddress()))
                    .setAuthData(encryptAuth)
                    .setTopicRangeFrame(topicRangeFrame)
                    .build();
            return requestPacket;
        } catch (Exception e) {
            e.printStackTrace();
            setError(new XLinkCoreException("encrypt authData error:", 400304, e));
            return null;
        }
    }

    @Override
    protected String responseTopic() {
        // Replies are expected on the result topic that belongs to the same client id as the
        // request topic.
        return ProtocolConstant.buildClientTopic("$xlink/device/{client_id}/session/handshake/result", clientId);
    }

    @Override
    protected void onResponse(byte[] payload) {
        byte[] decrypt = null;
        try {
            // Uses the same MD5-derived key as the request. A decryption failure ends the exchange
            // with 400305.
            decrypt = DataCipher.decryptAESCBC(payload, ByteUtil.digestMD5(DeviceHelper.getPairingSessionKey(getCoreDevice().getMacAddress())));
        } catch (Exception e) {
            e.printStackTrace();
            setError(new XLinkCoreException("decrypt authData error:", 400305, e));
            return;
        }
        // An empty plaintext is reported with the same code as a decryption failure, so it is not
        // retried either.
        if (CommonUtil.isEmpty(decrypt)) {
            setError(new XLinkCoreException("response data is empty", 400305));
            return;
        }
        SessionHandshakeResponsePacket responsePacket = SessionHandshakeResponsePacketPacketParser.parse(decrypt);
        // ignore responses that belong to another request
        if ((responsePacket.msgId & 0xFFFF) != messageId) {
            return;
        }
        if (responsePacket.isSuccess()) {
            // The session id arrives as bytes and is stored as lowercase hex, together with the
            // device's session public key. The readable session is then re-read, so the result and
            // the subscriptions use the stored state.
            boolean ret = XLinkCoreDeviceManager.getInstance().updateSession(getCoreDevice().getDeviceTag(),
                    ByteUtil.bytesToHex(responsePacket.sessionId).toLowerCase(), responsePacket.devSessionPubKey);
            if (ret) {
                SessionReadable session = XLinkCoreDeviceManager.getInstance().getReadableSession(getCoreDevice().getDeviceTag());
                XLog.i(LOG_TAG, "update local session :" + session);
                XLinkCoreOpenLocalSessionResult result = new XLinkCoreOpenLocalSessionResult(session);
                // Subscriptions are requested before the result is set, and the task does not wait
                // for them. A subscribe failure is only logged and does not change the outcome.
                subscribeSessionTopics(session);
                if (getCoreDevice().getProtocolVersion() >= 6) {
                    XLinkCoreDeviceManager.getInstance().localSubscribeSessionDevicePreTopics(getCoreDevice().getDeviceTag(), initTopicId);
                }
                setResult(result);
            } else {
                setError(new XLinkCoreException("session open fail cause updating session fail", 400312));
            }
        } else {
            // A refused handshake becomes a local error code built from the device's return value.
            // The pairing info for this MAC address is deleted before the error is raised.
            int localErrorCode = XLinkErrorCodeHelper.generateErrorCode(1, (short) 9, (short)responsePacket.ret);
            XLinkCoreDeviceManager.getInstance().deletePairingSession(getCoreDevice().getMacAddress());
            setError(new XLinkCoreException("session open fail and delete old pairing info", localErrorCode));
        }
    }

    /**
     * A null result, or a result without an error, goes to the base retry policy. Otherwise the
     * error's code decides: the listed codes stop retries, and every other code goes to the base
     * policy.
     */
    @Override
    public boolean onRetry(Task.Result<XLinkCoreOpenLocalSessionResult> result) {
        if (result == null || result.error == null) {
            return super.onRetry(result);
        }
        int code = XLinkErrorCodeHelper.getErrorCodeFromException(result.error);
        // these errors are not resolved by retrying
        switch (code) {
            case 400305:
            case 400304:
            case 100901:
            case 100902:
            case 100903:
            case 100904:
            case 400312:
                return false;
            default:
                return super.onRetry(result);
        }
    }

    /**
     * Subscribes two topics in one call at QoS at least once: the datapoint sync topic, keyed by
     * session id, and the disconnect topic, keyed by client id.
     */
    private void subscribeSessionTopics(@NotNull SessionReadable session) {
        String topicSessionSync = ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/datapoint/sync", session.getSessionId());
        String topicSessionDisconnect = ProtocolConstant.buildClientTopic("$xlink/device/{client_id}/disconnect", clientId);
        String[] topics = new String [] {
                topicSessionSync,
                topicSessionDisconnect
        };
        getMQTTClientTask().subscribeTopic(topics, MQTTQoS.AT_LEAST_ONCE, new MqttClientInterface.SubscribeCallback() {
            @Override
            public void onSuccess() {
                XLog.d(LOG_TAG, "subscribeTopic onSuccess: $xlink/device/{session_id}/datapoint/sync");
            }

            @Override
            public void onFailure(Throwable throwable) {
                XLog.e(LOG_TAG, "subscribeTopic fail", throwable);
            }
        });
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getTaskName() {
        return LOG_TAG;
    }
}
