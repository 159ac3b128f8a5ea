/*
 * Converts a search-device response between its byte form and a SearchDeviceResponsePacket, using
 * ByteBuffer's default big-endian order. After the TLV header come a 4-byte timestamp, a 2-byte
 * msgId and a 1-byte ret. When isSuccess() holds, a 2-byte deviceCount follows, then device
 * records handled by DeviceGatewayInfoResponsePacketPacketParser. toBytes sizes its buffer from
 * parseLen, so parse, toBytes and parseLen must describe the same layout.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.DeviceGatewayInfoResponsePacket;
import cn.aldevia.sdk.core.java.model.gateway.SearchDeviceResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class SearchDeviceResponsePacketPacketParser {

    public static final SearchDeviceResponsePacket parse(byte[] arrayOfByte) throws Exception {
        SearchDeviceResponsePacket searchDeviceResponsePacket = new SearchDeviceResponsePacket();
        parse(arrayOfByte, searchDeviceResponsePacket);
        return searchDeviceResponsePacket;
    }


    /**
     * Returns the index just past the last byte read, counted from the start of arrayOfByte: wrap
     * with an offset starts the position at that offset, so position() is absolute rather than
     * relative to the header end.
     */
    public static int parse(byte[] arrayOfByte, SearchDeviceResponsePacket searchDeviceResponsePacket) throws Exception {
        int i = TLVHeaderPacketPacketParser.parse(arrayOfByte, searchDeviceResponsePacket);
        ByteBuffer byteBuffer = ByteBuffer.wrap(arrayOfByte, i, arrayOfByte.length - i);

        searchDeviceResponsePacket.timestamp = byteBuffer.getInt();
        searchDeviceResponsePacket.msgId = byteBuffer.getShort();
        searchDeviceResponsePacket.ret = byteBuffer.get();
        // deviceCount is on the wire only when ret reports success; toBytes and parseLen use the
        // same test so the three methods agree on whether these 2 bytes exist.
        if (searchDeviceResponsePacket.isSuccess()) {
            searchDeviceResponsePacket.deviceCount = byteBuffer.getShort();
        }
        if (searchDeviceResponsePacket.deviceCount > 0) {
            searchDeviceResponsePacket.devices = new ArrayList<>();
            int b = 0;
            // Devices are read until the array runs out, not until deviceCount records; the
            // counter only caps the loop. Each pass copies the unread tail into a new array so the
            // device parser starts at index 0.
            while ((b < Integer.MAX_VALUE) && byteBuffer.hasRemaining()) {
                byte[] tmp = new byte[byteBuffer.remaining()];
                byteBuffer.slice().get(tmp);
                DeviceGatewayInfoResponsePacket picDataPointFrame = DeviceGatewayInfoResponsePacketPacketParser.parse(tmp);
                // The buffer advances by the device's parseLen, not by anything the device parser
                // reports, so that length must equal the bytes it consumed or the next record
                // starts at the wrong place.
                searchDeviceResponsePacket.devices.add(picDataPointFrame);
                ((Buffer) byteBuffer).position(byteBuffer.position() + DeviceGatewayInfoResponsePacketPacketParser.parseLen(picDataPointFrame));
                b++;
            }
        }
        return byteBuffer.position();

    }

    public static byte[] toBytes(SearchDeviceResponsePacket searchDeviceResponsePacket) throws Exception {
        if (searchDeviceResponsePacket == null) {
            return null;
        }
        // The buffer is exactly parseLen bytes, and its remaining space is what ends the device
        // loop below.
        ByteBuffer byteBuffer = ByteBuffer.allocate(SearchDeviceResponsePacketPacketParser.parseLen(searchDeviceResponsePacket));

        // header
        byte[] header = TLVHeaderPacketPacketParser.toBytes(searchDeviceResponsePacket);
        if (header != null) {
            byteBuffer.put(header);
        }

        byteBuffer.putInt(searchDeviceResponsePacket.timestamp);
        byteBuffer.putShort(searchDeviceResponsePacket.msgId);
        byteBuffer.put(searchDeviceResponsePacket.ret);
        if (searchDeviceResponsePacket.isSuccess()) {
            byteBuffer.putShort(searchDeviceResponsePacket.deviceCount);
        }
        if (searchDeviceResponsePacket.deviceCount > 0) {
            int b = 0;
            // Writing stops when the buffer is full rather than at deviceCount; with a buffer of
            // exactly parseLen bytes, that happens after the last listed device.
            while ((b < Integer.MAX_VALUE) && byteBuffer.hasRemaining()) {
                byteBuffer.put(DeviceGatewayInfoResponsePacketPacketParser.toBytes(searchDeviceResponsePacket.devices.get(b)));
                b++;
            }
        }

        return byteBuffer.array();

    }

    /**
     * Adds 7 fixed bytes, the header length, 2 for deviceCount on success and each listed device's
     * length. For example, a successful packet with a 5-byte header and devices of 10 and 12 bytes
     * gives 2 + 22 + 7 + 5 = 36.
     */
    public static int parseLen(SearchDeviceResponsePacket searchDeviceResponsePacket) {
        if (searchDeviceResponsePacket == null) {
            return 0;
        }
        int totalLen = 0;
        if (searchDeviceResponsePacket.isSuccess()) {
            if (searchDeviceResponsePacket.isSuccess()) {
                totalLen += 2;
            }
        }
        if (searchDeviceResponsePacket.deviceCount > 0) {
            int b = 0;
            for (; b < Integer.MAX_VALUE; b++) {
                if (b >= searchDeviceResponsePacket.devices.size()) {
                    break;
                }
                totalLen += DeviceGatewayInfoResponsePacketPacketParser.parseLen(searchDeviceResponsePacket.devices.get(b));
            }
        }

        totalLen += (4 + 2 + 1);
        totalLen += TLVHeaderPacketPacketParser.parseLen(searchDeviceResponsePacket);
        return totalLen;
    }

}
