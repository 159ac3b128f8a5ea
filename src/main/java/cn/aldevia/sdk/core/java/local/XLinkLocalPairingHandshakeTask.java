/*
 * Performs the local pairing handshake with a device over one MQTT request/response exchange.
 * onStart looks up the client id used in both topics. provideRequest asks the device manager for a
 * new pairing handshake session and sends its DH parameters and public key, optionally with a
 * ticket and an encrypted pin code. onResponse matches the reply by message id, stores the
 * device's handshake key and pairing session id, and completes with that id as hex.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.encrypt.DataCipher;
import cn.aldevia.sdk.core.java.inner.PairingReadable;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.java.model.local.PairingHandshakeRequestPacket;
import cn.aldevia.sdk.core.java.model.local.PairingHandshakeResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.local.PairingHandshakeRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.local.PairingHandshakeResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

public class XLinkLocalPairingHandshakeTask extends XLinkLocalMQTTTask<String> {
    private static final String LOG_TAG = "XLinkLocalPairingHandshakeTask";

    private String clientId;
    /**
     * Fixed in the constructor, so the id that is sent and the id onResponse matches against stay
     * equal.
     */
    private int messageId;
    private byte[] ticket;
    /**
     * Zero means no pin code; only non-zero values are encrypted and sent.
     */
    private short pinCode;

    public static class Builder extends XLinkLocalMQTTTask.Builder<XLinkLocalPairingHandshakeTask, Builder, String> {
        private byte[] ticket;
        private short pinCode;

        private Builder() {

        }

        public Builder setPinCode(short pinCode) {
            this.pinCode = pinCode;
            return this;
        }

        public Builder setTicket(byte[] ticket) {
            this.ticket = ticket;
            return this;
        }

        @Override
        public XLinkLocalPairingHandshakeTask build() {
            return new XLinkLocalPairingHandshakeTask(this);
        }
    }

    private XLinkLocalPairingHandshakeTask(Builder builder) {
        super(builder);
        ticket = builder.ticket;
        pinCode = builder.pinCode;
        messageId = TaskConfig.defaultConfig().getMessageId();
    }

    @Override
    public void onStart(Task<String> task) {
        super.onStart(task);
        clientId = XLinkCoreDeviceManager.getInstance().getDeviceClientId(getCoreDevice().getDeviceTag());
        if (clientId == null) {
            setError(new XLinkCoreException(" client id is null", 400201));
        }
    }

    /**
     * Returns null when the packet could not be built, and no request is formed in that case.
     */
    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        PairingHandshakeRequestPacket requestPacket = buildHandshakeRequest();
        if (requestPacket == null) {
            return null;
        }
        byte[] payload = PairingHandshakeRequestPacketPacketParser.toBytes(requestPacket);
        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.topic = ProtocolConstant.buildClientTopic("$xlink/device/{client_id}/pairing/handshake", clientId);
        request.payload = payload;
        return request;
    }

    /**
     * Creates a new local pairing session for this device's tag and MAC address and logs its
     * handshake part.
     */
    private PairingReadable generatePairingReadable() {
        PairingReadable pairingReadable = XLinkCoreDeviceManager.getInstance().generatePairingSessionForLocal(getCoreDevice().getDeviceTag(), getCoreDevice().getMacAddress());
        XLog.d(LOG_TAG, "prepare HandshakeSession device [" + getCoreDevice().getMacAddress() + "] :" + pairingReadable.getHandshakeSession());
        return pairingReadable;
    }

    private PairingHandshakeRequestPacket buildHandshakeRequest() {
        PairingReadable pairingReadable = generatePairingReadable();
        // Fails with 400310 when the device manager produced no pairing session, or produced one
        // without a handshake session.
        if (pairingReadable == null || pairingReadable.getHandshakeSession() == null) {
            setError(new XLinkCoreException("prepare for pairing session handshake fail", 400310));
            return null;
        }
        // Only the low 32 bits of the millisecond clock are kept. The same value is sent in clear
        // and, when a pin code is used, also as the encrypted pin payload.
        int timestamp = (int) System.currentTimeMillis();
        PairingHandshakeRequestPacket.Builder requestBuilder = PairingHandshakeRequestPacket.newBuilder()
                .setPacketType((short) 3)
                .setTimestamp(timestamp)
                .setMsgId((short) messageId)
                .setDHParamG(pairingReadable.getHandshakeSession().getDHParamG())
                .setDHParamP(pairingReadable.getHandshakeSession().getDHParamP())
                .setAppPairingHandshakePubKey(pairingReadable.getHandshakeSession().getAppSessionPubKey());
        // bit 0: ticket present, bit 1: pin code present
        byte pairingOption = 0;
        // A ticket that CommonUtil.isEmpty rejects is left out. Worked example: a ticket plus pin
        // code 1234 sets both bits, giving option 3; a pin code alone gives 2; neither gives 0.
        if (!CommonUtil.isEmpty(ticket)) {
            XLog.d(LOG_TAG, "pair with ticket: " + ByteUtil.bytesToHex(ticket));
            pairingOption |= 1;
            requestBuilder.setTicket(ticket);
        }
        if (pinCode != 0) {
            XLog.d(LOG_TAG, "pair with pinCode: " + pinCode);
            pairingOption |= 2;
            byte[] bytesPinCode = encryptPinCode(timestamp, pinCode);
            // If pin encryption yields nothing, the whole request is abandoned rather than sent
            // without the pin.
            if (CommonUtil.isEmpty(bytesPinCode)) {
                return null;
            }
            requestBuilder.setPinCode(bytesPinCode);
        }
        requestBuilder.setPairingOption(pairingOption);
        return requestBuilder.build();
    }

    /**
     * The key is the MD5 of the pin code's two bytes, and the plaintext is the timestamp's bytes.
     * Any exception is reported as 400308, and null is returned.
     */
    private byte[] encryptPinCode(int timestamp, short pinCode) {
        try {
            byte[] timestampBytes = ByteUtil.intToByte(timestamp);
            byte[] pinCodeBytes = ByteUtil.shortToByte(pinCode);
            byte[] pinCodeKey = ByteUtil.digestMD5(pinCodeBytes);
            return DataCipher.encryptAESCBC(timestampBytes, pinCodeKey);
        } catch (Exception e) {
            e.printStackTrace();
            setError(new XLinkCoreException("encrypt pin code timestamp fail", 400308, e));
            return null;
        }
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildClientTopic("$xlink/device/{client_id}/pairing/handshake/result", clientId);
    }

    /**
     * Unlike the session handshake, this reply payload is parsed directly, without a decryption
     * step.
     */
    @Override
    protected void onResponse(byte[] payload) {
        PairingHandshakeResponsePacket responsePacket = PairingHandshakeResponsePacketPacketParser.parse(payload);
        // ignore responses that belong to another request
        if ((responsePacket.msgId & 0xFFFF) != messageId) {
            return;
        }
        if (responsePacket.isSuccess()) {
            boolean ret = updatePairingSession(responsePacket);
            if (ret) {
                // Devices at protocol version 6 or later also get their pre-pairing topics
                // subscribed, keyed by tag and MAC address.
                if (getCoreDevice().getProtocolVersion() >= 6) {
                    XLinkCoreDeviceManager.getInstance().localSubscribeSessionPairingPreTopics(getCoreDevice().getDeviceTag(), getCoreDevice().getMacAddress());
                }
                // The result is the pairing session id in hex as bytesToHex yields it, while
                // updatePairingSession stores the lowercased form.
                setResult(ByteUtil.bytesToHex(responsePacket.pairingSessionId));
            } else {
                setError(new XLinkCoreException("pairing handshake fail cause updating pairing session fail:", 400311));
            }
        } else {
            // A refused handshake maps the device's return value into a local error code. Unlike a
            // refused session open, no pairing info is deleted here.
            int localErrorCode = XLinkErrorCodeHelper.generateErrorCode(1, (short) 4, (short) responsePacket.ret);
            setError(new XLinkCoreException("pairing handshake fail:", localErrorCode));
        }
    }

    /**
     * Stores the pairing session id as lowercase hex, together with the device's handshake public
     * key, keyed by tag and MAC address, then logs the stored session. The boolean from the device
     * manager is returned unchanged.
     */
    private boolean updatePairingSession(PairingHandshakeResponsePacket responsePacket) {
        boolean ret = XLinkCoreDeviceManager.getInstance().updateHandshakeSession(getCoreDevice().getDeviceTag(),
                getCoreDevice().getMacAddress(),
                ByteUtil.bytesToHex(responsePacket.pairingSessionId).toLowerCase(),
                responsePacket.devPairingHandshakePubKey);
        if (ret) {
            PairingReadable newSession = XLinkCoreDeviceManager.getInstance().getReadablePairingSession(getCoreDevice().getMacAddress());
            XLog.d(LOG_TAG, "paring handshake success device [" + getCoreDevice().getMacAddress() + "] :" + newSession.getHandshakeSession());
        } else {
            XLog.d(LOG_TAG, "pairing handshake fail device [" + getCoreDevice().getMacAddress() + "]");
        }
        return ret;
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
