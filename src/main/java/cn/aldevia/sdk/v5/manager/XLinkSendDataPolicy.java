/*
 * Plain constants with no fields; the sending code decides what each one does.
 */
package cn.aldevia.sdk.v5.manager;

/**
 * which way data is sent to a device: AUTO tries the local session first, CLOUD_FIRST the cloud
 */
public enum XLinkSendDataPolicy {
    AUTO,
    LOCAL_ONLY,
    CLOUD_ONLY,
    CLOUD_FIRST
}
