/*
 * Encodes and decodes a paging option: an option frame handled by OptionFramePacketParser, then a
 * 2-byte offset and a 2-byte limit, big-endian, in that order.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.GatewayLimitOffset;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFramePacketParser;

import java.nio.ByteBuffer;

// brief 网关分页请求


public class GatewayLimitOffsetPacketParser {
	public static final GatewayLimitOffset parse(byte[] data) throws Exception {
		GatewayLimitOffset value = new GatewayLimitOffset();
		parse(data, value);
		return value;
	}
	public static int parse(byte[] data, GatewayLimitOffset value) throws Exception {
		int pos;
		pos = OptionFramePacketParser.parse(data, value);
		// parse returns the absolute index after limit, because wrap does not rebase the buffer.
		ByteBuffer bb = ByteBuffer.wrap(data, pos, data.length - pos);
		value.offset = bb.getShort();
		value.limit = bb.getShort();
		return bb.position();
	}

	public static byte[] toBytes(GatewayLimitOffset value) throws Exception {
		if(value == null) return null;
		byte[] data = new byte[parseLen(value)];
		ByteBuffer bb = ByteBuffer.allocate(data.length);
		// The frame part is written first and is left out if OptionFramePacketParser.toBytes
		// returns null.
		byte[] OptionFrame = OptionFramePacketParser.toBytes(value);
		if(OptionFrame != null) bb.put(OptionFrame);
		bb.putShort(value.offset);
		bb.putShort(value.limit);
		return bb.array();
	}

	public static int parseLen(GatewayLimitOffset value) {
		if(value == null) return 0;
		int len = 0;
		// 4 = offset 2 + limit 2, added to the option frame's own length.
		len += 4;
		len += OptionFramePacketParser.parseLen(value);
		return len;
	}

}
