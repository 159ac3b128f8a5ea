/*
 * Requests current data point values from a device over local MQTT, using the device's regular
 * session, which is looked up by device tag. provideRequest packs a TLV probe that names the
 * wanted data point indexes and the template flag, and sends it on the session's probe topic.
 * onResponse parses the reply from the probe result topic and ignores any reply whose message id
 * differs from this task's. A successful reply yields the parsed data points, or an empty list
 * when its flag marks no local data points. A failed reply yields an error code.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.PacketManager;
import cn.aldevia.sdk.core.java.ParseManager;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.models.tlv.TlvProbe;
import cn.aldevia.sdk.core.java.models.tlv.TlvProbeResult;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.TaskConfig;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XLinkLocalProbeTask extends XLinkLocalEncryptMQTTTask<List<XLinkCoreDataPoint>> {

    /**
     * Kept so provideRequest reads the indexes and template flag at request time; changes made to
     * the builder after build still reach the request.
     */
    private Builder builder;

    private int messageId;

    public XLinkLocalProbeTask(Builder builder) {
        super(builder);
        this.builder = builder;
        messageId = TaskConfig.defaultConfig().getMessageId();
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // An empty session id yields no request and no error is set here.
        String session = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        if (StringUtil.isEmpty(session)) {
            return null;
        }

        // Packet type 102 with this task's message id; casting currentTimeMillis to int keeps only
        // its low 32 bits.
        TlvProbe tlvProbe = new TlvProbe()
                .setPacketType((short) 102)
                .setDpIndexs(builder.dpIndexs)
                .setDpTemplate(builder.dpTemplate)
                .setMsgId((short) messageId)
                .setTimeStamp((int) System.currentTimeMillis())
                .build();

        byte[] payload = PacketManager.getInstance().packetTlvProbe(tlvProbe);
        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.topic = ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/probe", session);
        request.payload = payload;
        return request;
    }

    @Override
    protected String responseTopic() {
        String session = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        if (StringUtil.isEmpty(session)) {
            return null;
        }
        return ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/probe/result", session);
    }

    @Override
    protected void onResponse(byte[] payload) {
        TlvProbeResult probeResult = ParseManager.getInstance().parseTlvProbeResult(payload);
        // A reply that cannot be parsed fails the task with 400316 before its message id is even
        // checked.
        if (probeResult == null) {
            setError(new XLinkCoreException("parse probe result fail", 400316));
            return;
        }
        // Masking reads the short id as unsigned: an id of 40000 is sent as -25536 and masks back
        // to 40000.
        int msgId = probeResult.msgId & 0xffff;
        if (msgId != messageId) {
            // Replies meant for other probes on the same topic are dropped without finishing the
            // task.
            return;
        }
        if (probeResult.isSuccess()) {
            List<XLinkCoreDataPoint> dataPoints = Collections.emptyList();
            // The list stays empty unless the reply's flag marks local data points.
            if (XLinkCoreDataPoint.hasLocalDpFlag(probeResult.flag)) {
                dataPoints = XLinkCoreDataPoint.parseDataPoints(probeResult.datapoints, -1);
            }
            setResult(dataPoints);
        } else {
            // The error code combines 1 and 103 with the device's return code.
            int errCode = XLinkErrorCodeHelper.generateErrorCode(1, (short) 103, (short) probeResult.ret);
            setError(new XLinkCoreException("get probe result fail", errCode));
        }
    }

    @Nullable
    @Override
    protected byte[] getEncryptorKey() {
        // Encrypts with the regular session key for the device tag, matching the session used in
        // the topics.
        return DeviceHelper.getSessionKey(getCoreDevice().getDeviceTag());
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkLocalProbeTask, Builder, List<XLinkCoreDataPoint>> {

        /**
         * Defaults: no template, and null indexes until setDpIndexs is called.
         */
        boolean dpTemplate = false;
        int[] dpIndexs = null;

        private Builder() {
        }

        public Builder setDpTemplate(boolean dpTemplate) {
            this.dpTemplate = dpTemplate;
            return this;
        }

        public Builder setDpIndexs(@NotNull int[] dpIndexs) {
            this.dpIndexs = dpIndexs;
            return this;
        }

        @Override
        public XLinkLocalProbeTask build() {
            return new XLinkLocalProbeTask(this);
        }
    }
}
