/*
 * Encodes and decodes a search flag option: an option frame handled by OptionFramePacketParser,
 * followed by one flag byte. parse returns the absolute index after the flag, and parseLen adds 1
 * to the frame's own length to size the buffer for toBytes.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.GatewaySearchFlag;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFramePacketParser;

import java.nio.ByteBuffer;

// brief 搜索标记


public class GatewaySearchFlagPacketParser {
	public static final GatewaySearchFlag parse(byte[] data) throws Exception {
		GatewaySearchFlag value = new GatewaySearchFlag();
		parse(data, value);
		return value;
	}
	public static int parse(byte[] data, GatewaySearchFlag value) throws Exception {
		int pos;
		pos = OptionFramePacketParser.parse(data, value);
		ByteBuffer bb = ByteBuffer.wrap(data, pos, data.length - pos);
		value.flag = bb.get();
		return bb.position();
	}

	public static byte[] toBytes(GatewaySearchFlag value) throws Exception {
		if(value == null) return null;
		// data is used only for its length; the bytes returned are the backing array of bb, which
		// holds exactly parseLen bytes.
		byte[] data = new byte[parseLen(value)];
		ByteBuffer bb = ByteBuffer.allocate(data.length);
		byte[] OptionFrame = OptionFramePacketParser.toBytes(value);
		if(OptionFrame != null) bb.put(OptionFrame);
		bb.put(value.flag);
		return bb.array();
	}

	public static int parseLen(GatewaySearchFlag value) {
		if(value == null) return 0;
		int len = 0;
		len += 1;
		len += OptionFramePacketParser.parseLen(value);
		return len;
	}

}
