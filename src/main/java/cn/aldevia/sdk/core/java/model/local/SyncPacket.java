/*
 * Holds a device push: a timestamp and a server time, a flag byte, an optional name and a payload,
 * with helpers that each test one bit of dataFlag.
 */
package cn.aldevia.sdk.core.java.model.local;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

/**
 * 设备推送包
 */
public class SyncPacket extends TLVHeaderPacket {

    public int timestamp;
    public long serverTime;
    public byte dataFlag;
    public short nameLen;
    public byte[] name;
    public byte[] payload;

    /**
     * @return 是否携带数据点信息
     */
    public boolean hasDataPointInfo() {
        // Shifting and then masking with 0x01 isolates one bit, whatever the sign extension. For
        // dataFlag 0xC0, bits 7 and 6 are set, so hasNameInfo and hasDataPointInfo are true and
        // the other two helpers are false.
        return ((dataFlag >> 6) & 0x01) == 0x01;
    }

    /**
     * @return 是否包含 name 字段
     */
    public boolean hasNameInfo() {
        return ((dataFlag >> 7) & 0x01) == 0x01;
    }

    /**
     * @return 是否带有未推送标志
     */
    public boolean hasUnpushFlag() {
        return ((dataFlag >> 4) & 0x01) == 0x01;
    }

    public boolean hasTimestamp() {
        return ((dataFlag >> 3) & 0x01) == 1;
    }

}
