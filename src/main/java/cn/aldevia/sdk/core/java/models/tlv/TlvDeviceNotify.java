/*
 * Describes a device-notify tlv packet holding header fields, a bound byte and at most one
 * FrameDeviceNotify.
 */
package cn.aldevia.sdk.core.java.models.tlv;

import cn.aldevia.sdk.core.java.models.frame.FrameDeviceNotify;

public class TlvDeviceNotify extends TLVHeader {
    public short msgId; // 包ID
    public byte protocolVersion; // 协议版本
    public short reserved; // 保留
    public byte bound; // 绑定状态
    public FrameDeviceNotify deviceNotify; // 设备通知包（一次只有1帧）

    @Override
    public int getLength() {
        int length = super.getLength();

        // This covers msgId, protocolVersion, reserved and bound; a null frame adds nothing, so
        // the minimum is 10.
        length += (2 + 1 + 2 + 1);

        if (deviceNotify != null) {
            length += deviceNotify.getLength();
        }

        return length;
    }
}
