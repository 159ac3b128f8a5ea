/*
 * Two states only, with nothing between attached and detached.
 */
package cn.aldevia.sdk.core.model;

/**
 * Whether a device is attached to the local broker with its client info known.
 */
public enum XLinkCoreLocalConnectionState {
    CONNECTED,
    DISCONNECTED
}
