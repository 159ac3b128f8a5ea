/*
 * Writes a list of data point values to a device over local MQTT on the device's session, and
 * completes with the same device object. With a null or empty list the task sets that result as
 * soon as it starts. Otherwise provideRequest packs the data points into a set request on the
 * session's datapoint set topic. onResponse checks the reply from the set result topic and ignores
 * replies carrying another message id. A missing session fails the task with 400312 from either
 * provideRequest or responseTopic, and the builder starts with a 5000 ms timeout.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.local.SetRequestPacket;
import cn.aldevia.sdk.core.java.model.local.SetResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.local.SetRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.local.SetResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class XLinkLocalSetTask extends XLinkLocalEncryptMQTTTask<XLinkCoreDevice> {
    private static final String TAG = "XLinkLocalSetTask";

    private List<? extends XLinkCoreDataPoint> dataPoints;

    private int messageId;

    private XLinkLocalSetTask(Builder builder) {
        super(builder);
        // Holds the builder's list by reference, so later changes to that list reach the packet.
        this.dataPoints = builder.dataPoints;
        this.messageId = TaskConfig.defaultConfig().getMessageId();
    }

    @Override
    public void onStart(Task<XLinkCoreDevice> task) {
        super.onStart(task);
        if (dataPoints == null || dataPoints.size() == 0) {
            setResult(getCoreDevice());
        }
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        String session = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        // Unlike the probe task, a missing session is reported as error 400312 instead of only
        // returning null.
        if (StringUtil.isEmpty(session)) {
            setError(new XLinkCoreException("local session is empty",
                    400312));
            return null;
        }

        // Data points are encoded first, then wrapped as the payload of a type 12 set packet
        // flagged as carrying non-template data points.
        byte[] payload = XLinkCoreDataPoint.packetDataPoints(dataPoints);
        payload = SetRequestPacketPacketParser.toBytes(
                SetRequestPacket.newBuilder()
                        .setPacketType((short) 12)
                        .setMsgId((short) messageId)
                        .setTimestamp((int) System.currentTimeMillis())
                        .setHasDataPoint(true)
                        .setDataPointNoneTemplate(true)
                        .setPayload(payload)
                        .build());
        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.topic = ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/datapoint/set", session);
        request.payload = payload;
        return request;
    }

    @Override
    protected String responseTopic() {
        String session = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        if (StringUtil.isEmpty(session)) {
            setError(new XLinkCoreException("local session is empty",
                    400312));
            return null;
        }
        return ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/datapoint/set/result", session);
    }

    @Override
    protected void onResponse(byte[] payload) {
        SetResponsePacket response = SetResponsePacketPacketParser.parse(payload);
        // Same unsigned 16-bit comparison as the probe task; replies with another id are ignored.
        int msgId = response.msgId & 0xffff;
        if (msgId != messageId) {
            return;
        }
        if (response.isSuccess()) {
            // Success returns the device object itself; the values that were sent are not read
            // back.
            setResult(getCoreDevice());
        } else {
            // The error code combines 1 and 13 with the device's return code.
            int errCode = XLinkErrorCodeHelper.generateErrorCode(1, (short) 13, (short) response.ret);
            setError(new XLinkCoreException("set datapoint local fail", errCode));
        }
    }

    /**
     * Returns the full id from the config; the packet carries only its low 16 bits.
     */
    public int getMsgId() {
        return messageId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Nullable
    @Override
    protected byte[] getEncryptorKey() {
        return DeviceHelper.getSessionKey(getCoreDevice().getDeviceTag());
    }

    /**
     * Can only be created through newBuilder; dataPoints stays null until setDataPoints is called.
     */
    public static final class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkLocalSetTask, Builder, XLinkCoreDevice> {
        private List<? extends XLinkCoreDataPoint> dataPoints;

        private Builder() {
            // 设置默认5s
            this.setTimeout(5 * 1000);
        }

        public Builder setDataPoints(List<? extends XLinkCoreDataPoint> dataPoints) {
            this.dataPoints = dataPoints;
            return this;
        }

        @Override
        public XLinkLocalSetTask build() {
            return new XLinkLocalSetTask(this);
        }
    }
}
