/*
 * Encodes and decodes extended gateway info: an option frame header handled by
 * OptionFrameHeaderPacketPacketParser, then a 4-byte deviceId, a deviceType byte and a
 * length-prefixed clientId. DeviceGatewayInfoResponsePacketPacketParser embeds it and relies on
 * parseLen matching the bytes that parse consumes.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.ExtendedGatewayInfo;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFrameHeaderPacketPacketParser;

import java.nio.ByteBuffer;

// brief 扩展设备信息


public class ExtendedGatewayInfoPacketParser {
	public static final ExtendedGatewayInfo parse(byte[] data) throws Exception {
		ExtendedGatewayInfo value = new ExtendedGatewayInfo();
		parse(data, value);
		return value;
	}
	public static int parse(byte[] data, ExtendedGatewayInfo value) throws Exception {
		int pos;
		pos = OptionFrameHeaderPacketPacketParser.parse(data, value);
		ByteBuffer bb = ByteBuffer.wrap(data, pos, data.length - pos);
		value.deviceId = bb.getInt();
		value.deviceType = bb.get();
		value.clientIdLen = bb.get();
		// clientIdLen is one signed byte: 0 leaves clientId null, and 0x80 or above reads as
		// negative and throws here.
		byte[] clientId = new byte[value.clientIdLen];
		if(clientId.length > 0){
			bb.get(clientId);
			value.clientId = clientId;
		}
		return bb.position();
	}

	public static byte[] toBytes(ExtendedGatewayInfo value) throws Exception {
		if(value == null) return null;
		byte[] data = new byte[parseLen(value)];
		ByteBuffer bb = ByteBuffer.allocate(data.length);
		byte[] OptionFrameHeader = OptionFrameHeaderPacketPacketParser.toBytes(value);
		if(OptionFrameHeader != null) bb.put(OptionFrameHeader);
		bb.putInt(value.deviceId);
		bb.put(value.deviceType);
		bb.put(value.clientIdLen);
		// A missing clientId is padded with clientIdLen zero bytes, so the output length matches
		// parseLen.
		if(value.clientId == null || value.clientId.length == 0){
			bb.put(new byte[value.clientIdLen]);
		}else{
			bb.put(value.clientId);
		}
		return bb.array();
	}

	public static int parseLen(ExtendedGatewayInfo value) {
		if(value == null) return 0;
		int len = 0;
		// 6 = deviceId 4 + deviceType 1 + clientIdLen 1.
		len += 6;
		len += value.clientIdLen;
		len += OptionFrameHeaderPacketPacketParser.parseLen(value);
		return len;
	}

}
