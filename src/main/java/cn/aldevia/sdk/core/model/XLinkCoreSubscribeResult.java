/*
 * Carries a message id, device id and result byte, all set through setters; of the three, only the
 * device id can be read back here.
 */
package cn.aldevia.sdk.core.model;

/**
 * The cloud's answer to a device subscription.
 */
public class XLinkCoreSubscribeResult {
    private short msgId;
    private int deviceId;
    private byte result;

    public void setMsgId(short msgId) {
        this.msgId = msgId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setResult(byte result) {
        this.result = result;
    }
}
