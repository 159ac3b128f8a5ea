/*
 * macLen is kept beside mac, and nothing here ties the two together.
 */
package cn.aldevia.sdk.core.model;

/**
 * Gateway event: a sub-device's connection state changed. Filled by its packet parser.
 */
public class XLinkSubDeviceConnectionStateChangeEvent {
    public byte macLen;
    public byte[] mac;
    public byte connectionState;
}
