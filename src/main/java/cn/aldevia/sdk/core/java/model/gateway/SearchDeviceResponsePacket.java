/*
 * Plain reply holder for a device search, holding a result code, a device count and a device list.
 * The fields are public and set directly, and isSuccess is true only when ret is 0.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.util.List;

public class SearchDeviceResponsePacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;
    public byte ret;
    public short deviceCount;
    public List<DeviceGatewayInfoResponsePacket> devices;

    public boolean isSuccess() {
        return ret == 0;
    }
}
