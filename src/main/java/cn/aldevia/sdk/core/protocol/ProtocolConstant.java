/*
 * Holds the protocol layer's fixed values and MQTT topic templates: local encryption settings,
 * packet type codes for local and cloud traffic, protocol version bytes, client ID strings and
 * topic IDs. It also has static helpers that fill brace placeholders in those templates. Each
 * build* method replaces one placeholder: string IDs are lowercased, and numeric IDs are printed
 * in decimal. A template with several placeholders needs one call per placeholder. A template
 * without the placeholder comes back unchanged.
 */
package cn.aldevia.sdk.core.protocol;

/**
 * Only static members are defined, so callers use the class directly and never need an instance.
 */
public class ProtocolConstant {

    // AES-CBC-PCKS5 Initialization Vector
    public static final byte[] SESSION_LOCAL_ENCRYPTION_AES_IV = {
            0x41, 0x73, (byte)0xF9, (byte)0x89,
            (byte)0xC2, 0x2E, (byte)0xE6, 0x31,
            0x1F, 0x4F, (byte)0xC4, 0x55,
            0x44, 0x7D, 0x77, (byte)0xB6,
    };

    /**
     * This is a standard JCA transformation string. PKCS5 padding always adds 1 to 16 bytes to
     * reach a multiple of the 16-byte AES block, so 20 plaintext bytes encrypt to 32 bytes and 16
     * bytes also become 32.
     */
    public static final String SESSION_LOCAL_ENCRYPTION_ALGORITHM_AES_CBC_PKCS5PADDING = "AES/CBC/PKCS5Padding";

    public static final int SESSION_LOCAL_ENCRYPTION_ALGORITHM_BASE = 0x10;
    /**
     * Type codes 0 and 1. Type 1 names a 128-bit key, which together with the 16-byte IV fits the
     * CBC transformation string above.
     */
    public static final int SESSION_LOCAL_ENCRYPTION_TYPE_NONE = 0;
    public static final int SESSION_LOCAL_ENCRYPTION_TYPE_AES_128_CBC = 1;


    /**
     * MQTT keep-alive is counted in seconds, so 60 allows one minute without traffic before a ping
     * is due.
     */
    public static final short MQTT_DEFAULT_KEEP_ALIVE = 60;

    // MQTT Client ID 格式, %1$s 为 RES 字段
    public static final String PACKET_MQTT_CLIENT_ID_FORMAT = "X:APP;A:4;V:2;RES:%1$s;";
    // MQTT Client ID 缺省值
    public static final String PACKET_MQTT_CLIENT_ID = "X:APP;A:4;V:2;";

    // XLink Header Protocol Version
    public static final int XLINK_HEADER_PROTOCOL_VERSION_V1 = 1;

    /**
     * Always returns V1, the only header version defined here. The check below accepts that same
     * single value, so adding a version means changing both methods together.
     */
    public static int getCurrentXlinkHeaderProtocolVersion() {
        return XLINK_HEADER_PROTOCOL_VERSION_V1;
    }

    /**
     * Any value other than 1, including 0 and negatives, is reported as unsupported.
     */
    public static boolean isSupportedXlinkHeaderProtocolVersion(int version) {
        return (version == XLINK_HEADER_PROTOCOL_VERSION_V1);
    }

    // XLink 局域网包类型: 2 bytes
    public static final short XLINK_PACKET_TYPE_LOCAL_DISCOVER_DEVICE = 1;
    /**
     * These discovery codes (1–4) overlap in value with the PACKET_TYPE codes below, which also
     * start at 1. A number therefore only has meaning together with the set the reader expects.
     */
    public static final short XLINK_PACKET_TYPE_LOCAL_DISCOVER_DEVICE_RESPONSE = 2;
    public static final short XLINK_PACKET_TYPE_LOCAL_REQUEST_CONNECT_DEVICE = 3;
    public static final short XLINK_PACKET_TYPE_LOCAL_DEVICE_NOTIFY = 4;

    // 包协议版本: 1 byte
    public static final byte PACKET_PROTOCOL_VERSION_V1 = 1;
    /**
     * XLinkCoreProtocolInterceptor reports V6 as its own version and accepts V5 and V6 only, so
     * V1–V4 are defined here but refused by that interceptor.
     */
    public static final byte PACKET_PROTOCOL_VERSION_V2 = 2;
    public static final byte PACKET_PROTOCOL_VERSION_V3 = 3;
    public static final byte PACKET_PROTOCOL_VERSION_V4 = 4;
    public static final byte PACKET_PROTOCOL_VERSION_V5 = 5;
    public static final byte PACKET_PROTOCOL_VERSION_V6 = 6;

    // 包的类型: 2 bytes
    public static final short PACKET_TYPE_LOCAL_DEVICE_INFO_GET = 1;
    /**
     * Each result code is its request code plus one: 1→2, 3→4, 8→9, 12→13, 14→15, 16→17.
     * Disconnect (7), reset (10) and sync (11) have no result code.
     */
    public static final short PACKET_TYPE_LOCAL_DEVICE_INFO_GET_RESULT = 2;
    public static final short PACKET_TYPE_LOCAL_PAIRING_HANDSHAKE = 3;
    public static final short PACKET_TYPE_LOCAL_PAIRING_HANDSHAKE_RESULT = 4;
    public static final short PACKET_TYPE_LOCAL_PAIRING = 5;
    public static final short PACKET_TYPE_LOCAL_PAIRING_RESULT = 6;
    public static final short PACKET_TYPE_LOCAL_DISCONNECT = 7;
    public static final short PACKET_TYPE_LOCAL_SESSION_HANDSHAKE = 8;
    public static final short PACKET_TYPE_LOCAL_SESSION_HANDSHAKE_RESULT = 9;
    public static final short PACKET_TYPE_LOCAL_RESET = 10;
    public static final short PACKET_TYPE_LOCAL_SYNC = 11;
    public static final short PACKET_TYPE_LOCAL_DATA_POINT_SET = 12;
    public static final short PACKET_TYPE_LOCAL_DATA_POINT_SET_RESULT = 13;
    public static final short PACKET_TYPE_LOCAL_DATA_POINT_GET = 14;
    public static final short PACKET_TYPE_LOCAL_DATA_POINT_GET_RESULT = 15;
    public static final short PACKET_TYPE_LOCAL_TICKET_GET = 16;
    public static final short PACKET_TYPE_LOCAL_TICKET_GET_RESULT = 17;

    /**
     * 0x66 and 0x67 are 102 and 103 in decimal, again a request/result pair differing by one, kept
     * apart from the 1–17 run.
     */
    public static final short PACKET_TYPE_LOCAL_PROBE = 0x66;
    public static final short PACKET_TYPE_LOCAL_PROBE_RESULT = 0x67;

    public static final short PACKET_TYPE_LOCAL_FACTORY_TEST = 127;

    /**
     * Cloud codes reuse values from the local set, for example 6 is both CLOUD_SYNC and
     * LOCAL_PAIRING_RESULT, so a type must be read together with the channel it arrived on.
     */
    public static final short PACKET_TYPE_CLOUD_SYNC = 6;
    public static final short PACKET_TYPE_CLOUD_DATA_POINT_SET = 7;
    public static final short PACKET_TYPE_CLOUD_DATA_POINT_SET_RESULT = 8;
    public static final short PACKET_TYPE_CLOUD_DATA_POINT_GET = 9;
    public static final short PACKET_TYPE_CLOUD_DATA_POINT_GET_RESULT = 10;
    public static final short PACKET_TYPE_CLOUD_APP_OFFLINE = 11;
    public static final short PACKET_TYPE_CLOUD_NOTIFY_EVENT = 13;
    public static final short PACKET_TYPE_CLOUD_SYS_EVENT = 14;
    public static final short PACKET_TYPE_CLOUD_SUBSCRIPTION = 15;
    public static final short PACKET_TYPE_CLOUD_SUBSCRIPTION_RESULT = 16;
    public static final short PACKET_TYPE_CLOUD_TICKET_GET = 21;
    public static final short PACKET_TYPE_CLOUD_TICKET_GET_RESULT = 22;

    /**
     * Probe, probe result and device state have codes 32–34 and appear below only as short topics
     * ($w, $x, $y).
     */
    public static final short PACKET_TYPE_CLOUD_PROBE = 32;
    public static final short PACKET_TYPE_CLOUD_PROBE_RESULT = 33;
    public static final short PACKET_TYPE_CLOUD_DEVICE_STATE = 34;

    // MQTT Topic, 包含变量需要动态替换
    public static final String PACKET_MQTT_TOPIC_LOCAL_CLIENT_RESULT = "$xlink/device/{client_id}/client/result";
    /**
     * {client_id} templates are completed by buildClientTopic, which lowercases the ID, so "AB12"
     * yields "$xlink/device/ab12/info/get".
     */
    public static final String PACKET_MQTT_TOPIC_LOCAL_DEVICE_INFO = "$xlink/device/{client_id}/info/get";
    public static final String PACKET_MQTT_TOPIC_LOCAL_DEVICE_INFO_RESULT = "$xlink/device/{client_id}/info/get/result";
    public static final String PACKET_MQTT_TOPIC_LOCAL_PAIRING_HANDSHAKE = "$xlink/device/{client_id}/pairing/handshake";
    public static final String PACKET_MQTT_TOPIC_LOCAL_PAIRING_HANDSHAKE_RESULT = "$xlink/device/{client_id}/pairing/handshake/result";
    /**
     * Only buildPairingSessionTopic fills {pairing_session_id}; buildClientTopic and
     * buildSessionTopic leave these two templates untouched.
     */
    public static final String PACKET_MQTT_TOPIC_LOCAL_PAIRING = "$xlink/device/{pairing_session_id}/pairing";
    public static final String PACKET_MQTT_TOPIC_LOCAL_PAIRING_RESULT = "$xlink/device/{pairing_session_id}/pairing/result";
    public static final String PACKET_MQTT_TOPIC_LOCAL_DISCONNECT = "$xlink/device/{client_id}/disconnect";
    public static final String PACKET_MQTT_TOPIC_LOCAL_SESSION_HANDSHAKE = "$xlink/device/{client_id}/session/handshake";
    public static final String PACKET_MQTT_TOPIC_LOCAL_SESSION_HANDSHAKE_RESULT = "$xlink/device/{client_id}/session/handshake/result";
    /**
     * The nine {session_id} templates from here to the ticket result, plus the two probe
     * templates, make up the eleven topics that TOPIC_COUNT_SESSION_SUBSCRIBED counts.
     */
    public static final String PACKET_MQTT_TOPIC_LOCAL_DEVICE_RESULT = "$xlink/device/{session_id}/session/result";
    public static final String PACKET_MQTT_TOPIC_LOCAL_RESET = "$xlink/device/{session_id}/reset";
    public static final String PACKET_MQTT_TOPIC_LOCAL_DATA_POINT_SYNC = "$xlink/device/{session_id}/datapoint/sync";
    public static final String PACKET_MQTT_TOPIC_LOCAL_DATA_POINT_SET = "$xlink/device/{session_id}/datapoint/set";
    public static final String PACKET_MQTT_TOPIC_LOCAL_DATA_POINT_SET_RESULT = "$xlink/device/{session_id}/datapoint/set/result";
    public static final String PACKET_MQTT_TOPIC_LOCAL_DATA_POINT_GET = "$xlink/device/{session_id}/datapoint/get";
    public static final String PACKET_MQTT_TOPIC_LOCAL_DATA_POINT_GET_RESULT = "$xlink/device/{session_id}/datapoint/get/result";
    public static final String PACKET_MQTT_TOPIC_LOCAL_TICKET_GET = "$xlink/device/{session_id}/ticket/get";
    public static final String PACKET_MQTT_TOPIC_LOCAL_TICKET_GET_RESULT = "$xlink/device/{session_id}/ticket/get/result";

    public static final String PACKET_MQTT_TOPIC_LOCAL_PROBE = "$xlink/device/{session_id}/probe";
    public static final String PACKET_MQTT_TOPIC_LOCAL_PROBE_RESULT = "$xlink/device/{session_id}/probe/result";

    /**
     * The factory test topic is keyed by client ID, not session ID, so it must go through
     * buildClientTopic.
     */
    public static final String PACKET_MQTT_TOPIC_LOCAL_FACTORY_TEST = "$xlink/device/{client_id}/production/test";

    /**
     * Device templates take a numeric ID through buildDeviceTopic; device 1000 gives
     * "$xlink/device/1000/datapoint/sync".
     */
    public static final String PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_SYNC = "$xlink/device/{device_id}/datapoint/sync";
    /**
     * In each short form, the character after $ is the matching cloud packet type written as one
     * base-36 digit: $6 for 6, $a for 10, $g for 16, $l for 21, $y for 34.
     */
    public static final String PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_SYNC_SHORT = "$6/{device_id}";
    public static final String PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_SET = "$xlink/device/{device_id}/datapoint/set";
    public static final String PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_SET_SHORT = "$7/{device_id}";
    public static final String PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_SET_RESULT = "$xlink/device/{device_id}/datapoint/set/result";
    public static final String PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_SET_RESULT_SHORT = "$8/{device_id}";
    public static final String PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_GET = "$xlink/device/{device_id}/datapoint/get";
    public static final String PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_GET_SHORT = "$9/{device_id}";
    public static final String PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_GET_RESULT = "$xlink/device/{device_id}/datapoint/get/result";
    public static final String PACKET_MQTT_TOPIC_CLOUD_DATA_POINT_GET_RESULT_SHORT = "$a/{device_id}";
    /**
     * {app_id} templates are filled by buildAppTopic with the decimal app ID, e.g. 7 gives
     * "$xlink/app/7/state/offline".
     */
    public static final String PACKET_MQTT_TOPIC_CLOUD_APP_OFFLINE = "$xlink/app/{app_id}/state/offline";
    public static final String PACKET_MQTT_TOPIC_CLOUD_OFFLINE_SHORT = "$b/{app_id}";
    public static final String PACKET_MQTT_TOPIC_CLOUD_NOTIFY_EVENT = "$xlink/app/{app_id}/notify/event";
    public static final String PACKET_MQTT_TOPIC_CLOUD_NOTIFY_EVENT_SHORT = "$d/{app_id}";
    /**
     * These topics have no placeholder, so every build* helper returns them unchanged.
     */
    public static final String PACKET_MQTT_TOPIC_CLOUD_SYS_EVENT = "$xlink/sys/event";
    public static final String PACKET_MQTT_TOPIC_CLOUD_SYS_EVENT_SHORT = "$e";
    public static final String PACKET_MQTT_TOPIC_CLOUD_SUBSCRIBE_DEVICE = "$xlink/sub";
    public static final String PACKET_MQTT_TOPIC_CLOUD_SUBSCRIBE_DEVICE_SHORT = "$f";
    public static final String PACKET_MQTT_TOPIC_CLOUD_SUBSCRIBE_DEVICE_RESULT = "$xlink/sub/result/{app_id}";
    public static final String PACKET_MQTT_TOPIC_CLOUD_SUBSCRIBE_DEVICE_RESULT_SHORT = "$g/{app_id}";
    public static final String PACKET_MQTT_TOPIC_CLOUD_TICKET_GET = "$xlink/device/{device_id}/ticket/get";
    public static final String PACKET_MQTT_TOPIC_CLOUD_TICKET_GET_SHORT = "$l/{device_id}";
    public static final String PACKET_MQTT_TOPIC_CLOUD_TICKET_GET_RESULT = "$xlink/device/{device_id}/ticket/get/result";
    public static final String PACKET_MQTT_TOPIC_CLOUD_TICKET_GET_RESULT_SHORT = "$m/{device_id}";

    public static final String PACKET_MQTT_TOPIC_CLOUD_PROBE_SHORT = "$w/{device_id}";
    public static final String PACKET_MQTT_TOPIC_CLOUD_PROBE_RESULT_SHORT = "$x/{device_id}";
    public static final String PACKET_MQTT_TOPIC_CLOUD_DEVICE_STATE_SHORT = "$y/{device_id}";

    /**
     * This must equal both the number of session templates and the highest increment below (11).
     * XLinkCoreProtocolInterceptor returns it as the count for the eleven topics it builds.
     */
    public static final int TOPIC_COUNT_SESSION_SUBSCRIBED = 11;

    /**
     * Increments 1–11 are the keys of the session topic map. They must stay distinct, because a
     * repeated value would overwrite an earlier HashMap entry and leave fewer than 11 topics.
     */
    public static final int TOPIC_ID_SESSION_DEVICE_RESET_INCREMENT = 1;
    public static final int TOPIC_ID_SESSION_DEVICE_DP_SYNC_INCREMENT = 2;
    public static final int TOPIC_ID_SESSION_DEVICE_DP_SET_INCREMENT = 3;
    public static final int TOPIC_ID_SESSION_DEVICE_DP_GET_INCREMENT = 4;
    public static final int TOPIC_ID_SESSION_DEVICE_TICKET_GET_INCREMENT = 5;
    public static final int TOPIC_ID_SESSION_DEVICE_RESULT_INCREMENT = 6;
    public static final int TOPIC_ID_SESSION_DEVICE_DP_SET_RESULT_INCREMENT = 7;
    public static final int TOPIC_ID_SESSION_DEVICE_DP_GET_RESULT_INCREMENT = 8;
    public static final int TOPIC_ID_SESSION_DEVICE_TICKET_GET_RESULT_INCREMENT = 9;
    public static final int TOPIC_ID_SESSION_DEVICE_PROBE_INCREMENT = 10;
    public static final int TOPIC_ID_SESSION_DEVICE_PROBE_RESULT_INCREMENT = 11;

    /**
     * 64526–64532 form one consecutive block for the client and pairing topics, while 64408 stands
     * apart. All of them fit in an unsigned 16-bit value (at most 65535).
     */
    public static final int TOPIC_ID_CLIENT_SESSION_HANDSHAKE_RESULT = 64526;
    public static final int TOPIC_ID_CLIENT_SESSION_HANDSHAKE = 64527;
    public static final int TOPIC_ID_CLIENT_DISCONNECT = 64528;
    public static final int TOPIC_ID_SESSION_PAIRING_PAIR_RESULT = 64529;
    public static final int TOPIC_ID_SESSION_PAIRING_PAIR = 64530;
    public static final int TOPIC_ID_CLIENT_PAIRING_HANDSHAKE_RESULT = 64531;
    public static final int TOPIC_ID_CLIENT_PAIRING_HANDSHAKE = 64532;
    public static final int TOPIC_ID_CLIENT_FACTORY_TEST = 64408;

    public static String buildDeviceTopic(String topic, int deviceId) {
        // String.replace swaps every occurrence, and Integer.toString keeps a minus sign, so −5
        // yields "$xlink/device/-5/...".
        return topic.replace("{device_id}", Integer.toString(deviceId));
    }

    public static String buildClientTopic(String topic, String clientId) {
        // A null ID returns the template with "{client_id}" still in it, rather than throwing.
        if (null != clientId) {
            return topic.replace("{client_id}", clientId.toLowerCase());
        }
        return topic;
    }

    public static String buildSessionTopic(String topic, String sessionId) {
        if (null != sessionId) {
            // The ID is lowercased, so session "AbC" and "abc" produce the same topic string.
            return topic.replace("{session_id}", sessionId.toLowerCase());
        }
        return topic;
    }

    public static String buildPairingSessionTopic(String topic, String pairingSessionId) {
        // Null also leaves the placeholder in place here. This is the only helper that fills
        // pairing templates.
        if (null != pairingSessionId) {
            return topic.replace("{pairing_session_id}", pairingSessionId.toLowerCase());
        }
        return topic;
    }

    public static String buildAppTopic(String topic, int appId) {
        // The app ID is printed in decimal without padding.
        return topic.replace("{app_id}", Integer.toString(appId));
    }
}
