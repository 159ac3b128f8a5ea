/*
 * Subscribe reply fields; isSuccess holds only when ret equals 1.
 */
package cn.aldevia.sdk.core.java.model.cloud;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class SubscribeResponsePacket extends TLVHeaderPacket {

	public short msgId;

	public byte ret;

	public byte[] ticket;

	public int deviceId;

	public boolean isSuccess() {
		return ret == 1;
	}
}
