/*
 * Encodes and decodes a category update response: a TLV header followed by a 4-byte timestamp, a
 * 2-byte msgId and a one-byte ret, in big-endian order. parseLen sizes the buffer that toBytes
 * fills, and parse returns the absolute position after ret.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.CategoryUpdateResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

// brief 分类更新应答


public class CategoryUpdateResponsePacketPacketParser {
	public static final CategoryUpdateResponsePacket parse(byte[] data) throws Exception {
		CategoryUpdateResponsePacket value = new CategoryUpdateResponsePacket();
		parse(data, value);
		return value;
	}
	public static int parse(byte[] data, CategoryUpdateResponsePacket value) throws Exception {
		int pos;
		pos = TLVHeaderPacketPacketParser.parse(data, value);
		// The position returned stays relative to the start of data, because wrap does not rebase
		// indexes.
		ByteBuffer bb = ByteBuffer.wrap(data, pos, data.length - pos);
		value.timestamp = bb.getInt();
		value.msgId = bb.getShort();
		value.ret = bb.get();
		return bb.position();
	}

	public static byte[] toBytes(CategoryUpdateResponsePacket value) throws Exception {
		if(value == null) return null;
		byte[] data = new byte[parseLen(value)];
		ByteBuffer bb = ByteBuffer.allocate(data.length);
		byte[] TLVHeader = TLVHeaderPacketPacketParser.toBytes(value);
		if(TLVHeader != null) bb.put(TLVHeader);
		bb.putInt(value.timestamp);
		bb.putShort(value.msgId);
		bb.put(value.ret);
		return bb.array();
	}

	public static int parseLen(CategoryUpdateResponsePacket value) {
		if(value == null) return 0;
		int len = 0;
		// 7 = timestamp 4 + msgId 2 + ret 1.
		len += 7;
		len += TLVHeaderPacketPacketParser.parseLen(value);
		return len;
	}

}
