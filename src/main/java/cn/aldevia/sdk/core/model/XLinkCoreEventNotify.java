/*
 * Carries one event notification: sender type and ID, a flag byte, a message type and a raw
 * payload. All five are public fields with no validation. toString prints the payload byte by byte
 * through Arrays.toString.
 */
package cn.aldevia.sdk.core.model;

import java.io.Serializable;
import java.util.Arrays;

public class XLinkCoreEventNotify implements Serializable {
    public static final short TYPE_STATE_DEVICE_ONLINE      = 1;
    public static final short TYPE_STATE_DEVICE_OFFLINE     = 2;
    public byte fromType;
    public int  fromId;
    public byte    notifyFlags;
    public short   messageType;
    public byte[]  payload;

    @Override
    public String toString() {
        return "XLinkCoreEventNotify{" +
                "fromType=" + fromType +
                ", fromId=" + fromId +
                ", notifyFlags=" + notifyFlags +
                ", messageType=" + messageType +
                ", payload=" + Arrays.toString(payload) +
                '}';
    }
}
