/*
 * Builds a probe tlv packet with a timestamp, a message id, a flag byte whose bit 7 selects the dp
 * mode, and dp indexes stored one byte each. getLength adds 8 fixed body bytes plus the index
 * bytes to the 4-byte header.
 */
package cn.aldevia.sdk.core.java.models.tlv;

import cn.aldevia.sdk.common.ByteUtil;

public class TlvProbe extends TLVHeader<TlvProbe> {
    public int timestamp; // 时间戳
    public short msgId; // 包ID
    public byte flag; // 标志位 bit[7] 决定是否是调用dp模板, 为1表示使用dp模板, 0表示不使用
    public byte count; // 有效Index的个数
    public byte[] indexs; // 有效的dp在数组中的Index, 如果bit[7]=1, index=点索引值
    // datapoints: 变长的datapoint值

    @Override
    public int getLength() {
        int length = super.getLength();

        length += 4 + 2 + 1 + 1 + ByteUtil.getBytesLength(indexs);

        return length;
    }

    public TlvProbe setTimeStamp(int timeStamp) {
        this.timestamp = timeStamp;
        return this;
    }

    public TlvProbe setMsgId(short msgId) {
        this.msgId = msgId;
        return this;
    }

    public TlvProbe setDpTemplate(boolean isDpValue) {
        // Bit 7 receives the negation of the argument, so passing true clears it and passing false
        // sets it.
        flag = ByteUtil.setBit(flag, 7, !isDpValue);
        return this;
    }

    public TlvProbe setDpIndexs(int... indexs) {
        // The count and each index go through ByteUtil.intSubLastByte into one byte. When the
        // resulting count is not positive, for example for null or no arguments, indexs keeps its
        // earlier value.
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
