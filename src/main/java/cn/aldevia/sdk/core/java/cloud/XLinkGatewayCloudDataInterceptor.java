/*
 * Inspects MQTT messages arriving from the cloud and picks out two kinds of gateway traffic: event
 * reports, and pass-through data sent from a gateway to the cloud. handleDataFromCloudDevice
 * routes each message by topic, extracts an id from the topic through XLinkCoreDataDispatcher, and
 * hands the payload to the parser for that kind. Each parser checks the leading packet type,
 * decodes the rest, and forwards the converted objects to the Listener given at construction. The
 * returned boolean tells the caller whether the message was consumed.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.TLVPacket;
import cn.aldevia.sdk.core.java.model.gateway.GatewayEventPacket;
import cn.aldevia.sdk.core.java.model.gateway.PassThroughG2SRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.GatewayEventPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.PassThroughG2SRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.model.TLVPacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.CloudDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.XLinkCoreDataDispatcher;
import cn.aldevia.sdk.core.model.XLinkGatewayEvent;
import cn.aldevia.sdk.core.model.XLinkPassThrough;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 注入到云端数据收发管道，处理网关与云端透传的数据
 */

public class XLinkGatewayCloudDataInterceptor implements CloudDataInterceptor {

    private static final String TAG = "XLinkGatewayCloudDataInterceptor";

    /**
     * May be null. In that case both handlers still parse a message and report it as handled, but
     * they notify no one.
     */
    private Listener mListener;

    public XLinkGatewayCloudDataInterceptor(Listener listener) {
        mListener = listener;
    }

    @Override
    public boolean handleDataFromCloudDevice(int id, String topic, byte[] payload) {
        // Event topics are checked first, so a topic that both ends with "/event" and starts with
        // "$s" goes to the event handler. In the second test && binds tighter than ||, so it
        // matches any "$s" topic, or a "$xlink/gateway/session/" topic that ends with "result".
        boolean isHandled = false;
        // 接收到GatewayEvent事件
        if (topic.endsWith("/event") || topic.startsWith("$v")) {
            int deviceId = XLinkCoreDataDispatcher.getInstance().extractId(topic);
            XLog.d(TAG, "recevie [/event] with id=" + deviceId);

            // An extracted id of -1 means no id could be read from the topic. Such messages are
            // logged and left unhandled.
            if (deviceId != -1) {
                isHandled = handleGatewayEvent(deviceId, payload);

            } else {
                XLog.e(TAG, "invalid topic device id: " + topic);
            }
        }
        // 接收到网关透传给云端的数据
        else if(topic.startsWith("$s") ||
                topic.startsWith("$xlink/gateway/session/") && topic.endsWith("result")){
            int sessionId = XLinkCoreDataDispatcher.getInstance().extractId(topic);
            XLog.d(TAG, "recevie [/gateway/session/xxx/result] with id=" + sessionId +",payload=" +ByteUtil.bytesToHex(payload));
            if (sessionId != -1) {
                isHandled = handleCloudPassthroughFromGateway(id, sessionId, payload);
            } else {
                XLog.e(TAG, "invalid topic session id for passthrough: " + topic);
            }
        }

        return isHandled;
    }

    private boolean handleGatewayEvent(int deviceId, byte[] payload) {
        // 校验开头的包类型是否为事件上报，事件数据从第4个字节开始
        if (ByteUtil.byteToShort(payload) == 31 &&
                ByteUtil.getBytesLength(payload) > 4) {
            byte[] gatewayEventPayload = new byte[payload.length - 4];
            System.arraycopy(payload, 4, gatewayEventPayload, 0, gatewayEventPayload.length);

            try {
                GatewayEventPacket gatewayEventPacket = GatewayEventPacketPacketParser.parse(gatewayEventPayload);
                // Zero events, or a missing listener, still count as handled once parsing
                // succeeds.
                if (gatewayEventPacket.eventCount > 0 && mListener != null) {
                    List<XLinkGatewayEvent> events = new ArrayList<>();
                    for (OptionFrame frame : gatewayEventPacket.events) {
                        events.add(new XLinkGatewayEvent(frame.packetType, frame.packetLen, frame.packetValue));
                    }
                    XLog.d(TAG, "handleGatewayEvent() called with: deviceId = [" + deviceId + "], events = [" + events + "]");
                    mListener.onHandleGatewayEvent(deviceId, events);
                }
                return true;
            } catch (Exception e) {
                // A parse failure is logged and falls through to return false.
                XLog.e(TAG, "handleGatewayEvent parse packet fail:" + ByteUtil.bytesToHex(payload));
            }
        }
        return false;
    }

    private boolean handleCloudPassthroughFromGateway(int deviceId, int sessionId, byte[] payload) {
        // Only payloads whose leading value is 28 are decoded; anything else returns false.
        if (ByteUtil.byteToShort(payload) == 28) {
            XLog.d(TAG, "parse cloud passthrough response");
            try {
                TLVPacket tlvPacket =  TLVPacketPacketParser.parse(payload);
                // The inner TLV is parsed only to read its type. For type 102, the same bytes are
                // parsed again as a PassThroughG2SRequestPacket. Other inner types are still
                // reported as handled.
                TLVPacket subPacket = TLVPacketPacketParser.parse(tlvPacket.packetValue);
                if (subPacket.packetType == 102) {
                    PassThroughG2SRequestPacket
                            throughG2SRequestPacket = PassThroughG2SRequestPacketPacketParser.parse(tlvPacket.packetValue);
                    XLinkPassThrough throughData = XLinkPassThrough.createXLinkPassThroughFromByte(throughG2SRequestPacket.payloadType, throughG2SRequestPacket.payload);
                    if (mListener != null) {
                        // The listener receives the session id taken from the topic as its first
                        // argument.
                        mListener.onHandlePassThrough(sessionId,  Collections.singletonList(throughData));
                    }
                }
                return true;
            } catch (Exception e) {
                XLog.e(TAG, "handleCloudPassthroughFromGateway parse packet fail:" + ByteUtil.bytesToHex(payload));
            }
        }
        return false;
    }

    /**
     * Receives decoded gateway events and pass-through data. Both methods are called synchronously
     * from within handleDataFromCloudDevice.
     */
    public interface Listener {
        void onHandleGatewayEvent(int deviceId, List<XLinkGatewayEvent> events);

        void onHandlePassThrough(int deviceId, List<XLinkPassThrough> through);
    }

}
