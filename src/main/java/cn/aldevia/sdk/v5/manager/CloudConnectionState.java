/*
 * CONNECTING lies between the other two while an attempt is under way.
 */
package cn.aldevia.sdk.v5.manager;

/**
 * state of the cloud MQTT connection
 */
public enum CloudConnectionState {
    CONNECTED,
    CONNECTING,
    DISCONNECTED
}
