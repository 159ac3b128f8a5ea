/*
 * Probes a device's data points through the cloud over MQTT. The builder chooses whether a data
 * point template and a unix timezone are requested and which data point indexes to include.
 * provideRequest packs these with a message id into a TLV probe packet published on the "$w"
 * topic. Replies on the "$x" topic are parsed, matched on message id and turned into a data point
 * list.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.PacketManager;
import cn.aldevia.sdk.core.java.ParseManager;
import cn.aldevia.sdk.core.java.models.tlv.TlvProbeCloud;
import cn.aldevia.sdk.core.java.models.tlv.TlvProbeCloudResult;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.TaskConfig;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class XLinkCloudProbeTask extends XLinkCloudMQTTTask<List<XLinkCoreDataPoint>> {

    /**
     * Kept so that provideRequest can read the probe options, which are set only through the
     * builder.
     */
    private XLinkCloudProbeTask.Builder builder;
    private int msgId;

    public XLinkCloudProbeTask(Builder builder) {
        super(builder);
        this.builder = builder;
        // Drawn once when the task is built and reused to match replies.
        this.msgId = TaskConfig.getInstance().getMessageId();
    }

    @Override
    protected Request provideRequest() {
        TlvProbeCloud tlvProbeCloud = new TlvProbeCloud()
                .setMsgId((short) msgId)
                .setPacketType((short) 0x20)
                .setDpTemplate(builder.dpTemplate)
                .setMsgId(ByteUtil.intSubLastShort(msgId))
                .setUnitTimeZone(builder.unixTimezone)
                .setDpIndexs(builder.dpIndexs).build();
        byte[] payload = PacketManager.getInstance().packet(tlvProbeCloud);

        Request request = new Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.topic = ProtocolConstant.buildDeviceTopic("$w/{device_id}", getCoreDevice().getDeviceId());
        request.payload = payload;
        return request;
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildDeviceTopic("$x/{device_id}", getCoreDevice().getDeviceId());
    }

    @Override
    protected void onResponse(byte[] response) {
        TlvProbeCloudResult result = ParseManager.getInstance().parseTlvProbeCloudResult(response);
        // A reply the parser cannot read fails the task with code 400316 before any message id
        // check is made.
        if (result == null) {
            setError(new XLinkCoreException("parse probe result fail", 400316));
            return;
        }
        // Unsigned 16-bit comparison against the stored id. Replies carrying another id are
        // ignored.
        int receiveMsgId = result.msgId & 0xFFFF;
        if (receiveMsgId !=  msgId) {
            return;
        }
        List<XLinkCoreDataPoint> dataPoints = new ArrayList<>();
        // Data points are parsed only when the flag marks the cloud template as present. Otherwise
        // the result is an empty list.
        if (XLinkCoreDataPoint.hasCloudDpTemplateFlag(result.flag)) {
            dataPoints = XLinkCoreDataPoint.parseDataPoints(result.datapoints,1);
        }
        setResult(dataPoints);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkCloudMQTTTask.Builder<XLinkCloudProbeTask, Builder, List<XLinkCoreDataPoint>> {

        /**
         * Defaults are no template, no unix timezone and no index list.
         */
        boolean dpTemplate = false;
        boolean unixTimezone = false;
        int[] dpIndexs = null;


        private Builder() {
        }

        public Builder setUnixTimezone(boolean unixTimezone) {
            this.unixTimezone = unixTimezone;
            return this;
        }

        public Builder setDpTemplate(boolean dpTemplate) {
            this.dpTemplate = dpTemplate;
            return this;
        }

        /**
         * Stores the caller's array reference as given.
         */
        public Builder setDpIndexs(@NotNull int[] dpIndexs) {
            this.dpIndexs = dpIndexs;
            return this;
        }

        @Override
        public XLinkCloudProbeTask build() {
            return new XLinkCloudProbeTask(this);
        }
    }

}
