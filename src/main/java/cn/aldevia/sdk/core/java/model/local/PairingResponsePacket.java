/*
 * Holds a pairing reply: result code, signature bytes with length, pairing id, device type and
 * firmware version.
 */
package cn.aldevia.sdk.core.java.model.local;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class PairingResponsePacket extends TLVHeaderPacket {

    /**
     * Named result codes for ret. isSuccess is true only for RESULT_CODE_NORMAL's value 0.
     */
    public static final int RESULT_CODE_NORMAL = 0;
    public static final int RESULT_CODE_REACH_LIMIT = 1;

    public short msgId;
    public byte ret;

    //Pairing Sign消息长度
    public short pairingSignatureLen;
    //Pairing Sign数据
    public byte[] pairingSignature;
    //配对ID
    public short pairingId;
    //配对设备类型
    public byte deviceType;
    //固件版本
    public short firmwareVersion;

    /**
     * 判断返回包是否成功
     *
     * @return true 成功，false 失败
     */
    public boolean isSuccess() {
        return ret == 0;
    }
}
