package cn.aldevia.sdk.core.model;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Reads a kick-off event payload: int id, byte flag, byte reason, in that order.
 */
public class KickOffPacketPacketParser {

    /**
     * Returns null when the payload is missing or shorter than the six bytes.
     */
    public static KickOffPacket parse(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        KickOffPacket packet = new KickOffPacket();
        try {
            packet.id = buffer.getInt();
            packet.flag = buffer.get();
            packet.reason = buffer.get();
        } catch (BufferUnderflowException e) {
            return null;
        }
        return packet;
    }
}
