/*
 * Converts a request for a category's devices: after the TLV header come a big-endian 4-byte
 * timestamp, a 2-byte message id and a 4-byte category id, 10 body bytes in all. parse reads them
 * from the header parser's offset and returns the absolute end offset. toBytes writes the header
 * and fields into a buffer of parseLen bytes; a null packet gives null from toBytes and 0 from
 * parseLen.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.CategoryGetDeviceRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

public class CategoryGetDeviceRequestPacketPacketParser
{

	public static final CategoryGetDeviceRequestPacket parse(byte[] array) throws Exception
	{
		CategoryGetDeviceRequestPacket packet = new CategoryGetDeviceRequestPacket();
		parse(array, packet);
		return packet;
	}



	public static int parse(byte[] array, final CategoryGetDeviceRequestPacket packet) throws Exception
	{
		int position = TLVHeaderPacketPacketParser.parse(array, packet);
		ByteBuffer buffer = ByteBuffer.wrap(array, position, array.length - position);

		packet.timestamp = buffer.getInt();
		packet.msgId = buffer.getShort();
		packet.categoryId = buffer.getInt();

		// Bytes after the category id are left unread; this offset tells the caller where the body
		// ended.
		return buffer.position();

	}



	public static byte[] toBytes(final CategoryGetDeviceRequestPacket packet) throws Exception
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
		buffer.putInt(packet.categoryId);

		return buffer.array();

	}



	public static int parseLen(final CategoryGetDeviceRequestPacket packet)
	{
		if(null == packet)
		{
			return 0;
		}

		int length = 0;

		length += 4;
		length += 2;
		length += 4;

		length += TLVHeaderPacketPacketParser.parseLen(packet);

		return length;

	}

}
