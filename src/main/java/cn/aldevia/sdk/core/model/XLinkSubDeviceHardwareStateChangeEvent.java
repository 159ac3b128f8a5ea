/*
 * Holds raw public fields; the getters turn the MAC bytes into hex through ByteUtil and the pid
 * bytes into a string through StringUtil, and toString joins both with deviceState.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;

/**
 * Gateway event: a sub-device's hardware state changed. Filled by its packet parser.
 */
public class XLinkSubDeviceHardwareStateChangeEvent {
    public byte macLen;
    public byte[] mac;
    public byte pidLen;
    public byte[] pid;
    public byte deviceState;

    public String getMacAddress() {
        return ByteUtil.bytesToHex(mac);
    }

    public String getPid() {
        return StringUtil.getStringEmptyDefault(pid);
    }

    @Override
    public String toString() {
        return "{mac:" + getMacAddress() + ",pid:" + getPid() + ",deviceState:" + deviceState + "}";
    }
}
