/*
 * Parsed get response: ret 0 means success, and flag bits 7 and 6 mark the name and data point
 * parts, so a flag of 0xC0 reports both.
 */
package cn.aldevia.sdk.core.java.model.cloud;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class GetResponsePacket extends TLVHeaderPacket {

	public short msgId;

	public byte ret;

	public byte flag;

	public short nameLen;

	public byte[] name;

	public byte[] payload;

	public boolean isSuccess() {
		return ret == 0;
	}

	public boolean hasDataPointInfo() {
		return (flag & (1 << 6)) != 0;
	}

	public boolean hasNameInfo() {
		return (flag & (1 << 7)) != 0;
	}
}
