/*
 * Holds a sub-device operation result as raw public fields: MAC, product id and description bytes,
 * each beside a length byte, plus an operation type and a result code. getPid and toString decode
 * the byte arrays to text, and toString prints the MAC as hex.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;

public class XLinkSubDeviceOperationResultEvent {
    public byte[] mac;

    public byte macLen;

    public byte[] pid;

    public byte pidLen;

    public byte operationType;

    public byte code;

    public byte[] desc;

    public byte descLen;

    public String getPid() {
        return StringUtil.getStringEmptyDefault(pid);
    }

    @Override
    public String toString() {
        return "{"
                + "mac:" + ByteUtil.bytesToHex(mac)
                + ",pid:" + StringUtil.getStringEmptyDefault(pid)
                + ",operationType:" + operationType
                + ",code:" + code
                + ",desc:" + StringUtil.getStringEmptyDefault(desc)
                + "}";
    }
}
