package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

/**
 * 通过网关查询的设备信息
 * 例：
 * <pre>
 *     +-----+-----+--------+--------+--------+
 *     | Tag | Len | packet |   ...  |   CRC  |
 *     +-----+-----+--------+--------+--------+
 *     | 0xE0|0x14 |  value |    ... |        |
 *     +-----+-----+--------+--------+--------+
 *     |   20 Byte + n Byte     |        4     |
 *     +-----+-----+--------+--------+--------+
 *
 *     +--------+--------+--------+--------+--------+--------+--------+
 *     |  msgId |  bound |  mac   | macLen |   pid  | pidLen |  var   |
 *     +--------+--------+--------+--------+--------+--------+--------+
 *     |    2   |    1   |        |    1   |        |    1   |    ..  |
 *     +--------+--------+--------+--------+--------+--------+--------+
 * </pre>
 * <p>
 */
public class DeviceGatewayInfoResponsePacket extends TLVHeaderPacket {

    /**
     * Echoes the msgId of the request this answers, so a reply can be matched to its request.
     */
    public short msgId;
    /**
     * 0x01: not bound
     * 0x02: bound by myself
     * others: bound by others
     */
    public byte bound;
    public byte protocolVersion;

    public byte macLen;
    public byte[] mac;

    public byte pidLen;
    public byte[] pid;

    public OptionFrame keyExchangeMethod;
    public OptionFrame keyExchangeMaxPParamLength;
    public OptionFrame encryptionMethod;

    public ExtendedGatewayInfo extendedInfo;

    /**
     * True when bytes remain past the fixed fields and the three optional frames, meaning an
     * extended info frame follows.
     */
    public boolean hasExtendedInfo() {
        // Each present option frame costs its value length plus 3 header bytes (1 tag, 2 length).
        // Example: packetLen 40, mac 6, pid 16, one 1-byte frame gives 40-5-6-1-16-4 = 8, so true.
        int otherOptionFrameLenght = packetLen
                - 2//msg id
                - 1//bound
                - 1//protocol version
                - 1//mac len
                - macLen
                - 1//pid len
                - pidLen
                - (keyExchangeMethod != null ? keyExchangeMethod.packetLen + 3 : 0)//key exchange method
                - (keyExchangeMaxPParamLength != null ? keyExchangeMaxPParamLength.packetLen + 3 : 0)//key exchange
                - (encryptionMethod != null ? encryptionMethod.packetLen + 3 : 0);//encryption method
        // Zero or negative means nothing is left over; negative also arises if the fields disagree
        // with packetLen.
        return otherOptionFrameLenght > 0;
    }
}
