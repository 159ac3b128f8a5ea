/*
 * Runs a local pairing exchange with a device over MQTT, keyed by the handshake session that
 * belongs to the device's MAC address. provideRequest builds the outgoing pairing packet, and
 * responseTopic names the topic the reply comes back on. Both return null when no handshake
 * session id exists for the MAC. Building the request also asks the device manager to generate a
 * local pairing session. On a successful reply the pairing id and signature are stored, the cached
 * session is dropped and a pairing result is set; otherwise an error code is set, and a few codes
 * stop retries.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.inner.PairingReadable;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.java.model.local.PairingRequestPacket;
import cn.aldevia.sdk.core.java.model.local.PairingResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.local.PairingRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.local.PairingResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCorePairingResult;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import org.jetbrains.annotations.Nullable;

public class XLinkLocalPairingTask extends XLinkLocalEncryptMQTTTask<XLinkCorePairingResult> {
    private static final String TAG = "XLinkLocalPairingTask";

    /**
     * Taken once from the default task config at construction; only its low 16 bits reach the
     * packet through the short cast.
     */
    private int messageId;

    private XLinkLocalPairingTask(Builder builder) {
        super(builder);
        messageId = TaskConfig.defaultConfig().getMessageId();
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // Without a handshake session id for this MAC no topic can be built, so no request is
        // returned.
        String session = DeviceHelper.getHandshakeSessionId(getCoreDevice().getMacAddress());
        if (StringUtil.isEmpty(session)){
            return null;
        }

        // Building the packet generates a fresh local pairing session as a side effect.
        PairingRequestPacket packet = buildPairingPacket();
        if (packet == null) {
            return null;
        }
        byte[] bytes = PairingRequestPacketPacketParser.toBytes(packet);

        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        // The session id fills the {pairing_session_id} placeholder of the topic template.
        request.topic = ProtocolConstant.buildPairingSessionTopic("$xlink/device/{pairing_session_id}/pairing", session);
        request.payload = bytes;
        return request;
    }

    /**
     * Publishes nothing itself: it asks the device manager to generate a local pairing session for
     * the device tag and MAC, then logs its handshake session.
     */
    private PairingReadable doPublish() {
        PairingReadable pairingReadable = XLinkCoreDeviceManager.getInstance().
                generatePairingSessionForLocal(getCoreDevice().getDeviceTag(), getCoreDevice().getMacAddress());
        XLog.d(TAG, "prepareForPairing device [" + getCoreDevice().getMacAddress() + "]:" + pairingReadable.getHandshakeSession());
        return pairingReadable;
    }

    /**
     * Returns null when no pairing session was produced, otherwise a packet of type 5 carrying
     * this task's message id.
     */
    private PairingRequestPacket buildPairingPacket() {
        PairingReadable pairingReadable = doPublish();
        if (pairingReadable == null) {
            return null;
        }
        // 构建payload
        return PairingRequestPacket.newBuilder()
                .setMsgId((short)messageId)
                .setPacketType((short) 5)
                .build();
    }

    @Override
    protected String responseTopic() {
        // Looked up again from the same MAC as in provideRequest, so the request and result topics
        // name the same session.
        String session = DeviceHelper.getHandshakeSessionId(getCoreDevice().getMacAddress());
        if (StringUtil.isEmpty(session)){
            return null;
        }
        // pairing topic
        return ProtocolConstant.buildPairingSessionTopic("$xlink/device/{pairing_session_id}/pairing/result", session);
    }

    @Override
    protected void onResponse(byte[] payload) {
        // The reply's message id is not compared with messageId here; any parsed reply on the
        // result topic settles the task.
        PairingResponsePacket response = PairingResponsePacketPacketParser.parse(payload);
        if (response.isSuccess()) {
            // Stores the returned pairing id and signature against the MAC; the task completes
            // with a result only when that store reports success.
            boolean suc = XLinkCoreDeviceManager.getInstance().updatePairingSession(getCoreDevice().getMacAddress(), response.pairingId, response.pairingSignature);
            if (suc) {
                // 删除session缓存
                XLinkCoreDeviceManager.getInstance().deleteSession(getCoreDevice().getDeviceTag());

                // Read back only for the debug log below.
                PairingReadable pairingReadable = XLinkCoreDeviceManager.getInstance().getReadablePairingSession(getCoreDevice().getMacAddress());
                XLog.d(TAG, "pairing success device [" + getCoreDevice().getMacAddress() + "]:" + pairingReadable);
                // 配对成功
                XLinkCorePairingResult result = buildPairingResult(response);
                setResult(result);
            } else {
                // Pairing was accepted by the device but could not be recorded locally, so the
                // task fails with 400311.
                setError(new XLinkCoreException("pairing fail cause updating pairing session fail", 400311));
            }
        } else {
            XLog.d(TAG, "pairing fail device [" + getCoreDevice().getMacAddress() + "]");
            // 配对失败
            int errCode = XLinkErrorCodeHelper.generateErrorCode(1, (short) 6, (short) response.ret);
            setError(new XLinkCoreException("pairing fail", errCode));
        }
    }

    @Nullable
    @Override
    protected byte[] getEncryptorKey() {
        // Uses the handshake session key for the MAC, which pairs with the handshake session id
        // used in both topics; may be null.
        return DeviceHelper.getHandshakeSessionKey(getCoreDevice().getMacAddress());
    }

    /**
     * Refuses a retry when the error code is 100601, 400306 or 400307; any other error, or a
     * result with no error, falls through to the base retry rule.
     */
    @Override
    public boolean onRetry(Task.Result<XLinkCorePairingResult> result) {
        if (result.error != null) {
            int errCode = XLinkErrorCodeHelper.getErrorCodeFromException(result.error);
            if (errCode == 100601) {
                return false;
            }
            switch (errCode) {
                case 400306:
                case 400307:
                    return false;
                default:
                    break;
            }
        }
        return super.onRetry(result);
    }

    private XLinkCorePairingResult buildPairingResult(PairingResponsePacket response) {
        // ret is passed both to the constructor and to setResult.
        XLinkCorePairingResult result = new XLinkCorePairingResult(response.ret);
        result.setPairingId(response.pairingId);
        result.setResult(response.ret);
        result.setPairingSignature(response.pairingSignature);
        return result;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getTaskName() {
        return TAG;
    }

    /**
     * Can only be created through newBuilder; every setting it carries comes from the base
     * builder.
     */
    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkLocalPairingTask, Builder, XLinkCorePairingResult> {

        private Builder() {
        }

        @Override
        public XLinkLocalPairingTask build() {
            return new XLinkLocalPairingTask(this);
        }
    }
}
