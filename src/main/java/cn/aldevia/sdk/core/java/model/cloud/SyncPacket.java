/*
 * Parsed sync data whose flag bits 7, 6, 4 and 3 mark name, data point, unpush and timestamp; a
 * flag of 0x88 sets name and timestamp.
 */
package cn.aldevia.sdk.core.java.model.cloud;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class SyncPacket extends TLVHeaderPacket {

	public byte dataFlag;

	public short nameLen;

	public byte[] name;

	public long timestamp;

	public byte[] payload;

	public boolean hasDataPointInfo() {
		return ((dataFlag >> 6) & 1) == 1;
	}

	public boolean hasNameInfo() {
		return ((dataFlag >> 7) & 1) == 1;
	}

	public boolean hasUnpushFlag() {
		return ((dataFlag >> 4) & 1) == 1;
	}

	public boolean hasTimestamp() {
		return ((dataFlag >> 3) & 1) == 1;
	}
}
