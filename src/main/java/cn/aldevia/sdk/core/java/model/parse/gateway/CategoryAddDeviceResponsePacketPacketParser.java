/*
 * Serializes and parses the response to a device-add request: after the TLV header come a
 * big-endian 4-byte timestamp, a 2-byte message id and a 1-byte result. parse returns the absolute
 * offset after those 7 body bytes. toBytes writes the header and then the same fields into a
 * buffer of parseLen bytes.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.CategoryAddDeviceResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.ByteBuffer;

public class CategoryAddDeviceResponsePacketPacketParser
{

	public static final CategoryAddDeviceResponsePacket parse(byte[] array) throws Exception
	{
		CategoryAddDeviceResponsePacket packet = new CategoryAddDeviceResponsePacket();
		parse(array, packet);
		return packet;
	}



	public static int parse(byte[] array, final CategoryAddDeviceResponsePacket packet) throws Exception
	{
		int position = TLVHeaderPacketPacketParser.parse(array, packet);
		ByteBuffer buffer = ByteBuffer.wrap(array, position, array.length - position);

		packet.timestamp = buffer.getInt();
		packet.msgId = buffer.getShort();
		packet.ret = buffer.get();

		return buffer.position();

	}



	public static byte[] toBytes(final CategoryAddDeviceResponsePacket packet) throws Exception
	{
		// A null packet yields null here and 0 from parseLen instead of an exception.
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

		return buffer.array();

	}



	public static int parseLen(final CategoryAddDeviceResponsePacket packet)
	{
		if(null == packet)
		{
			return 0;
		}

		int length = 0;

		length += 4;
		length += 2;
		length += 1;

		length += TLVHeaderPacketPacketParser.parseLen(packet);

		return length;

	}

}
