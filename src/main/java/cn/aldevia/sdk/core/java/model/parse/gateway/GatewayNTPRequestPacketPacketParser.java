/*
 * Encodes and decodes a gateway time-sync request: a TLV header, then a 4-byte timestamp, a 2-byte
 * msgId, flag and timezone bytes and an 8-byte targetTimestamp, all big-endian. The three methods
 * share this fixed layout, so a field added to one must be added to all three.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.GatewayNTPRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

// brief 网关对时请求


public class GatewayNTPRequestPacketPacketParser {
	public static final GatewayNTPRequestPacket parse(byte[] data) throws Exception {
		GatewayNTPRequestPacket value = new GatewayNTPRequestPacket();
		parse(data, value);
		return value;
	}
	public static int parse(byte[] data, GatewayNTPRequestPacket value) throws Exception {
		int pos;
		pos = TLVHeaderPacketPacketParser.parse(data, value);
		ByteBuffer bb = ByteBuffer.wrap(data, pos, data.length - pos);
		value.timestamp = bb.getInt();
		value.msgId = bb.getShort();
		value.flag = bb.get();
		value.timezone = bb.get();
		value.targetTimestamp = bb.getLong();
		// The returned index is absolute in data, so it covers the header too.
		return bb.position();
	}

	public static byte[] toBytes(GatewayNTPRequestPacket value) throws Exception {
		if(value == null) return null;
		byte[] data = new byte[parseLen(value)];
		ByteBuffer bb = ByteBuffer.allocate(data.length);
		byte[] TLVHeader = TLVHeaderPacketPacketParser.toBytes(value);
		if(TLVHeader != null) bb.put(TLVHeader);
		bb.putInt(value.timestamp);
		bb.putShort(value.msgId);
		bb.put(value.flag);
		bb.put(value.timezone);
		bb.putLong(value.targetTimestamp);
		return bb.array();
	}

	public static int parseLen(GatewayNTPRequestPacket value) {
		if(value == null) return 0;
		int len = 0;
		// 16 = timestamp 4 + msgId 2 + flag 1 + timezone 1 + targetTimestamp 8.
		len += 16;
		len += TLVHeaderPacketPacketParser.parseLen(value);
		return len;
	}

}
