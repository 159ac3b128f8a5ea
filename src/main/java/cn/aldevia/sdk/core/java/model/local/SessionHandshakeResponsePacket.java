package cn.aldevia.sdk.core.java.model.local;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

/**
 * 会话握手响应包
 */
public class SessionHandshakeResponsePacket extends TLVHeaderPacket {

    //2bytes 消息ID，与请求消息ID相同
    public short msgId;
    //1bytes设备收到请求后，返回的错误码
    // 0代表成功
    public byte ret;
    //设备为本次连接提供的SessionId
    public byte[] sessionId;
    //1bytes 网络通讯协议
    public byte networkProtocolType;
    //2bytes 设备端的DH公钥长度
    public short devSessionPubKeyLen;
    //设备端的DH公钥
    public byte[] devSessionPubKey;

    /**
     * Only ret 0 counts as success; any other byte is an error code from the device.
     */
    public boolean isSuccess() {
        return ret == 0;
    }

}
