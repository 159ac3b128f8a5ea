/*
 * Models the device-notify frame. pid and mac are each stored as bytes with a 2-byte length, set
 * from a string and a hex string, and getLength always counts both, while the discovery frame
 * counts its mac only for frameType 1.
 */
package cn.aldevia.sdk.core.java.models.frame;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;

/**
 * <p>
 * 设备通知 帧
 */
public class FrameDeviceNotify extends FrameHeader<FrameDeviceNotify> {

    /*
         帧结构
         +-----------+--------+-----------+-----------+
         | pidLength | pid    |  macLength|    mac    |
         +-----------+--------+-----------+-----------+
         | 2字节     | 不定长  |  2字节    |   不定长   |
         +-----------+--------+-----------+-----------+
    */

    public short pidLen;
    public byte[] pid;
    public short macLen;
    public byte[] mac;

    @Override
    public int getLength() {
        int length = super.getLength();
        // The 4 covers the two 2-byte length fields. For example, a 3-byte pid and a 6-byte mac
        // give 3 + (3 + 4 + 6) = 16.
        length += (pidLen + 4 + macLen);
        return length;
    }

    public FrameDeviceNotify setMac(String mac) {
        this.mac = ByteUtil.hexToBytes(mac);
        this.macLen = ByteUtil.getBytesLengthForShort(this.mac);
        return this;
    }

    public FrameDeviceNotify setPid(String pid) {
        this.pid = StringUtil.getBytes(pid);
        this.pidLen = ByteUtil.getBytesLengthForShort(this.pid);
        return this;
    }
}
