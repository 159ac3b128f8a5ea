/*
 * Converts a device-info response between bytes and object form: after the TLV header come msgId,
 * bound, protocolVersion, a length-prefixed mac and pid, then three nested TLV frames for the key
 * exchange method, the maximum P parameter length and the encryption method. parse reads the
 * fields in wire order and hands each frame to TLVFramePacketPacketParser. toBytes writes the same
 * order into a buffer sized by parseLen, so a field added to one method must be added to the other
 * two.
 */
package cn.aldevia.sdk.core.java.model.parse.local;

import cn.aldevia.sdk.core.java.model.local.DeviceInfoResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVFramePacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class DeviceInfoResponsePacketPacketParser {
    
    public static final DeviceInfoResponsePacket parse(byte[] bytes) {
        DeviceInfoResponsePacket packet = new DeviceInfoResponsePacket();
        parse(bytes, packet);
        return packet;
    }
    
    /**
     * Returns the array index just past the last byte consumed, header included. If the input ends
     * early, the BufferUnderflowException is swallowed, fields not yet reached keep their prior
     * values, and the index where reading stopped is returned.
     */
    public static final int parse(byte[] bytes, DeviceInfoResponsePacket packet) {
        int parsedLength = 0;
        int start = TLVHeaderPacketPacketParser.parse(bytes, packet);
        int length = bytes.length - start;
        ByteBuffer buffer = ByteBuffer.wrap(bytes, start, length);
        try {
            packet.msgId = buffer.getShort();
            packet.bound = buffer.get();
            packet.protocolVersion = buffer.get();
            packet.macLen = buffer.get();
            // macLen is a signed byte, so a length byte of 0x80 or more reads as negative;
            // checkedLength turns that into an underflow that ends parsing here.
            packet.mac = new byte[checkedLength(packet.macLen)];
            if (packet.mac.length > 0) {
                buffer.get(packet.mac);
            }
            packet.pidLen = buffer.get();
            packet.pid = new byte[checkedLength(packet.pidLen)];
            if (packet.pid.length > 0) {
                buffer.get(packet.pid);
            }
            // slice() has its own position, so copying the rest into a separate array leaves
            // buffer's position unchanged and the frame parser sees only what follows; buffer is
            // then advanced by the frame's parseLen, and the next two frames are handled the same
            // way.
            byte[] keyExchangeMethodBuff = new byte[buffer.remaining()];
    		buffer.slice().get(keyExchangeMethodBuff);
    		packet.keyExchangeMethod = TLVFramePacketPacketParser.parse(keyExchangeMethodBuff);
    		((Buffer) buffer).position(buffer.position() + TLVFramePacketPacketParser.parseLen(packet.keyExchangeMethod));
    		byte[] keyExchangeMaxPParamLengthBuff = new byte[buffer.remaining()];
    		buffer.slice().get(keyExchangeMaxPParamLengthBuff);
    		packet.keyExchangeMaxPParamLength = TLVFramePacketPacketParser.parse(keyExchangeMaxPParamLengthBuff);
    		((Buffer) buffer).position(buffer.position() + TLVFramePacketPacketParser.parseLen(packet.keyExchangeMaxPParamLength));
    		byte[] encryptionMethodBuff = new byte[buffer.remaining()];
    		buffer.slice().get(encryptionMethodBuff);
    		packet.encryptionMethod = TLVFramePacketPacketParser.parse(encryptionMethodBuff);
    		((Buffer) buffer).position(buffer.position() + TLVFramePacketPacketParser.parseLen(packet.encryptionMethod));
        } catch (BufferUnderflowException e) {
        }
        parsedLength = buffer.position();
        return parsedLength;
    }
    
    /**
     * The buffer holds exactly parseLen bytes, so each array must hold the count in its length
     * field; a missing mac or pid is written as macLen or pidLen zero bytes so later fields keep
     * their offsets.
     */
    public static final byte[] toBytes(DeviceInfoResponsePacket packet) {
        ByteBuffer buffer = ByteBuffer.allocate(parseLen(packet));
        byte[] bytes = TLVHeaderPacketPacketParser.toBytes(packet);
        if (bytes != null) {
            buffer.put(bytes);
        }
        buffer.putShort(packet.msgId);
        buffer.put(packet.bound);
        buffer.put(packet.protocolVersion);
        buffer.put(packet.macLen);
        if(packet.mac != null && packet.mac.length != 0) {
            buffer.put(packet.mac);
        } else {
        	buffer.put(new byte[packet.macLen]);
        }
        buffer.put(packet.pidLen);
        if(packet.pid != null && packet.pid.length != 0) {
            buffer.put(packet.pid);
        } else {
        	buffer.put(new byte[packet.pidLen]);
        }
        // A null frame is written as zero bytes, as many as TLVFramePacketPacketParser.parseLen
        // reports for it, the same count parseLen adds for that frame.
        if(packet.keyExchangeMethod != null) {
    		buffer.put(TLVFramePacketPacketParser.toBytes(packet.keyExchangeMethod));
    	} else {
    		buffer.put(new byte[TLVFramePacketPacketParser.parseLen(packet.keyExchangeMethod)]);
    	}
        if(packet.keyExchangeMaxPParamLength != null) {
    		buffer.put(TLVFramePacketPacketParser.toBytes(packet.keyExchangeMaxPParamLength));
    	} else {
    		buffer.put(new byte[TLVFramePacketPacketParser.parseLen(packet.keyExchangeMaxPParamLength)]);
    	}
        if(packet.encryptionMethod != null) {
    		buffer.put(TLVFramePacketPacketParser.toBytes(packet.encryptionMethod));
    	} else {
    		buffer.put(new byte[TLVFramePacketPacketParser.parseLen(packet.encryptionMethod)]);
    	}
        return buffer.array();
    }
    
    /**
     * Header length, 6 single-purpose bytes (msgId 2, bound, protocolVersion, macLen, pidLen),
     * macLen, pidLen and the three frames; e.g. macLen 6 and pidLen 4 give header + 16 + frames.
     */
    public static final int parseLen(DeviceInfoResponsePacket packet) {
        int len = 0;
        len += TLVHeaderPacketPacketParser.parseLen(packet);
        len += 2;
        len += 1;
        len += 1;
        len += 1;
        len += packet.macLen;
        len += 1;
        len += packet.pidLen;
        len += TLVFramePacketPacketParser.parseLen(packet.keyExchangeMethod); 
        len += TLVFramePacketPacketParser.parseLen(packet.keyExchangeMaxPParamLength); 
        len += TLVFramePacketPacketParser.parseLen(packet.encryptionMethod); 
        return len;
    }
    
    /**
     * Negative lengths raise BufferUnderflowException, so parse's catch treats them like truncated
     * input.
     */
    private static int checkedLength(int len) {
        if (len < 0) {
            throw new BufferUnderflowException();
        }
        return len;
    }
}
