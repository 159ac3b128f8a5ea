/*
 * Builds a pass-through response packet that carries a message id. It publishes the packet to the
 * gateway module topic for the device's session and encrypts it with that session's key. The task
 * succeeds with true once the publish is reported successful, since no reply payload is read. The
 * task can only be created through newBuilder and its Builder, and it is not retried.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.gateway.PassThroughS2GResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.PassThroughS2GResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;

import org.jetbrains.annotations.Nullable;

public class XLinkGatewayLocalPassThroughResponseTask extends XLinkLocalEncryptMQTTTask<Boolean> {

    /**
     * Written into the packet in provideRequest, where the cast to short keeps only its low 16
     * bits; getMsgId returns the full int.
     */
    private int mCurrentMsgId = 0;

    private XLinkGatewayLocalPassThroughResponseTask(Builder builder) {
        super(builder);
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        PassThroughS2GResponsePacket packet = new PassThroughS2GResponsePacket()
                .setMsgId((short) mCurrentMsgId)
                .build();
        byte[] payload = null;
        try {
            payload = PassThroughS2GResponsePacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            // A serialization failure yields a null request instead of throwing, so the exception
            // only reaches the stack trace.
            return null;
        }
        String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.payload = payload;
        request.topic = ProtocolConstant.buildSessionTopic("$xlink/gateway/{session_id}/module", sessionId);
        return request;
    }

    @Override
    protected String responseTopic() {
        // No reply topic is given, so completion comes from onPublishResult rather than from an
        // incoming message.
        return null;
    }

    @Override
    protected short responseTopicType() {
        return 105;
    }

    @Override
    protected void onResponse(byte[] payload) {
    }

    @Override
    protected void onPublishResult(boolean isSuccess, Throwable throwable) {
        // A failed publish sets no result in this method, and the throwable is not examined.
        if(isSuccess){
            setResult(true);
        }
    }

    @Nullable
    @Override
    protected byte[] getEncryptorKey() {
        return DeviceHelper.getSessionKey(getCoreDevice().getDeviceTag());
    }

    public int getMsgId() {
        return this.mCurrentMsgId;
    }

    public static Builder newBuilder(){
        return new Builder();
    }

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalPassThroughResponseTask, Builder, Boolean>{

        private Builder() {
        }

        @Override
        public XLinkGatewayLocalPassThroughResponseTask build() {
            return new XLinkGatewayLocalPassThroughResponseTask(this);
        }
    }

    @Override
    public boolean onRetry(Task.Result<Boolean> previousResult) {
        // Returns false for any previous result, so a failed attempt is never run again.
        return false;
    }
}
