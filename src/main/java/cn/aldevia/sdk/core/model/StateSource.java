package cn.aldevia.sdk.core.model;

/**
 * Which connection a device state change came from.
 */
public enum StateSource {
    LOCAL,
    CLOUD
}
