package cn.aldevia.sdk.core.java.models.tlv;

/**
 * msgId, ret and timestamp come from TLVResultHeader; use isSuccess to check ret.
 */
public class TlvProbeResult extends TLVResultHeader {

    public byte flag; // 标志位 bit[7] 决定是否是调用dp模板, 为1表示使用dp模板, 0表示不使用
    public byte[] datapoints; // 变长的datapoint的值
}
