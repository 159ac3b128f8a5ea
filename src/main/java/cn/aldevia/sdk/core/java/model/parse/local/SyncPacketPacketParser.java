/*
 * Reads and writes the body of a sync packet that follows a TLV header.
 * TLVHeaderPacketPacketParser handles the header, and this class handles a timestamp, a flag byte,
 * an optional name, an optional server time and an optional payload. The hasNameInfo, hasTimestamp
 * and hasDataPointInfo checks decide which optional fields are present, and parse, toBytes and
 * parseLen test them in the same order so that a packet round-trips. toBytes sizes its buffer from
 * parseLen, so parseLen must match exactly what toBytes writes.
 */
package cn.aldevia.sdk.core.java.model.parse.local;

import cn.aldevia.sdk.core.java.model.local.SyncPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Sync packet 的解析与序列化。
 */
public class SyncPacketPacketParser {

    public SyncPacketPacketParser() {
    }

    /**
     * Throws BufferUnderflowException when a declared length is negative or longer than the bytes
     * left. In parse that exception is caught, so a bad length simply ends parsing early.
     */
    private static void checkLength(ByteBuffer buffer, int len) {
        if (len < 0 || len > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
    }

    public static final SyncPacket parse(byte[] data) {
        SyncPacket syncPacket = new SyncPacket();
        parse(data, syncPacket);
        return syncPacket;
    }

    /**
     * Fills syncPacket in place and returns buffer.position(). That value is an absolute index
     * into data, because the buffer wraps data starting at the offset where the header ends. If
     * the data runs short, the fields read before that point stay set, the position reached so far
     * is returned, and no exception reaches the caller.
     */
    public static final int parse(byte[] data, SyncPacket syncPacket) {
        // 解析父类
        int start = TLVHeaderPacketPacketParser.parse(data, syncPacket);
        int length = data.length - start;
        ByteBuffer buffer = ByteBuffer.wrap(data, start, length);
        try {

            syncPacket.timestamp = buffer.getInt();

            syncPacket.dataFlag = buffer.get();

            if (syncPacket.hasNameInfo())
                syncPacket.nameLen = buffer.getShort();

            if (syncPacket.nameLen > 0) {
                checkLength(buffer, syncPacket.nameLen);
                syncPacket.name = new byte[syncPacket.nameLen];
                if (syncPacket.name.length > 0) {
                    buffer.get(syncPacket.name);

                }
            }

            if (syncPacket.hasTimestamp())
                syncPacket.serverTime = buffer.getLong();

            if (syncPacket.hasDataPointInfo()) {
                // The payload length is whatever packetLen leaves after the fixed and optional
                // body fields. For example, packetLen 30 with a 5-byte name and both flags set
                // gives 30 - (4 + 1 + 5 + 2 + 8) = 10 bytes.
                int payloadLen = syncPacket.packetLen
                        - (4 + 1 + syncPacket.nameLen + (syncPacket.hasNameInfo() ? 2 : 0) + (syncPacket.hasTimestamp() ? 8: 0));
                checkLength(buffer, payloadLen);
                syncPacket.payload = new byte[payloadLen];
                if (syncPacket.payload.length > 0) {
                    buffer.get(syncPacket.payload);

                }
            }

        } catch (BufferUnderflowException e) {
        }
        return buffer.position();
    }

    /**
     * Writes the header bytes first, then the body fields in the same order parse reads them.
     */
    public static final byte[] toBytes(SyncPacket syncPacket) {
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(syncPacket));

        // 填充父类
        byte[] base = TLVHeaderPacketPacketParser.toBytes(syncPacket);
        if (base != null) {
            buffer.put(base);
        }

        buffer.putInt(syncPacket.timestamp);

        buffer.put(syncPacket.dataFlag);

        if (syncPacket.hasNameInfo())
            buffer.putShort(syncPacket.nameLen);

        if (syncPacket.nameLen > 0) {
            // A missing name is written as nameLen zero bytes, so the later fields keep the
            // offsets that nameLen announces.
            if (syncPacket.name == null || syncPacket.name.length == 0) {
                buffer.put(new byte[syncPacket.nameLen]);
            } else {
                buffer.put(syncPacket.name);
            }
        }

        if (syncPacket.hasTimestamp())
            buffer.putLong(syncPacket.serverTime);

        if (syncPacket.hasDataPointInfo()) {
            // A missing payload is likewise zero-filled to the length derived from packetLen.
            if (syncPacket.payload == null || syncPacket.payload.length == 0) {
                buffer.put(new byte[syncPacket.packetLen - (4 + 1 + syncPacket.nameLen + (syncPacket.hasNameInfo() ? 2 : 0)
                        + (syncPacket.hasTimestamp() ? 8 : 0))]);
            } else {
                buffer.put(syncPacket.payload);
            }
        }

        return buffer.array();
    }


    /**
     * Returns the header length plus the body length. With no flag set and nameLen 0, the body
     * adds only 5 bytes (timestamp and dataFlag).
     */
    public static final int parseLen(SyncPacket syncPacket) {
        int size = 0;

        size += 4; // timestamp 4
        size += 1; // dataFlag 1
        size += syncPacket.hasNameInfo() ? 2: 0; // nameLen 2
        size += syncPacket.nameLen > 0 ? syncPacket.nameLen: 0;
        size += syncPacket.hasTimestamp() ? 8: 0; // serverTime 8
        size += syncPacket.hasDataPointInfo() ? syncPacket.packetLen
                - (4 + 1 + syncPacket.nameLen + (syncPacket.hasNameInfo() ? 2 : 0) + (syncPacket.hasTimestamp() ? 8: 0))
                : 0;
        size += TLVHeaderPacketPacketParser.parseLen(syncPacket);

        return size;
    }

}
