/*
 * Encodes and decodes the answer to a category-add request: TLV header, big-endian 4-byte
 * timestamp, 2-byte message id, 1-byte result, and a 4-byte category id only when isSuccess()
 * holds. parse, toBytes and parseLen each make that same check, so the body is 7 or 11 bytes.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.CategoryAddResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

public class CategoryAddResponsePacketPacketParser
{

	public static final CategoryAddResponsePacket parse(byte[] array) throws Exception
	{
		CategoryAddResponsePacket packet = new CategoryAddResponsePacket();
		parse(array, packet);
		return packet;
	}



	public static int parse(byte[] array, final CategoryAddResponsePacket packet) throws Exception
	{
		int position = TLVHeaderPacketPacketParser.parse(array, packet);
		ByteBuffer buffer = ByteBuffer.wrap(array, position, array.length - position);

		packet.timestamp = buffer.getInt();
		packet.msgId = buffer.getShort();
		packet.ret = buffer.get();

		if(packet.isSuccess())
		{
			packet.categoryId = buffer.getInt();
		}

		return buffer.position();

	}



	public static byte[] toBytes(final CategoryAddResponsePacket packet) throws Exception
	{
		if(null == packet)
		{
			return null;
		}

		ByteBuffer buffer = ByteBuffer.allocate(parseLen(packet));

		byte[] head = TLVHeaderPacketPacketParser.toBytes(packet);
		if(null != head)
		{
			buffer.put(head);
		}

		buffer.putInt(packet.timestamp);
		buffer.putShort(packet.msgId);
		buffer.put(packet.ret);

		if(packet.isSuccess())
		{
			buffer.putInt(packet.categoryId);
		}

		return buffer.array();

	}



	public static int parseLen(final CategoryAddResponsePacket packet)
	{
		if(null == packet)
		{
			return 0;
		}

		int length = 0;

		// Example: a successful packet counts 4 + 4 + 2 + 1 = 11 body bytes, otherwise 7, plus the
		// header.
		length += (packet.isSuccess() ? 4 : 0);
		length += 4;
		length += 2;
		length += 1;

		length += TLVHeaderPacketPacketParser.parseLen(packet);

		return length;

	}

}
