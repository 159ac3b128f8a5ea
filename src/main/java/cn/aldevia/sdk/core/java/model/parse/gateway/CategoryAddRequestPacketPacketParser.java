/*
 * Handles a request that adds a category: TLV header, 4-byte timestamp, 2-byte message id, 4-byte
 * parent category id, 1-byte category type, then a name and an extend-data block, each preceded by
 * its own 2-byte length. parse checks each length against the bytes left before reading. toBytes
 * writes the same layout into a buffer sized by parseLen.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.CategoryAddRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class CategoryAddRequestPacketPacketParser
{

	public static final CategoryAddRequestPacket parse(byte[] array) throws Exception
	{
		CategoryAddRequestPacket packet = new CategoryAddRequestPacket();
		parse(array, packet);
		return packet;
	}



	public static int parse(byte[] array, final CategoryAddRequestPacket packet) throws Exception
	{
		int position = TLVHeaderPacketPacketParser.parse(array, packet);
		ByteBuffer buffer = ByteBuffer.wrap(array, position, array.length - position);

		packet.timestamp = buffer.getInt();
		packet.msgId = buffer.getShort();
		packet.parentCategoryId = buffer.getInt();
		packet.categoryType = buffer.get();
		packet.nameLen = buffer.getShort();

		// Each length is a signed short, so values above 32767 arrive negative. Either that or a
		// value larger than what remains throws BufferUnderflowException, which this method does
		// not catch.
		if(packet.nameLen < 0 || packet.nameLen > buffer.remaining())
		{
			throw new BufferUnderflowException();
		}

		byte[] nameArray = new byte[packet.nameLen];
		if(0 < nameArray.length)
		{
			buffer.get(nameArray);
			// name is assigned only for a non-zero length, so a zero length leaves whatever name
			// the packet already held.
			packet.name = nameArray;
		}

		packet.extendDataLen = buffer.getShort();

		if(packet.extendDataLen < 0 || packet.extendDataLen > buffer.remaining())
		{
			throw new BufferUnderflowException();
		}

		byte[] extendDataArray = new byte[packet.extendDataLen];
		if(0 < extendDataArray.length)
		{
			buffer.get(extendDataArray);
			packet.extendData = extendDataArray;
		}

		return buffer.position();

	}



	public static byte[] toBytes(final CategoryAddRequestPacket packet) throws Exception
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
		buffer.putInt(packet.parentCategoryId);
		buffer.put(packet.categoryType);
		buffer.putShort(packet.nameLen);

		// When no name bytes are set, nameLen zero bytes fill the gap so the declared length and
		// the output stay in step.
		if(null == packet.name || 0 == packet.name.length)
		{
			buffer.put(new byte[packet.nameLen]);
		}
		else
		{
			buffer.put(packet.name);
		}

		buffer.putShort(packet.extendDataLen);

		if(null == packet.extendData || 0 == packet.extendData.length)
		{
			buffer.put(new byte[packet.extendDataLen]);
		}
		else
		{
			buffer.put(packet.extendData);
		}

		return buffer.array();

	}



	public static int parseLen(final CategoryAddRequestPacket packet)
	{
		if(null == packet)
		{
			return 0;
		}

		int length = 0;

		length += 4;
		length += 2;
		length += 4;
		length += 1;
		length += 2;
		length += packet.nameLen;
		length += 2;
		// The body is 15 fixed bytes plus the two variable blocks. Example: nameLen 4 and
		// extendDataLen 0 give 19, plus the header.
		length += packet.extendDataLen;

		length += TLVHeaderPacketPacketParser.parseLen(packet);

		return length;

	}

}
