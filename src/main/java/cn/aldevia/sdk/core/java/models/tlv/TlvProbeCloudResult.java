package cn.aldevia.sdk.core.java.models.tlv;

/**
 * getLength is inherited, so it returns only the 4-byte header.
 */
public class TlvProbeCloudResult extends TLVHeader<TlvProbeCloudResult> {

    public int timestamp; // 时间戳
    public short msgId; // 包ID
    public byte flag; // 标志位 bit[7] 决定是否是调用dp模板, 为1表示使用dp模板, 0表示不使用
    public byte[] datapoints; // 变长的datapoint的值
}
