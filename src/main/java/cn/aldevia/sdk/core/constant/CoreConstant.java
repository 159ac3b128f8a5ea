/*
 * Default values for the SDK core: ping intervals and keep-alive values for cloud and local
 * sessions, connection and task timeouts, the default server endpoint, trust-store settings,
 * markers for where a message came from, and the event names sent when a session closes.
 */
package cn.aldevia.sdk.core.constant;

public class CoreConstant {

    public static final int DEFAULT_CLOUD_PING_INTERVAL = 10 * 1000;
    public static final short DEFAULT_CLOUD_KEEP_ALIVE = 60;

    public static final int DEFAULT_LOCAL_PING_INTERVAL = 10 * 1000;
    public static final short DEFAULT_LOCAL_KEEP_ALIVE = 60;

    public static final float DEFAULT_MQTT_SN_CLIENT_KEEP_ALIVE_FACTOR = 2.5f;

    public static final int DEFAULT_MQTT_CONNECT_TIMEOUT = 15;
    public static final int DEFAULT_LOCAL_TASK_TOTAL_TIMEOUT_NORMAL = 16 * 1000;
    public static final int DEFAULT_LOCAL_TASK_TIMEOUT_NORMAL = 5 * 1000;

    public static final String DEFAULT_SERVER_ADDRESS = "mqtt.iot-cloud.example";
    public static final int DEFAULT_SERVER_PORT = 1884;

    public static final String DEFAULT_SSL_TRUST_STORE_FILE_NAME = "";
    public static final String DEFAULT_SSL_TRUST_STORE_PASSWORD = "";

    /**
     * The source markers differ by sign: local is negative, cloud is positive, and zero means the
     * source is not known.
     */
    public static final int FROM_UNKNOWN = 0;
    public static final int FROM_LOCAL = -1;
    public static final int FROM_CLOUD = 1;

    public static final String EVENT_CLOUD_SESSION_CLOSED = "cloud_session_closed";
    public static final String EVENT_LOCAL_SESSION_CLOSED = "local_session_closed";

}
