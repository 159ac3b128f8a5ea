/*
 * Reads and writes one device entry of a category list: a type byte, a big-endian 2-byte len, then
 * a device identifier frame handled by DeviceIdentifierFramePacketParser. There is no TLV header,
 * so offsets start at 0 and parse returns the bytes consumed.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.CategoryDeviceInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class CategoryDeviceInfoPacketParser
{

	public static final CategoryDeviceInfo parse(byte[] array) throws Exception
	{
		CategoryDeviceInfo packet = new CategoryDeviceInfo();
		parse(array, packet);
		return packet;
	}



	public static int parse(byte[] array, final CategoryDeviceInfo packet) throws Exception
	{
		int position = 0;
		ByteBuffer buffer = ByteBuffer.wrap(array, position, array.length - position);

		packet.type = buffer.get();
		packet.len = buffer.getShort();

		// The frame is parsed from a copy of all remaining bytes. The cursor then moves by the
		// frame's own parseLen, not by len, so the frame decides where this entry ends.
		byte[] bytes = new byte[buffer.remaining()];
		buffer.slice().get(bytes);
		packet.deviceIdFrame = DeviceIdentifierFramePacketParser.parse(bytes);

		((Buffer) buffer).position(buffer.position() + DeviceIdentifierFramePacketParser.parseLen(packet.deviceIdFrame));

		return buffer.position();

	}



	public static byte[] toBytes(final CategoryDeviceInfo packet) throws Exception
	{
		if(null == packet)
		{
			return null;
		}

		ByteBuffer buffer = ByteBuffer.allocate(parseLen(packet));

		buffer.put(packet.type);
		buffer.putShort(packet.len);
		buffer.put(DeviceIdentifierFramePacketParser.toBytes(packet.deviceIdFrame));

		return buffer.array();

	}



	public static int parseLen(final CategoryDeviceInfo packet)
	{
		if(null == packet)
		{
			return 0;
		}

		int length = 0;

		length += 1;
		length += 2;
		length += DeviceIdentifierFramePacketParser.parseLen(packet.deviceIdFrame);

		return length;

	}

}
