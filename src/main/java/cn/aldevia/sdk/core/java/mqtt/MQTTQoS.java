/*
 * The three MQTT delivery levels in ordinal order; fromIntValue maps 0, 1 and 2 to them and
 * returns null for any other integer.
 */
package cn.aldevia.sdk.core.java.mqtt;

/**
 * QoS
 */
public enum MQTTQoS {

    AT_MOST_ONCE,
    AT_LEAST_ONCE,
    EXACTLY_ONCE;

    public static MQTTQoS fromIntValue(int qosValue) {
        switch (qosValue) {
            case 0:
                return AT_MOST_ONCE;
            case 1:
                return AT_LEAST_ONCE;
            case 2:
                return EXACTLY_ONCE;
            default:
                return null;
        }
    }
}
