/*
 * Decodes and encodes a sync packet. A TLV header comes first, then a flag byte; after it, the
 * packet's hasNameInfo, hasTimestamp and hasDataPointInfo checks decide which optional fields
 * follow. parse lets the header parser consume its part and then reads the body in place. toBytes
 * allocates parseLen bytes and writes the fields in parse's order, so the three methods must agree
 * on every optional field. Multi-byte values use ByteBuffer's default big-endian order.
 */
package cn.aldevia.sdk.core.java.model.parse.cloud;

import cn.aldevia.sdk.core.java.model.cloud.SyncPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class SyncPacketPacketParser
{

	public static final SyncPacket parse(byte[] array)
	{
		SyncPacket packet = new SyncPacket();
		parse(array, packet);
		return packet;
	}



	public static final int parse(byte[] array, final SyncPacket packet)
	{
		int position = TLVHeaderPacketPacketParser.parse(array, packet);
		// wrap keeps the array's own indexes, so position() later reports an absolute offset into
		// array, not one relative to the header.
		ByteBuffer buffer = ByteBuffer.wrap(array, position, array.length - position);

		try{

			packet.dataFlag = buffer.get();

			if(packet.hasNameInfo())
			{
				packet.nameLen = buffer.getShort();
			}
			if(0 < packet.nameLen)
			{
				packet.name = new byte[packet.nameLen];
				if(0 < packet.name.length)
				{
					buffer.get(packet.name);
				}
			}

			if(packet.hasTimestamp())
			{
				packet.timestamp = buffer.getLong();
			}

			if(packet.hasDataPointInfo())
			{
				// The payload has no length prefix; its size is whatever packetLen leaves after
				// the flag byte, the name, its 2-byte length and the 8-byte timestamp. Example:
				// packetLen 20, nameLen 5, both present: 20 - 1 - 5 - 2 - 8 = 4 bytes.
				int dataPointInfoLen = packet.packetLen - 1 - packet.nameLen - (packet.hasNameInfo() ? 2 : 0) - (packet.hasTimestamp() ? 8 : 0);
				if(dataPointInfoLen < 0 || dataPointInfoLen > buffer.remaining())
				{
					throw new BufferUnderflowException();
				}
				packet.payload = new byte[dataPointInfoLen];
				if(0 < packet.payload.length)
				{
					buffer.get(packet.payload);
				}
			}


		}
		catch(BufferUnderflowException e){}

		// A short or inconsistent body is caught above, so this returns the offset reached so far
		// and later fields keep their prior values.
		return buffer.position();

	}



	public static final byte[] toBytes(final SyncPacket packet)
	{
		ByteBuffer buffer = ByteBuffer.allocate(parseLen(packet));

		byte[] head = TLVHeaderPacketPacketParser.toBytes(packet);
		if(null != head)
		{
			buffer.put(head);
		}

		buffer.put(packet.dataFlag);

		if(packet.hasNameInfo())
		{
			buffer.putShort(packet.nameLen);
		}
		if(0 < packet.nameLen)
		{
			if(null == packet.name || 0 == packet.name.length)
			{
				// With no name bytes set, nameLen zero bytes are written so the output still
				// matches the declared length.
				buffer.put(new byte[packet.nameLen]);
			}
			else
			{
				buffer.put(packet.name);
			}
		}

		if(packet.hasTimestamp())
		{
			buffer.putLong(packet.timestamp);
		}
		if(packet.hasDataPointInfo())
		{
			if(null == packet.payload || 0 == packet.payload.length)
			{
				int dataPointInfoLen = packet.packetLen - 1 - packet.nameLen - (packet.hasNameInfo() ? 2 : 0) - (packet.hasTimestamp() ? 8 : 0);
				buffer.put(new byte[dataPointInfoLen]);
			}
			else
			{
				buffer.put(packet.payload);
			}
		}

		return buffer.array();

	}



	public static final int parseLen(final SyncPacket data)
	{
		int length = 0;

		length += (data.hasNameInfo() ? 2 : 0);
		length += (0 < data.nameLen ? data.nameLen : 0);
		length += (data.hasTimestamp() ? 8 : 0);
		length += (data.hasDataPointInfo() ? (data.packetLen - 1 - data.nameLen - (data.hasNameInfo() ? 2 : 0) - (data.hasTimestamp() ? 8 : 0)) : 0);
		length += 1;

		length += TLVHeaderPacketPacketParser.parseLen(data);

		return length;

	}

}
