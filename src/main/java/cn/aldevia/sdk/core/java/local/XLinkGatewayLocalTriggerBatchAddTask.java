/*
 * Adds a batch of triggers to a gateway in one local encrypted MQTT request and returns the ids
 * the gateway assigns to them. The constructor converts every XLinkTrigger into a serialised
 * TriggerFrame wrapped in an OptionFrame, so conversion happens once, when build runs.
 * provideRequest packs those frames with the trigger type into a type-93 packet on the session's
 * module topic. onResponse reads type-94 results from the session result topic, matches the
 * message id and unpacks the returned id bytes into integers.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.gateway.TriggerAddListRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.TriggerFrame;
import cn.aldevia.sdk.core.java.model.gateway.TriggerLinkageResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerAddListRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerFramePacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerLinkageResponsePacketPacketParser;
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

public class XLinkGatewayLocalTriggerBatchAddTask extends XLinkLocalEncryptMQTTTask<List<Integer>> {
    private static final String TAG = "XLinkGatewayLocalAddListTriggerTask";

    private Builder mBuilder;

    /**
     * Message id sent as a short and matched against responses masked to 16 bits; it must lie in
     * 0..65535 to match.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();
    /**
     * Option frames built in the constructor; the list stays null when no trigger list was set.
     */
    private List<OptionFrame> mFrames;

    private XLinkGatewayLocalTriggerBatchAddTask(Builder builder) {
        super(builder);
        this.mBuilder = builder;
        if (mBuilder.mTriggers != null) {
            mFrames = new ArrayList<>(mBuilder.mTriggers.size());
            for (XLinkTrigger trigger : mBuilder.mTriggers) {
                try {
                    // Triggers the converter maps to null are skipped, so the frame list can be
                    // shorter than the trigger list.
                    TriggerFrame frame = XLinkTriggerUtil.triggerToTriggerFrame(trigger);
                    if (frame != null) {
                        // wrap each trigger frame in an option frame of type 1
                        OptionFrame packetOptionFrame = new OptionFrame();
                        packetOptionFrame.packetType = 1;
                        packetOptionFrame.packetValue = TriggerFramePacketParser.toBytes(frame);
                        // packetLen is the serialised frame length, or 0 when serialisation gives
                        // null.
                        packetOptionFrame.packetLen = (short) (packetOptionFrame.packetValue != null ? packetOptionFrame.packetValue.length : 0);
                        XLog.d(TAG, "trigger frame: " + ByteUtil.bytesToHex(OptionFramePacketParser.toBytes(packetOptionFrame)));
                        mFrames.add(packetOptionFrame);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failing trigger records error code 400315, and the loop goes on with the
                    // remaining triggers. Because that error is an XLinkCoreException, onRetry
                    // will not retry the task.
                    setError(new XLinkCoreException("triggerFrame packet fail", 400315));
                }
            }
        }
    }

    @Override
    public void onStart(Task<List<Integer>> task) {
        // Only delegates to the base start.
        super.onStart(task);
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        byte[] payload;
        try {
            // The timestamp here is whole seconds: the millisecond clock is divided by 1000 before
            // the int cast.
            payload = TriggerAddListRequestPacketPacketParser.toBytes(
                    new TriggerAddListRequestPacket.Builder()
                            .setPacketType((short) 93)
                            .setMsgId((short) mCurMsgId)
                            .setTimestamp((int) ((System.currentTimeMillis()) / 1000L))
                            .setTriggerFrame(mFrames)
                            .setTriggerType(mBuilder.mTriggerType)
                            .build()
            );
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        // Trigger requests go to the session's module topic, not the subdevice topic.
        request.topic = ProtocolConstant.buildSessionTopic("$xlink/gateway/{session_id}/module", sessionId);
        request.payload = payload;
        return request;
    }

    @Override
    protected void onResponse(byte[] payload) {
        TriggerLinkageResponsePacket packet;
        try {
            packet = TriggerLinkageResponsePacketPacketParser.parse(payload);
            // ignore responses that belong to another request
            if ((packet.msgId & 0xffff) != mCurMsgId) {
                return;
            }
            if (packet.isSuccess()) {
                XLog.d(TAG, "trigger ids: " + ByteUtil.bytesToHex(packet.triggerIds));
                List<Integer> triggerIds = new ArrayList<>();
                if (packet.triggerIds != null && packet.triggerIds.length > 0) {
                    // trigger ids are packed as consecutive 4-byte integers
                    for (int i = 0; i < packet.triggerIds.length; i += 4) {
                        // Eight id bytes, for example, give two ids read at offsets 0 and 4.
                        triggerIds.add(ByteUtil.byteToInt(packet.triggerIds, i, -1));
                    }
                }
                // A missing or empty id block still completes successfully, with an empty list.
                setResult(triggerIds);
            } else {
                // Failure is reported with code 6 and the packet's ret value as a short.
                setSimpleError(6, (short) packet.ret, "TriggerAddResponsePacket is invalid");
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected short responseTopicType() {
        // Response packet type this task expects, one above the request type 93.
        return 94;
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildSessionTopic("$xlink/gateway/session/{session_id}/result", DeviceHelper.getSessionId(getCoreDevice().getDeviceTag()));
    }

    @Override
    public boolean onRetry(Task.Result<List<Integer>> mResult) {
        // An XLinkCoreException, including the conversion error set in the constructor, stops
        // retrying; other outcomes go to the base rule.
        if (mResult.error != null && mResult.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(mResult);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Nullable
    @Override
    protected byte[] getEncryptorKey() {
        return DeviceHelper.getSessionKey(getCoreDevice().getDeviceTag());
    }

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalTriggerBatchAddTask, Builder, List<Integer>> {

        private byte mTriggerType;
        private List<XLinkTrigger> mTriggers;

        private Builder() {
        }

        /**
         * Only 0 and 1 are stored; any other value, for example 5, becomes 0, which is also the
         * value when the setter is never called.
         */
        public Builder setTriggerType(byte triggerType) {
            if (triggerType == 0 || triggerType == 1) {
                this.mTriggerType = triggerType;
            } else {
                this.mTriggerType = 0;
            }
            return this;
        }

        /**
         * The list is kept by reference and read once, when build runs the constructor.
         */
        public Builder setTriggers(List<XLinkTrigger> triggers) {
            this.mTriggers = triggers;
            return this;
        }

        @Override
        public XLinkGatewayLocalTriggerBatchAddTask build() {
            return new XLinkGatewayLocalTriggerBatchAddTask(this);
        }

    }
}
