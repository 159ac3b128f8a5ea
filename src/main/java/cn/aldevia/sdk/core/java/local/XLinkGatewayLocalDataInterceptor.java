/*
 * Routes encrypted gateway messages arriving on local MQTT topics to a Listener.
 * handleDataFromLocalDevice picks a path by the topic's shape: topics ending in "/event" go to
 * handleGatewayEvent, and "$xlink/gateway/session/…result" topics go to
 * handleLocalPassthroughFromGateway, each after a session id is pulled from the topic by regex.
 * Both handlers decrypt through XLinkCoreDataDispatcher with that session id, check the leading
 * short of the plaintext, parse it into a packet and turn its contents into model objects for the
 * listener. A failed decrypt, a wrong packet type or a parse exception ends the handler without
 * calling the listener.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.gateway.GatewayEventPacket;
import cn.aldevia.sdk.core.java.model.gateway.PassThroughG2SRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.GatewayEventPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.PassThroughG2SRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.LocalDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.XLinkCoreDataDispatcher;
import cn.aldevia.sdk.core.model.XLinkGatewayEvent;
import cn.aldevia.sdk.core.model.XLinkPassThrough;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网关消息拦截器，处理网关event消息和透传消息
 */
public class XLinkGatewayLocalDataInterceptor implements LocalDataInterceptor {
    private static final String TAG = "XLinkGatewayLocalDataInterceptor";

    /**
     * Captures the path segment right after "gateway/"; find() uses the first match, so for
     * "$xlink/gateway/abc123/event" the session is "abc123".
     */
    private final Pattern sGatewayPattern = Pattern.compile("gateway/(\\w+)?/");
    /**
     * Captures the segment after "gateway/session/", e.g. "abc" from
     * "$xlink/gateway/session/abc/result".
     */
    private final Pattern sGatewayModulePattern = Pattern.compile("gateway/session/(\\w+)?/");

    /**
     * May be null; both handlers check it before calling it, and decryption and parsing still
     * happen when it is null.
     */
    private Listener mListener = null;

    public XLinkGatewayLocalDataInterceptor(Listener listener) {
        mListener = listener;
    }


    /**
     * The "/event" test runs first, so a topic ending in "/event" never reaches the passthrough
     * branch even if it starts with the session prefix; topics matching neither branch are
     * ignored.
     */
    @Override
    public boolean handleDataFromLocalDevice(String topic, byte[] data) {
        // 处理网关事件
        if (topic.endsWith("/event")) {
            String session = extractGatewaySession(topic);
            XLog.d(TAG, "recevie [/event] with session=" + session);
            if (!StringUtil.isEmpty(session)) {
                handleGatewayEvent(session, data);
            } else {
                XLog.e(TAG, "invalid topic session id: " + topic);
            }
        } else if (topic.startsWith("$xlink/gateway/session/") && topic.endsWith("result")) {
            String session = extractGatewayModuleSession(topic);
            XLog.d(TAG, "recevie [/gateway/session/xxx/result] with session=" + session);
            if (!StringUtil.isEmpty(session)) {
                handleLocalPassthroughFromGateway(session, data);
            } else {
                XLog.e(TAG, "invalid topic device id: " + topic);
            }
        }
        // Returns false on every path, whether or not one of the handlers processed the message.
        return false;
    }

    /**
     * Returns true only when decryption, the 0x66 type check and parsing all succeed; the listener
     * call happens inside the try block.
     */
    private boolean handleLocalPassthroughFromGateway(String sessionId, byte[] data) {
        // 获取解密数据
        byte[] payload = XLinkCoreDataDispatcher.getInstance().decryptLocalData(sessionId, data);
        // No plaintext for this session means nothing can be parsed, so the message is dropped
        // without logging.
        if (payload == null) {
            return false;
        }

        // 检查数据类型
        short packetType = ByteUtil.byteToShort(payload);
        // The first two plaintext bytes are read as the packet type; any value other than 0x66 is
        // silently rejected.
        if (packetType != (short) 0x66) {
            return false;
        }

        // 解包
        try {
            PassThroughG2SRequestPacket packet = PassThroughG2SRequestPacketPacketParser.parse(payload);
            XLinkPassThrough xLinkPassThrough = XLinkPassThrough.createXLinkPassThroughFromByte(packet.payloadType, packet.payload);
            if (mListener != null) {
                // Each passthrough message carries one payload, so the listener always receives a
                // single-element list.
                mListener.onHandlePassThrough(sessionId, Collections.singletonList(xLinkPassThrough));
            }
        } catch (Exception e) {
            // Logs the whole decrypted payload in hex so the bytes that failed to parse can be
            // inspected.
            XLog.e(TAG, "handleLocalPassthroughFromGateway parse packet fail:" + ByteUtil.bytesToHex(payload));
            return false;
        }
        return true;
    }

    /**
     * Same decrypt, type-check and parse sequence as the passthrough handler, but expects type
     * 0x20 and converts each option frame of the packet into an XLinkGatewayEvent.
     */
    private boolean handleGatewayEvent(String sessionId, byte[] data) {
        // 获取解密数据
        byte[] payload = XLinkCoreDataDispatcher.getInstance().decryptLocalData(sessionId, data);
        if (payload == null) {
            return false;
        }

        // 检查数据类型
        short packetType = ByteUtil.byteToShort(payload);
        if (packetType != (short) 0x20) {
            return false;
        }

        // 解包
        try {
            GatewayEventPacket packet = GatewayEventPacketPacketParser.parse(payload);
            // A packet whose eventCount is zero or less is parsed but not reported, so the
            // listener never sees an empty list.
            if (packet.eventCount > 0 && mListener != null) {
                List<XLinkGatewayEvent> list = new ArrayList<>();
                for (OptionFrame optionFrame : packet.events) {
                    XLinkGatewayEvent event = new XLinkGatewayEvent(optionFrame.packetType, optionFrame.packetLen, optionFrame.packetValue);
                    list.add(event);
                }
                mListener.onHandleGatewayEvent(sessionId, list);
            }
        } catch (Exception e) {
            XLog.e(TAG, "handleGatewayEvent parse packet fail:" + ByteUtil.bytesToHex(payload));
            return false;
        }
        return true;
    }

    /**
     * Returns "" when the topic has no "gateway/…/" segment, which the caller treats as an invalid
     * session.
     */
    private String extractGatewaySession(String topic) {
        Matcher m = sGatewayPattern.matcher(topic);
        if (m.find()) {
            return m.group(1);
        } else {
            return "";
        }
    }

    private String extractGatewayModuleSession(String topic) {
        Matcher m = sGatewayModulePattern.matcher(topic);
        if (m.find()) {
            return m.group(1);
        } else {
            return "";
        }
    }

    /**
     * Both callbacks run on the thread that calls handleDataFromLocalDevice, after decryption and
     * parsing have finished.
     */
    public interface Listener {

        void onHandleGatewayEvent(String sessionId, List<XLinkGatewayEvent> events);

        void onHandlePassThrough(String sessionId, List<XLinkPassThrough> passThroughs);
    }
}
