/*
 * Holds a set response's timestamp, message ID and result code. isSuccess compares the code, read
 * as unsigned, with RET_CODE_SUCCESS.
 */
package cn.aldevia.sdk.core.java.model.local;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

/**
 * 设置返回包
 */
public class SetResponsePacket extends TLVHeaderPacket {

    public static final int RET_CODE_SUCCESS = 0x00;
    public static final int RET_CODE_FAIL = 0x01;
    public static final int RET_CODE_UNAUTH = 0x02;

    public int timestamp;
    public short msgId;
    public byte ret;

    public boolean isSuccess() {
        return RET_CODE_SUCCESS == (ret & 0xff);
    }
}
