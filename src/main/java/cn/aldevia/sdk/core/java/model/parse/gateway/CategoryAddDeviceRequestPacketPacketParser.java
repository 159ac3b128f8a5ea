/*
 * Reads and writes a request that adds devices to a category: TLV header, 4-byte timestamp, 2-byte
 * message id, 4-byte category id, a count byte, then back-to-back device entries.
 * CategoryDeviceInfoPacketParser decodes and encodes the entries one at a time. parseLen sums
 * their sizes so toBytes can allocate the exact buffer. Underflow is not caught here and reaches
 * the caller.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.CategoryAddDeviceRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.CategoryDeviceInfo;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class CategoryAddDeviceRequestPacketPacketParser
{

	public static final CategoryAddDeviceRequestPacket parse(byte[] array) throws Exception
	{
		CategoryAddDeviceRequestPacket packet = new CategoryAddDeviceRequestPacket();
		parse(array, packet);
		return packet;
	}



	public static int parse(byte[] array, final CategoryAddDeviceRequestPacket packet) throws Exception
	{
		int position = TLVHeaderPacketPacketParser.parse(array, packet);
		ByteBuffer buffer = ByteBuffer.wrap(array, position, array.length - position);

		packet.timestamp = buffer.getInt();
		packet.msgId = buffer.getShort();
		packet.categoryId = buffer.getInt();
		packet.deviceInfoCount = buffer.get();

		packet.deviceInfo = new ArrayList<CategoryDeviceInfo>();

		// The loop stops when the buffer is empty, not after deviceInfoCount entries, so every
		// trailing byte is treated as device data.
		for(int i = 0; i < Integer.MAX_VALUE && buffer.hasRemaining(); ++i)
		{
			// slice shares content from the current position without moving it. The copy therefore
			// holds all unread bytes, and the position is advanced below by the entry's encoded
			// size.
			byte[] bytes = new byte[buffer.remaining()];
			buffer.slice().get(bytes);
			CategoryDeviceInfo para = CategoryDeviceInfoPacketParser.parse(bytes);
			packet.deviceInfo.add(para);

			((Buffer) buffer).position(buffer.position() + CategoryDeviceInfoPacketParser.parseLen(para));

		}

		return buffer.position();

	}



	public static byte[] toBytes(final CategoryAddDeviceRequestPacket packet) throws Exception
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
		buffer.put(packet.deviceInfoCount);
		// Because parseLen sized the buffer, room runs out once the entries' summed sizes have
		// been written.
		for(int i = 0; i < Integer.MAX_VALUE && buffer.hasRemaining(); ++i)
		{
			buffer.put(CategoryDeviceInfoPacketParser.toBytes(packet.deviceInfo.get(i)));
		}

		return buffer.array();

	}



	public static int parseLen(final CategoryAddDeviceRequestPacket packet)
	{
		if(null == packet)
		{
			return 0;
		}

		int length = 0;

		for(int i = 0; i < Integer.MAX_VALUE && i < packet.deviceInfo.size(); ++i)
		{
			length += CategoryDeviceInfoPacketParser.parseLen(packet.deviceInfo.get(i));
		}

		length += 4;
		length += 2;
		length += 4;
		length += 1;

		length += TLVHeaderPacketPacketParser.parseLen(packet);

		return length;

	}

}
