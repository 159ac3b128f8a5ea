/*
 * Builds a device-discovery tlv packet that wraps at most one FrameDeviceDiscover. Chained setters
 * fill the header fields and the frame, and getLength adds them up for the whole packet.
 */
package cn.aldevia.sdk.core.java.models.tlv;

import cn.aldevia.sdk.core.java.models.frame.FrameDeviceDiscover;

public class TlvDeviceDiscover extends TLVHeader<TlvDeviceDiscover> {

    /*

     构成：
        tlv编码（type，length）| msgId | protocolVersion | reserved | DeviceDiscover

        length:数据包的总长度size(单位byte)

     */

    public short msgId; // 包ID
    public byte protocolVersion; // 协议版本
    public short reserved; // 保留
    public FrameDeviceDiscover deviceDiscover; // 设备发现包（一次只有1帧）

    @Override
    public int getLength() {
        int length = super.getLength();

        // This is msgId (2) + protocolVersion (1) + reserved (2). With no frame attached the total
        // is 4 + 5 = 9, and a 16-byte frame makes it 25.
        length += (2 + 1 + 2);

        if (deviceDiscover != null) {
            length += deviceDiscover.getLength();
        }

        return length;
    }

    public TlvDeviceDiscover setMsgId(short msgId) {
        this.msgId = msgId;
        return this;
    }

    public TlvDeviceDiscover setProtocolVersion(byte protocolVersion) {
        this.protocolVersion = protocolVersion;
        return this;
    }

    public TlvDeviceDiscover setReserved(short reserved) {
        this.reserved = reserved;
        return this;
    }

    public TlvDeviceDiscover setFrameDeviceDiscovers(FrameDeviceDiscover deviceDiscover) {
        this.deviceDiscover = deviceDiscover;
        return this;
    }
}
