/*
 * Builds a cloud probe tlv packet like the local probe but without a timestamp, so getLength adds
 * 4 fixed body bytes plus the index bytes. In the flag byte, bit 6 chooses the time zone of
 * returned times and bit 7 the dp mode.
 */
package cn.aldevia.sdk.core.java.models.tlv;

import cn.aldevia.sdk.common.ByteUtil;

public class TlvProbeCloud extends TLVHeader<TlvProbeCloud> {
    public short msgId; // 包ID
    public byte flag; // 标志位 bit[7] 决定是否是调用dp模板, 为1表示使用dp模板, 0表示不使用
    // bit[6] 在 bit[7]=1时才有效, 用来决定返回的时间是否使用设备的时区, 为1表示使用设备的时区, 否则使用UTC格林威治时间
    public byte count; // 有效Index的个数
    public byte[] indexs; // 有效的dp在数组中的Index, 如果bit[7]=1, index=点索引值
    // datapoints: 变长的datapoint值

    @Override
    public int getLength() {
        int length = super.getLength();

        length += 2 + 1 + 1 + ByteUtil.getBytesLength(indexs);

        return length;
    }

    public TlvProbeCloud setUnitTimeZone(boolean current) {
        // Only bit 6 changes, so this can be called before or after setDpTemplate.
        flag = ByteUtil.setBit(flag, 6, current);
        return this;
    }

    public TlvProbeCloud setMsgId(short msgId) {
        this.msgId = msgId;
        return this;
    }

    public TlvProbeCloud setDpTemplate(boolean isDpValue) {
        flag = ByteUtil.setBit(flag, 7, !isDpValue);
        return this;
    }

    public TlvProbeCloud setDpIndexs(int... indexs) {
        // Uses the same one-byte conversion as the local probe. For example, three indexes give
        // count 3 and a 3-byte array, which adds 3 to getLength.
        this.count = ByteUtil.intSubLastByte(indexs != null ? indexs.length : 0);
        if (this.count > 0) {
            this.indexs = new byte[count];
            for (int i = 0; i < count; i++) {
                this.indexs[i] = ByteUtil.intSubLastByte(indexs[i]);
            }
        }
        return this;
    }
}
