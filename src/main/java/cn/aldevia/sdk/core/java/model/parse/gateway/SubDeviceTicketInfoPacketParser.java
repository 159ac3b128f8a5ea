/*
 * Converts a sub-device ticket record between bytes and a SubDeviceTicketInfo, without a TLV
 * header. The layout is a 1-byte type, a 2-byte len, a DeviceIdentifierFrame, a 1-byte ticketLen
 * and then ticketLen ticket bytes. parseLen trusts ticketLen rather than the ticket array's
 * length, and toBytes allocates from it, so ticketLen must match the ticket that is stored.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.DeviceIdentifierFrame;
import cn.aldevia.sdk.core.java.model.gateway.SubDeviceTicketInfo;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class SubDeviceTicketInfoPacketParser {

    public static final SubDeviceTicketInfo parse(byte[] arrayOfByte) throws Exception {
        SubDeviceTicketInfo subDeviceTicketInfo = new SubDeviceTicketInfo();
        parse(arrayOfByte, subDeviceTicketInfo);
        return subDeviceTicketInfo;
    }


    public static int parse(byte[] arrayOfByte, SubDeviceTicketInfo subDeviceTicketInfo) throws Exception {
        // Parsing starts at index 0, so the returned position is also the number of bytes
        // consumed.
        int i = 0;
        ByteBuffer byteBuffer = ByteBuffer.wrap(arrayOfByte, i, arrayOfByte.length - i);

        subDeviceTicketInfo.type = byteBuffer.get();
        // len is stored as read and is not used to bound anything that follows.
        subDeviceTicketInfo.len = byteBuffer.getShort();

        byte[] tmp00 = new byte[byteBuffer.remaining()];
        byteBuffer.slice().get(tmp00);
        // The identifier frame is parsed from a copy of the unread tail, and the buffer then skips
        // exactly its parseLen bytes.
        DeviceIdentifierFrame deviceIdentifierFrame = DeviceIdentifierFramePacketParser.parse(tmp00);
        subDeviceTicketInfo.deviceInfo = deviceIdentifierFrame;
        ((Buffer) byteBuffer).position(byteBuffer.position() + DeviceIdentifierFramePacketParser.parseLen(deviceIdentifierFrame));
        subDeviceTicketInfo.ticketLen = byteBuffer.get();

        // ticketLen is a signed byte, so values from 0x80 up are negative and rejected. A length
        // larger than the bytes left is rejected too, with the same underflow exception a short
        // read would raise.
        if (subDeviceTicketInfo.ticketLen < 0 || subDeviceTicketInfo.ticketLen > byteBuffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] bytes = new byte[subDeviceTicketInfo.ticketLen];
        // A zero ticketLen leaves ticket unassigned instead of storing an empty array.
        if (bytes.length > 0) {
            byteBuffer.get(bytes);
            subDeviceTicketInfo.ticket = bytes;
        }

        return byteBuffer.position();

    }

    public static byte[] toBytes(SubDeviceTicketInfo subDeviceTicketInfo) throws Exception {
        if (subDeviceTicketInfo == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(SubDeviceTicketInfoPacketParser.parseLen(subDeviceTicketInfo));


        byteBuffer.put(subDeviceTicketInfo.type);
        byteBuffer.putShort(subDeviceTicketInfo.len);
        byteBuffer.put(DeviceIdentifierFramePacketParser.toBytes(subDeviceTicketInfo.deviceInfo));
        byteBuffer.put(subDeviceTicketInfo.ticketLen);

        // A null or empty ticket is written as ticketLen zero bytes, so the output length still
        // matches parseLen.
        if (subDeviceTicketInfo.ticket != null && subDeviceTicketInfo.ticket.length != 0) {
            byteBuffer.put(subDeviceTicketInfo.ticket);
        } else {
            byteBuffer.put(new byte[subDeviceTicketInfo.ticketLen]);
        }

        return byteBuffer.array();

    }

    /**
     * For example, a 9-byte identifier frame and a ticketLen of 16 give 3 + 9 + 1 + 16 = 29.
     */
    public static int parseLen(SubDeviceTicketInfo subDeviceTicketInfo) {
        if (subDeviceTicketInfo == null) {
            return 0;
        }
        int totalLen = 0;

        totalLen += (1 + 2);
        totalLen += DeviceIdentifierFramePacketParser.parseLen(subDeviceTicketInfo.deviceInfo);
        totalLen += 1;
        totalLen += subDeviceTicketInfo.ticketLen;
        return totalLen;
    }

}
