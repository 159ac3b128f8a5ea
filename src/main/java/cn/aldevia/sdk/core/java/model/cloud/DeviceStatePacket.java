/*
 * Field holder for a reported device state, filled outside this class since it has no builder;
 * toString renders it as JSON-style text with the payload in hex.
 */
package cn.aldevia.sdk.core.java.model.cloud;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

// 上报设备状态
public class DeviceStatePacket extends TLVHeaderPacket {

	public short stateType;

	public short payloadLen;

	public byte[] payload;


	@Override
	public String toString() {
		return "{" + "\"stateType\":" + this.stateType + ",\"payloadLen\":" + this.payloadLen
				+ ",\"payload\":\"" + ByteUtil.bytesToHex(this.payload) + '\"' + '}';
	}

}
