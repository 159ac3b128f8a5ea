/*
 * Holds four values set one by one through setters; setMac stores the caller's array itself, so
 * later changes to that array also show here.
 */
package cn.aldevia.sdk.core.model;

/**
 * What a device's client info says about it.
 */
public class XLinkCoreDeviceInfo {
    private boolean bound;
    private byte protocolVersion;
    private byte[] mac;
    private String pid;

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public void setProtocolVersion(byte protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setMac(byte[] mac) {
        this.mac = mac;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
