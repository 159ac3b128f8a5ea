/*
 * Encodes and decodes an identifier frame with no header: a one-byte mac length and the mac bytes,
 * then a one-byte pid length and the pid bytes. Unlike the packet parsers, parse starts at index 0
 * of data and returns the number of bytes consumed.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.DeviceIdentifierFrame;

import java.nio.ByteBuffer;

// brief 设备标识符帧


public class DeviceIdentifierFramePacketParser {
	public static final DeviceIdentifierFrame parse(byte[] data) throws Exception {
		DeviceIdentifierFrame value = new DeviceIdentifierFrame();
		parse(data, value);
		return value;
	}
	public static int parse(byte[] data, DeviceIdentifierFrame value) throws Exception {
		int pos;
		pos = 0;
		ByteBuffer bb = ByteBuffer.wrap(data, pos, data.length - pos);
		value.macLen = bb.get();
		// A zero length leaves mac null, and a length byte of 0x80 or more reads as negative, so
		// this allocation throws.
		byte[] mac = new byte[value.macLen];
		if(mac.length > 0){
			bb.get(mac);
			value.mac = mac;
		}
		value.pidLen = bb.get();
		byte[] pid = new byte[value.pidLen];
		if(pid.length > 0){
			bb.get(pid);
			value.pid = pid;
		}
		return bb.position();
	}

	public static byte[] toBytes(DeviceIdentifierFrame value) throws Exception {
		if(value == null) return null;
		byte[] data = new byte[parseLen(value)];
		ByteBuffer bb = ByteBuffer.allocate(data.length);
		bb.put(value.macLen);
		if(value.mac == null || value.mac.length == 0){
			bb.put(new byte[value.macLen]);
		}else{
			bb.put(value.mac);
		}
		bb.put(value.pidLen);
		if(value.pid == null || value.pid.length == 0){
			bb.put(new byte[value.pidLen]);
		}else{
			bb.put(value.pid);
		}
		return bb.array();
	}

	public static int parseLen(DeviceIdentifierFrame value) {
		if(value == null) return 0;
		int len = 0;
		// One length byte per field; macLen 6 and pidLen 8 give 1+6+1+8 = 16.
		len += 1;
		len += value.macLen;
		len += 1;
		len += value.pidLen;
		return len;
	}

}
