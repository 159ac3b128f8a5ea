/*
 * Converts a pairing handshake request. After the TLV header come msgId, timestamp, a DH parameter
 * P with a 2-byte length prefix, the 1-byte G, an app public key with a 2-byte length prefix and
 * pairingOption. These are followed by an optional ticket with a 1-byte length and an optional PIN
 * code with a 2-byte length. The packet's ticketValidation and pinCodeValidation decide whether
 * the optional parts are present; parse, toBytes and parseLen all consult them, so they must give
 * the same answer for a given packet.
 */
package cn.aldevia.sdk.core.java.model.parse.local;

import cn.aldevia.sdk.core.java.model.local.PairingHandshakeRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PairingHandshakeRequestPacketPacketParser {
    
    public static final PairingHandshakeRequestPacket parse(byte[] bytes) {
        PairingHandshakeRequestPacket packet = new PairingHandshakeRequestPacket();
        parse(bytes, packet);
        return packet;
    }
    
    public static final int parse(byte[] bytes, PairingHandshakeRequestPacket packet) {
        int parsedLength = 0;
        int start = TLVHeaderPacketPacketParser.parse(bytes, packet);
        int length = bytes.length - start;
        ByteBuffer buffer = ByteBuffer.wrap(bytes, start, length);
        try {
            packet.msgId = buffer.getShort();
            packet.timestamp = buffer.getInt();
            packet.dhParamPLen = buffer.getShort();
            // dhParamPLen is a signed short, so values 0x8000 and above read negative;
            // checkedLength then ends parsing with an underflow, which the catch swallows.
            packet.dhParamP = new byte[checkedLength(packet.dhParamPLen)];
            if (packet.dhParamP.length > 0) {
                buffer.get(packet.dhParamP);
            }
            packet.dhParamG = buffer.get();
            packet.appPairingHandshakePubKeyLen = buffer.getShort();
            packet.appPairingHandshakePubKey = new byte[checkedLength(packet.appPairingHandshakePubKeyLen)];
            if (packet.appPairingHandshakePubKey.length > 0) {
                buffer.get(packet.appPairingHandshakePubKey);
            }
            packet.pairingOption = buffer.get();
            // pairingOption is read before either ticketValidation or pinCodeValidation is
            // consulted. The ticket length and its bytes are each guarded by a separate check of
            // the same condition.
            if(packet.ticketValidation()) {
                packet.ticketLen = buffer.get();
            }
            if (packet.ticketValidation()) {
                packet.ticket = new byte[checkedLength(packet.ticketLen)];
                if (packet.ticket.length > 0) {
                    buffer.get(packet.ticket);
                }
            }
            // pinCodeLen takes 2 bytes, unlike the 1-byte ticketLen.
            if (packet.pinCodeValidation()) {
                packet.pinCodeLen = buffer.getShort();
            }
            if (packet.pinCodeValidation()) {
                packet.pinCode = new byte[checkedLength(packet.pinCodeLen)];
                if (packet.pinCode.length > 0) {
                    buffer.get(packet.pinCode);
                }
            }
        } catch (BufferUnderflowException e) {
        }
        // Index just past the last byte read; a truncated optional part leaves later fields at
        // their previous values.
        parsedLength = buffer.position();
        return parsedLength;
    }
    
    /**
     * Each length-prefixed field writes its own array when present and non-empty, otherwise as
     * many zero bytes as its length field says. Each array must hold exactly that count for the
     * total to equal parseLen.
     */
    public static final byte[] toBytes(PairingHandshakeRequestPacket packet) {
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(packet));
        byte[] bytes = TLVHeaderPacketPacketParser.toBytes(packet);
        if (bytes != null) {
            buffer.put(bytes);
        }
        buffer.putShort(packet.msgId);
        buffer.putInt(packet.timestamp);
        buffer.putShort(packet.dhParamPLen);
        if(packet.dhParamP != null && packet.dhParamP.length != 0) {
            buffer.put(packet.dhParamP);
        } else {
            buffer.put(new byte[packet.dhParamPLen]);
        }
        buffer.put(packet.dhParamG);
        buffer.putShort(packet.appPairingHandshakePubKeyLen);
        if(packet.appPairingHandshakePubKey != null && packet.appPairingHandshakePubKey.length != 0) {
            buffer.put(packet.appPairingHandshakePubKey);
        } else {
            buffer.put(new byte[packet.appPairingHandshakePubKeyLen]);
        }
        buffer.put(packet.pairingOption);
        if(packet.ticketValidation()) {
            buffer.put(packet.ticketLen);
        }
        if (packet.ticketValidation()) {
            if (packet.ticket != null && packet.ticket.length != 0) {
                buffer.put(packet.ticket);
            } else {
                buffer.put(new byte[packet.ticketLen]);
            }
        }
        if(packet.pinCodeValidation()) {
            buffer.putShort(packet.pinCodeLen);
        }
        if (packet.pinCodeValidation()) {
            if (packet.pinCode != null && packet.pinCode.length != 0) {
                buffer.put(packet.pinCode);
            } else {
                buffer.put(new byte[packet.pinCodeLen]);
            }
        }
        return buffer.array();
    }
    
    /**
     * Optional parts, then the 12 fixed bytes, the variable arrays and the header. E.g.
     * dhParamPLen 128, key length 65, ticketLen 16 and pinCodeLen 6 give 12 + 128 + 65 + 17 + 8 =
     * 230, plus the header.
     */
    public static final int parseLen(PairingHandshakeRequestPacket packet) {
        int len = 0;
        if (packet.ticketValidation()) {
            len += 1;
        }
        if (packet.ticketValidation()) {
            len += packet.ticketLen;
        }
        if (packet.pinCodeValidation()) {
            len += 2;
        }
        if (packet.pinCodeValidation()) {
            len += packet.pinCodeLen;
        }
        len += 2;
        len += 4;
        len += 2;
        len += packet.dhParamPLen;
        len += 1;
        len += 2;
        len += packet.appPairingHandshakePubKeyLen;
        len += 1;
        len += TLVHeaderPacketPacketParser.parseLen(packet);
        return len;
    }
    
    private static int checkedLength(int len) {
        if (len < 0) {
            throw new BufferUnderflowException();
        }
        return len;
    }
}
