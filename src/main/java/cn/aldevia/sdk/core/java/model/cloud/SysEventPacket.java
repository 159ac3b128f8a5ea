/*
 * Holds a system event's type, declared length and payload, and toString prints them with the
 * payload as hex text.
 */
package cn.aldevia.sdk.core.java.model.cloud;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

/**
 * 系统类事件
 */
public class SysEventPacket extends TLVHeaderPacket {

	public short eventType;

	public short eventLen;

	public byte[] eventPayload;

	@Override
	public String toString() {
		return "SysEventPacket{" + "eventType=" + eventType + ", eventLen=" + eventLen +
				", eventPayload=" + ByteUtil.bytesToHex(eventPayload) + '}';
	}
}
