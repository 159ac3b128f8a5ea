/*
 * Reads all data points from a device over its encrypted local session. Both topics are built from
 * the session id looked up by device tag, and an error is set when that session is missing. The
 * session key for the same tag is handed to the encrypting base class. The request asks for points
 * without a template, and a reply carrying this task's message id becomes either the parsed list
 * or an error code built from the reply's ret value.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.local.GetRequestPacket;
import cn.aldevia.sdk.core.java.model.local.GetResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.local.GetRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.local.GetResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.TaskConfig;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Description:
 * 获取数据点任务，请求时传递空的数据点模板
 */

public class XLinkLocalGetTask extends XLinkLocalEncryptMQTTTask<List<XLinkCoreDataPoint>> {

    private static final String logTag = "XLinkLocalGetTask";

    private int messageId = TaskConfig.defaultConfig().getMessageId();

    private XLinkLocalGetTask(Builder builder) {
        super(builder);
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // A missing session sets error 400312 and returns null; responseTopic repeats the same
        // check.
        String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        if (StringUtil.isEmpty(sessionId)) {
            setError(new XLinkCoreException("local session is empty", 400312));
            return null;
        }
        // Requests points with no template. The timestamp is the millisecond clock cast to int,
        // which keeps only its low 32 bits, and the id is the task's message id cast to a short.
        GetRequestPacket requestPacket = GetRequestPacket.newBuilder()
                .setPacketType((short) 14)
                .setDataPointNoneTemplate(true)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId(((short) messageId)).build();
        byte[] payload = GetRequestPacketPacketParser.toBytes(requestPacket);
        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.topic = ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/datapoint/get", sessionId);
        request.payload = payload;
        return request;
    }

    @Override
    protected String responseTopic() {
        String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        if (StringUtil.isEmpty(sessionId)) {
            setError(new XLinkCoreException("local session is empty", 400312));
            return null;
        }
        return ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/datapoint/get/result", sessionId);
    }

    @Override
    protected void onResponse(byte[] bytes) {
        GetResponsePacket getResponsePacket = GetResponsePacketPacketParser.parse(bytes);
        // Only replies whose unsigned 16-bit id equals messageId are handled; any other reply is
        // dropped without setting a result or error.
        if ((getResponsePacket.msgId & 0xFFFF) != messageId) {
            return;
        }
        if (getResponsePacket.isSuccess()) {
            List<XLinkCoreDataPoint> dataPoints = new ArrayList<>();

            // A successful reply without data-point info yields an empty list rather than null.
            if (getResponsePacket.hasDataPointInfo()){
                dataPoints = XLinkCoreDataPoint.parseDataPoints(getResponsePacket.payload, -1);
            }
            setResult(dataPoints);
        } else {
            // The error code is composed from the fixed arguments 1 and 15 and the reply's ret
            // value narrowed to a short.
            int errorCode = XLinkErrorCodeHelper.generateErrorCode(1,
                    (short) 15, (short) getResponsePacket.ret);
            setError(new XLinkCoreException("get datapoint cloud is invalid", errorCode));
        }
    }

    @Nullable
    @Override
    protected byte[] getEncryptorKey() {
        // Keyed by the same device tag as the session id, so the key and the topics belong to the
        // same local session; it may be null, as annotated.
        return DeviceHelper.getSessionKey(getCoreDevice().getDeviceTag());
    }

    public int getMsgId() {
        return messageId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkLocalGetTask, Builder, List<XLinkCoreDataPoint>> {

        private Builder() { }

        @Override
        public XLinkLocalGetTask build() {
            return new XLinkLocalGetTask(this);
        }
    }
}
