/*
 * The constructor copies its three arguments into public, non-final fields, so any holder can
 * change them afterward; the client count is a short.
 */
package cn.aldevia.sdk.core.model;

/**
 * A gateway's status: its mode, its connection state and how many clients have paired with it.
 */
public class XLinkDeviceStatus {
    public byte mode;
    public byte connectionState;
    public short pairedClient;

    public XLinkDeviceStatus(byte mode, byte connectionState, short pairedClient) {
        this.mode = mode;
        this.connectionState = connectionState;
        this.pairedClient = pairedClient;
    }
}
