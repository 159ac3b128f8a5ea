/*
 * Sends a batch of trigger updates to a gateway over its local MQTT session and yields a list of
 * success flags read from the reply. The constructor turns the builder's XLinkTrigger list into
 * OptionFrame entries once. provideRequest then wraps them with this task's message id and a
 * timestamp in seconds, and the encrypting base class encrypts the payload with the session key.
 * onResponse accepts only replies whose message id matches mCurMsgId, and onRetry stops retrying
 * on any XLinkCoreException, including a frame-building error recorded by the constructor.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.gateway.TriggerEditFrame;
import cn.aldevia.sdk.core.java.model.gateway.TriggerUpdateListRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.TriggerUpdateListResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerEditFramePacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerUpdateListRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerUpdateListResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFramePacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.java.util.XLinkTriggerUtil;
import cn.aldevia.sdk.core.model.XLinkTrigger;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class XLinkGatewayLocalTriggerBatchUpdateTask extends XLinkLocalEncryptMQTTTask<List<Boolean>> {

    private static final String TAG = "XLinkGatewayLocalUpdateListTriggerTask";

    /**
     * Filled once by the constructor. It stays null when no triggers were set, and provideRequest
     * then passes null to the packet builder.
     */
    private List<OptionFrame> mFrames;
    private XLinkGatewayLocalTriggerBatchUpdateTask.Builder mBuilder;
    /**
     * Taken once per task instance from the default TaskConfig, so every send of this task carries
     * the same id that onResponse checks replies against.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();

    private XLinkGatewayLocalTriggerBatchUpdateTask(XLinkGatewayLocalTriggerBatchUpdateTask.Builder builder) {
        super(builder);
        this.mBuilder = builder;
        if(mBuilder.mTriggers != null) {
            mFrames = new ArrayList<>(mBuilder.mTriggers.size());
            // Triggers for which the util returns null are skipped, so mFrames can hold fewer
            // entries than the builder's list.
            for (XLinkTrigger trigger : mBuilder.mTriggers) {
                try {
                    TriggerEditFrame triggerFrame = XLinkTriggerUtil.triggerToTriggerEditFrame(trigger);
                    if (triggerFrame != null) {
                        OptionFrame optionFrame = new OptionFrame();
                        // Each trigger is sent as an option frame of type 2. Its length field is
                        // the byte count of the encoded TriggerEditFrame cast to short, or 0 when
                        // the encoding is null.
                        optionFrame.packetType = 2;
                        optionFrame.packetValue = TriggerEditFramePacketParser.toBytes(triggerFrame);
                        optionFrame.packetLen = (short) (optionFrame.packetValue != null ? optionFrame.packetValue.length : 0);
                        XLog.d(TAG, "trigger frame: " + ByteUtil.bytesToHex(OptionFramePacketParser.toBytes(optionFrame)));
                        mFrames.add(optionFrame);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failing trigger records an error, but the loop still builds the remaining
                    // frames. Because the error is an XLinkCoreException, onRetry will not retry
                    // the task.
                    setError(new XLinkCoreException("triggerFrame packet fail", 400315));
                }
            }
        }
    }

    @Nullable
    @Override
    protected byte[] getEncryptorKey() {
        // Looks up the session key by the gateway's device tag. The base class uses this key both
        // to encrypt the request and to decrypt the reply.
        return DeviceHelper.getSessionKey(getCoreDevice().getDeviceTag());
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        byte[] packetBytes = null;
        try {
            // The timestamp is in whole seconds, because milliseconds are divided by 1000 before
            // the int cast.
            TriggerUpdateListRequestPacket packet = new TriggerUpdateListRequestPacket.Builder()
                    .setPacketType((short)0x61)
                    .setMsgId((short) mCurMsgId)
                    .setTimestamp((int) (System.currentTimeMillis() / 1000L))
                    .setTriggerFrame(mFrames)
                    .build();
            packetBytes = TriggerUpdateListRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            // A serialization failure returns a null request and sets no error in this method.
            return null;
        }
        String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        final XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        // Requests go to the session's module topic, while replies are expected on the result
        // topic given by responseTopic().
        request.topic = ProtocolConstant.buildSessionTopic("$xlink/gateway/{session_id}/module", sessionId);
        request.payload = packetBytes;
        return request;
    }

    @Override
    protected String responseTopic() {
        String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        return ProtocolConstant.buildSessionTopic("$xlink/gateway/session/{session_id}/result", sessionId);
    }

    @Override
    protected short responseTopicType() {
        // Handed to the base task next to responseTopic(). The unpair and category tasks share
        // that result topic but return their own values here.
        return 0x62;
    }

    @Override
    protected void onResponse(byte[] payload) {
        TriggerUpdateListResponsePacket packet = null;
        try {
            packet = TriggerUpdateListResponsePacketPacketParser.parse(payload);
            // Only the low 16 bits of the id go out, so the reply id is masked back to unsigned
            // before comparing. For example, 40000 is sent as -25536, and -25536 & 0xFFFF gives
            // 40000.
            if ((packet.msgId & 0xFFFF) != mCurMsgId) return;
            if (packet.isSuccess()) {
                List<Boolean> success = new ArrayList<>();
                // Adds one flag per retCodes entry up to retCount, true only for code 0: retCount
                // 3 with codes 0, 5, 0 gives [true, false, true]. The list follows the reply
                // rather than the input trigger list.
                for (int i = 0, len = packet.retCount; i < len; i++) {
                    success.add(packet.retCodes[i] == 0);
                }
                setResult(success);
            } else {
                // The reply's ret is narrowed to short and becomes the error code.
                setSimpleError(6, (short) packet.ret, "TriggerAddResponsePacket is invalid");
            }
        } catch (Exception e) {
            // malformed responses are ignored
        }
    }

    @Override
    public boolean onRetry(Task.Result<List<Boolean>> result) {
        // Any XLinkCoreException ends retries here, which is broader than the code list in the
        // base onRetry. Every other error falls through to the base rule.
        if (result.error != null && result.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(result);
    }

    /**
     * The Builder constructor is private, so this is the only way to get one.
     */
    public static XLinkGatewayLocalTriggerBatchUpdateTask.Builder newBuilder() {
        return new XLinkGatewayLocalTriggerBatchUpdateTask.Builder();
    }

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalTriggerBatchUpdateTask, XLinkGatewayLocalTriggerBatchUpdateTask.Builder, List<Boolean>> {

        private List<XLinkTrigger> mTriggers;

        private Builder() {
        }

        public XLinkGatewayLocalTriggerBatchUpdateTask.Builder setTriggers(List<XLinkTrigger> triggers) {
            this.mTriggers = triggers;
            return this;
        }

        @Override
        public XLinkGatewayLocalTriggerBatchUpdateTask build() {
            return new XLinkGatewayLocalTriggerBatchUpdateTask(this);
        }
    }

}
