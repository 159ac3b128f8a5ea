/*
 * Models the device-discovery frame carried inside a discovery tlv packet. The setters turn a pid
 * string and a hex mac string into bytes and record their lengths. getLength adds the
 * length-prefixed fields to the 3-byte frame header, and putJson adds them to the JSON built by
 * the inherited toString. The mac part counts toward the length only when frameType is 1.
 */
package cn.aldevia.sdk.core.java.models.frame;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.JsonBuilder;
import cn.aldevia.sdk.common.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * 设备发现包帧
 *
 * @see cn.aldevia.sdk.core.java.models.tlv.TlvDeviceDiscover
 */
public class FrameDeviceDiscover extends FrameHeader<FrameDeviceDiscover> {

    // 默认框架
    /*
     +-----------+--------+
     | pidLength | pid    |
     +-----------+--------+
     | 2介        | 不定   |
     +-----------+--------+
     */
    public short pidLen;
    public byte[] pid;

    // 带mac地址的框架
    /*
     +-----------+--------+--------+-----------+
     | pidLength | pid    | macLen | mac       |
     +-----------+--------+--------+-----------+
     | 2介        | 不定   | 2介    | 长度为macLen|
     +-----------+--------+--------+-----------+
     */
    public short macLen;
    public byte[] mac;

    @Override
    public int getLength() {
        // Each variable field has a 2-byte length prefix, hence the +2. For example, with
        // frameType 1, a 3-byte pid and a 6-byte mac, the total is 3 + (3 + 2) + (6 + 2) = 16.
        int length = super.getLength() + (pidLen + 2);
        if (frameType == 1) { // 带mac地址格式的才多mac信息
            length += (macLen + 2);
        }

        return length;
    }

    /**
     * 添加mac地址
     */
    public FrameDeviceDiscover setMac(String mac) {
        // The length is taken from the converted bytes, so mac and macLen stay in step only when
        // they are set through this method.
        this.mac = ByteUtil.hexToBytes(mac);
        this.macLen = ByteUtil.getBytesLengthForShort(this.mac);
        return this;
    }

    public FrameDeviceDiscover setPid(String pid) {
        this.pid = StringUtil.getBytes(pid);
        this.pidLen = ByteUtil.getBytesLengthForShort(this.pid);
        return this;
    }

    @Override
    protected void putJson(@NotNull JsonBuilder builder) {
        super.putJson(builder);
        builder
                .put("pidLen", pidLen).putBytesToString("pid", pid)
                .put("macLen", macLen).putBytesToHex("mac", mac);
    }
}
