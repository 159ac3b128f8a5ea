/*
 * Converts a system event packet between bytes and fields: after the TLV header come a 2-byte
 * event type, a 2-byte event length and that many payload bytes, all big-endian. toBytes allocates
 * exactly parseLen bytes and fills them in parse's order.
 */
package cn.aldevia.sdk.core.java.model.parse.cloud;

import cn.aldevia.sdk.core.java.model.cloud.SysEventPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class SysEventPacketPacketParser
{

	public static final SysEventPacket parse(byte[] array)
	{
		SysEventPacket packet = new SysEventPacket();
		parse(array, packet);
		return packet;
	}



	public static final int parse(byte[] array, final SysEventPacket packet)
	{
		int position = TLVHeaderPacketPacketParser.parse(array, packet);
		ByteBuffer buffer = ByteBuffer.wrap(array, position, array.length - position);

		try{

			packet.eventType = buffer.getShort();
			packet.eventLen = buffer.getShort();

			// eventLen is signed, so a negative value, or one larger than what is left, becomes
			// the underflow caught below. Example: eventLen 3 with 2 bytes left throws,
			// eventPayload stays unset, and the returned offset sits right after the two shorts.
			if(packet.eventLen < 0 || packet.eventLen > buffer.remaining())
			{
				throw new BufferUnderflowException();
			}

			packet.eventPayload = new byte[packet.eventLen];
			if(0 < packet.eventPayload.length)
			{
				buffer.get(packet.eventPayload);
			}

		}
		catch(BufferUnderflowException e){}

		return buffer.position();

	}



	public static final byte[] toBytes(final SysEventPacket packet)
	{
		ByteBuffer buffer = ByteBuffer.allocate(parseLen(packet));

		byte[] head = TLVHeaderPacketPacketParser.toBytes(packet);
		if(null != head)
		{
			buffer.put(head);
		}

		buffer.putShort(packet.eventType);
		buffer.putShort(packet.eventLen);

		if(null == packet.eventPayload || 0 == packet.eventPayload.length)
		{
			buffer.put(new byte[packet.eventLen]);
		}
		else
		{
			buffer.put(packet.eventPayload);
		}

		return buffer.array();

	}



	public static final int parseLen(final SysEventPacket data)
	{
		int length = 0;

		length += 2;
		length += 2;
		length += data.eventLen;

		length += TLVHeaderPacketPacketParser.parseLen(data);

		return length;

	}

}
