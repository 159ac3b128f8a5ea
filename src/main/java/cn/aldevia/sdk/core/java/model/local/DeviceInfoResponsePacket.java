/*
 * Holds the fields of a device-info reply: product id and MAC bytes with their lengths, protocol
 * version, bound flag and three TLV frames for encryption and key exchange.
 */
package cn.aldevia.sdk.core.java.model.local;

import cn.aldevia.sdk.core.java.model.TLVFramePacket;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class DeviceInfoResponsePacket extends TLVHeaderPacket {
    public short msgId;

    /**
     * Each length byte sits beside the array it describes.
     */
    public byte pidLen;
    public byte[] pid;
    public byte macLen;
    public byte[] mac;

    //协议版本
    public byte protocolVersion;

    //配网成功标识
    public byte bound;

    //加密方式
    public TLVFramePacket encryptionMethod;
    //密钥交换方式
    public TLVFramePacket keyExchangeMethod;
    //密钥交换(dhParamP)长度
    public TLVFramePacket keyExchangeMaxPParamLength;
}
