/*
 * Enumerates local session states: unknown, verifying, open, verify failure and closed.
 */
package cn.aldevia.sdk.core.model;

public enum XLinkCoreLocalSessionState {

    SESSION_STATE_UNKNOWN,
    SESSION_STATE_VERIFYING,
    SESSION_STATE_OPEN,
    SESSION_STATE_VERIFY_FAILURE,
    SESSION_STATE_CLOSED,

}
