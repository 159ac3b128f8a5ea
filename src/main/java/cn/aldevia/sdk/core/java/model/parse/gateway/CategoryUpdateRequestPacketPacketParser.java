/*
 * Encodes and decodes a category update request: a TLV header, then timestamp, msgId, category and
 * parent ids, and two length-prefixed byte fields, name and extendData. parse and toBytes walk the
 * fields in the same big-endian order, and parseLen sizes the buffer that toBytes fills.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.CategoryUpdateRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

// brief 分类更新请求


public class CategoryUpdateRequestPacketPacketParser {
	public static final CategoryUpdateRequestPacket parse(byte[] data) throws Exception {
		CategoryUpdateRequestPacket value = new CategoryUpdateRequestPacket();
		parse(data, value);
		return value;
	}
	public static int parse(byte[] data, CategoryUpdateRequestPacket value) throws Exception {
		int pos;
		pos = TLVHeaderPacketPacketParser.parse(data, value);
		// wrap keeps absolute indexes, so the position returned at the end counts from the start
		// of data, header included.
		ByteBuffer bb = ByteBuffer.wrap(data, pos, data.length - pos);
		value.timestamp = bb.getInt();
		value.msgId = bb.getShort();
		value.categoryId = bb.getInt();
		value.parentCategoryId = bb.getInt();
		value.nameLen = bb.getShort();
		// A length of zero leaves name null, and a length that reads as negative makes this
		// allocation throw.
		byte[] name = new byte[value.nameLen];
		if(name.length > 0){
			bb.get(name);
			value.name = name;
		}
		value.extendDataLen = bb.getShort();
		byte[] extendData = new byte[value.extendDataLen];
		if(extendData.length > 0){
			bb.get(extendData);
			value.extendData = extendData;
		}
		return bb.position();
	}

	public static byte[] toBytes(CategoryUpdateRequestPacket value) throws Exception {
		if(value == null) return null;
		byte[] data = new byte[parseLen(value)];
		ByteBuffer bb = ByteBuffer.allocate(data.length);
		byte[] TLVHeader = TLVHeaderPacketPacketParser.toBytes(value);
		if(TLVHeader != null) bb.put(TLVHeader);
		bb.putInt(value.timestamp);
		bb.putShort(value.msgId);
		bb.putInt(value.categoryId);
		bb.putInt(value.parentCategoryId);
		bb.putShort(value.nameLen);
		// A missing name is padded with nameLen zero bytes, so the output size still matches
		// parseLen.
		if(value.name == null || value.name.length == 0){
			bb.put(new byte[value.nameLen]);
		}else{
			bb.put(value.name);
		}
		bb.putShort(value.extendDataLen);
		if(value.extendData == null || value.extendData.length == 0){
			bb.put(new byte[value.extendDataLen]);
		}else{
			bb.put(value.extendData);
		}
		return bb.array();
	}

	public static int parseLen(CategoryUpdateRequestPacket value) {
		if(value == null) return 0;
		int len = 0;
		// timestamp 4 + msgId 2 + the two ids 8 + nameLen 2 = 16; for example, nameLen 5 and
		// extendDataLen 0 give 16+5+2 = 23 body bytes.
		len += 16;
		len += value.nameLen;
		len += 2;
		len += value.extendDataLen;
		len += TLVHeaderPacketPacketParser.parseLen(value);
		return len;
	}

}
