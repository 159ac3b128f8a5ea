/*
 * Supplies the default protocol settings: it reports version 6, accepts 5 and 6, and builds the
 * eleven session-scoped MQTT topics to subscribe up front. Both topic methods build each entry
 * from the same ProtocolConstant template through buildSessionTopic. As a result, the list and the
 * map hold the same eleven strings, and the count method returns that same 11. The appId argument
 * is ignored everywhere.
 */
package cn.aldevia.sdk.core.protocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XLinkCoreProtocolInterceptor implements ProtocolInterceptor {

    @Override
    public int getTopicCountForSessionSubscribed(@NotNull String appId) {
        // The fixed 11 matches the entries both topic methods build, whatever appId is passed.
        return ProtocolConstant.TOPIC_COUNT_SESSION_SUBSCRIBED;
    }

    @Override
    public byte getProtocolVersion() {
        // Version 6 is reported as the current one, while the check below also accepts 5.
        return ProtocolConstant.PACKET_PROTOCOL_VERSION_V6;
    }

    @Override
    public boolean isSupportedProtocolVersion(byte protocolVersion) {
        // Only bytes 5 and 6 pass; 1–4 and any other value are rejected.
        return (protocolVersion == ProtocolConstant.PACKET_PROTOCOL_VERSION_V5)
                || (protocolVersion == ProtocolConstant.PACKET_PROTOCOL_VERSION_V6);
    }

    @Nullable
    @Override
    public Collection<String> getPresubscribedSessionTopics(@NotNull String appId, @NotNull String sessionId) {
        // A new list is built on each call, so callers may change it freely. For session "AbC",
        // the first element is "$xlink/device/abc/datapoint/get". The order here differs from the
        // increment numbering used in the map below.
        List<String> topics = new ArrayList<>();
        topics.add(ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_DATA_POINT_GET, sessionId));
        topics.add(ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_DATA_POINT_SET, sessionId));
        topics.add(ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_DATA_POINT_SYNC, sessionId));
        topics.add(ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_RESET, sessionId));
        topics.add(ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_DEVICE_RESULT, sessionId));
        topics.add(ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_TICKET_GET, sessionId));
        topics.add(ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_DATA_POINT_SET_RESULT, sessionId));
        topics.add(ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_DATA_POINT_GET_RESULT, sessionId));
        topics.add(ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_TICKET_GET_RESULT, sessionId));
        topics.add(ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_PROBE, sessionId));
        topics.add(ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_PROBE_RESULT, sessionId));
        // The list always holds exactly eleven entries, in the order they were added.
        return topics;
    }

    @Nullable
    @Override
    public Map<Integer, String> getPresubscribedSessionTopicsWithTopicId(@NotNull String appId, @NotNull String sessionId) {
        // Keys are the increments 1–11, all distinct, so the map holds eleven entries. Key 4 maps
        // to the datapoint/get topic. HashMap does not keep insertion order, so callers should
        // look up by key.
        HashMap<Integer, String> topicsWithId = new HashMap<>();
        topicsWithId.put(ProtocolConstant.TOPIC_ID_SESSION_DEVICE_DP_GET_INCREMENT, ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_DATA_POINT_GET, sessionId));
        topicsWithId.put(ProtocolConstant.TOPIC_ID_SESSION_DEVICE_DP_SET_INCREMENT, ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_DATA_POINT_SET, sessionId));
        topicsWithId.put(ProtocolConstant.TOPIC_ID_SESSION_DEVICE_DP_SYNC_INCREMENT, ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_DATA_POINT_SYNC, sessionId));
        topicsWithId.put(ProtocolConstant.TOPIC_ID_SESSION_DEVICE_RESET_INCREMENT, ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_RESET, sessionId));
        topicsWithId.put(ProtocolConstant.TOPIC_ID_SESSION_DEVICE_RESULT_INCREMENT, ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_DEVICE_RESULT, sessionId));
        topicsWithId.put(ProtocolConstant.TOPIC_ID_SESSION_DEVICE_TICKET_GET_INCREMENT, ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_TICKET_GET, sessionId));
        topicsWithId.put(ProtocolConstant.TOPIC_ID_SESSION_DEVICE_DP_SET_RESULT_INCREMENT, ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_DATA_POINT_SET_RESULT, sessionId));
        topicsWithId.put(ProtocolConstant.TOPIC_ID_SESSION_DEVICE_DP_GET_RESULT_INCREMENT, ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_DATA_POINT_GET_RESULT, sessionId));
        topicsWithId.put(ProtocolConstant.TOPIC_ID_SESSION_DEVICE_TICKET_GET_RESULT_INCREMENT, ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_TICKET_GET_RESULT, sessionId));
        topicsWithId.put(ProtocolConstant.TOPIC_ID_SESSION_DEVICE_PROBE_INCREMENT, ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_PROBE, sessionId));
        topicsWithId.put(ProtocolConstant.TOPIC_ID_SESSION_DEVICE_PROBE_RESULT_INCREMENT, ProtocolConstant.buildSessionTopic(ProtocolConstant.PACKET_MQTT_TOPIC_LOCAL_PROBE_RESULT, sessionId));
        // Each entry pairs the same template as the list above with its increment, so the list and
        // the map hold the same strings.
        return topicsWithId;
    }

    @NotNull
    @Override
    public String getSDKVersion() {
        // A fixed version string, which ProtocolManager passes through when this class is its
        // installed delegate.
        return "JFULL.6.0.8.20";
    }

}
