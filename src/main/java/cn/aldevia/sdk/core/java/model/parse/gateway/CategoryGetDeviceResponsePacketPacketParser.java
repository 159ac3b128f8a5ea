/*
 * Handles the reply listing a category's devices: TLV header, 4-byte timestamp, 2-byte message id
 * and a result byte. When isSuccess() holds, a count byte and back-to-back device entries follow.
 * Entries go through CategoryDeviceInfoPacketParser in both directions, and parseLen adds their
 * sizes so toBytes can allocate exactly. The same isSuccess() test guards the optional part in
 * parse, toBytes and parseLen.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.CategoryDeviceInfo;
import cn.aldevia.sdk.core.java.model.gateway.CategoryGetDeviceResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class CategoryGetDeviceResponsePacketPacketParser
{

	public static final CategoryGetDeviceResponsePacket parse(byte[] array) throws Exception
	{
		CategoryGetDeviceResponsePacket packet = new CategoryGetDeviceResponsePacket();
		parse(array, packet);
		return packet;
	}



	public static int parse(byte[] array, final CategoryGetDeviceResponsePacket packet) throws Exception
	{
		int position = TLVHeaderPacketPacketParser.parse(array, packet);
		ByteBuffer buffer = ByteBuffer.wrap(array, position, array.length - position);

		packet.timestamp = buffer.getInt();
		packet.msgId = buffer.getShort();
		packet.ret = buffer.get();

		if(packet.isSuccess())
		{
			packet.deviceListCount = buffer.get();
		}

		if(packet.isSuccess())
		{
			packet.devices = new ArrayList<CategoryDeviceInfo>();

			// Entries are read until no bytes remain rather than deviceListCount times. Each step
			// copies the unread bytes, decodes one entry and advances by that entry's parseLen.
			for(int i = 0; i < Integer.MAX_VALUE && buffer.hasRemaining(); ++i)
			{
				byte[] bytes = new byte[buffer.remaining()];
				buffer.slice().get(bytes);
				CategoryDeviceInfo para = CategoryDeviceInfoPacketParser.parse(bytes);
				packet.devices.add(para);

				((Buffer) buffer).position(buffer.position() + CategoryDeviceInfoPacketParser.parseLen(para));

			}
		}

		return buffer.position();

	}



	public static byte[] toBytes(final CategoryGetDeviceResponsePacket packet) throws Exception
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
			buffer.put(packet.deviceListCount);
		}

		if(packet.isSuccess())
		{
			// The loop runs while the buffer has room and takes entries by index, so the list must
			// hold exactly the entries whose sizes parseLen added.
			for(int i = 0; i < Integer.MAX_VALUE && buffer.hasRemaining(); ++i)
			{
				buffer.put(CategoryDeviceInfoPacketParser.toBytes(packet.devices.get(i)));
			}
		}

		return buffer.array();

	}



	public static int parseLen(final CategoryGetDeviceResponsePacket packet)
	{
		if(null == packet)
		{
			return 0;
		}

		int length = 0;

		// Example: success with one 12-byte entry gives 1 + 12 + 7 = 20 body bytes; a failed
		// result gives 7.
		length += (packet.isSuccess() ? 1 : 0);

		if(packet.isSuccess())
		{
			for(int i = 0; i < Integer.MAX_VALUE && i < packet.devices.size(); ++i)
			{
				length += CategoryDeviceInfoPacketParser.parseLen(packet.devices.get(i));
			}
		}

		length += 4;
		length += 2;
		length += 1;

		length += TLVHeaderPacketPacketParser.parseLen(packet);

		return length;

	}

}
