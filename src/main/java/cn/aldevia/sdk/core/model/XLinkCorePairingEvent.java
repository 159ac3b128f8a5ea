/*
 * Enumerates pairing events: unknown, pairing in progress, bound and pairing failure.
 */
package cn.aldevia.sdk.core.model;

public enum XLinkCorePairingEvent {

    PAIRING_EVENT_UNKNOWN,
    PAIRING_EVENT_PAIRING,
    PAIRING_EVENT_BOUND,
    PAIRING_EVENT_PAIRING_FAIL,
}
