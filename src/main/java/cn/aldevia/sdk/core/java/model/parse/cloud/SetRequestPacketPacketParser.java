/*
 * Converts a SET request packet between bytes and a SetRequestPacket, with
 * TLVHeaderPacketPacketParser handling the header. The body starts with a 2-byte message id and a
 * 1-byte flag. When the flag's top bit (128) is set, a 2-byte name length follows. Then comes a
 * name of nameLen bytes if that length is positive, and last a payload whose size is derived from
 * packetLen. All three methods test the same bit and lengths, so they must be changed together.
 */
package cn.aldevia.sdk.core.java.model.parse.cloud;

import cn.aldevia.sdk.core.java.model.cloud.SetRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * SET请求报文解析
 */
public class SetRequestPacketPacketParser {

    public static final SetRequestPacket parse(byte[] bytes) {
        SetRequestPacket setRequestPacket = new SetRequestPacket();
        parse(bytes, setRequestPacket);
        return setRequestPacket;
    }

    public static final int parse(byte[] bytes, SetRequestPacket setRequestPacket) {
        int TLVHeaderPacketPacketLength = TLVHeaderPacketPacketParser.parse(bytes, setRequestPacket);
        ByteBuffer buf = ByteBuffer.wrap(bytes, TLVHeaderPacketPacketLength, bytes.length - TLVHeaderPacketPacketLength);
        try {
            setRequestPacket.msgId = buf.getShort();
            setRequestPacket.flag = buf.get();
            // Masking with 128 tests bit 7 alone, which works even though the byte is
            // sign-extended to int, as when flag 0x80 is read as -128.
            if((setRequestPacket.flag & 128) != 0)
                setRequestPacket.nameLen = buf.getShort();
            if(setRequestPacket.nameLen > 0) {
                setRequestPacket.name = new byte[setRequestPacket.nameLen];
                if(setRequestPacket.name.length > 0) {
                buf.get(setRequestPacket.name); }
            }
            // Payload size is packetLen minus the 3 fixed bytes, the name, and the 2-byte name
            // length when bit 7 is set. For example, packetLen 20, flag 0x80 and nameLen 4 give 20
            // - 3 - 2 - 4 = 11.
            setRequestPacket.payload = new byte[checkLength(setRequestPacket.packetLen - 2 - 1 - setRequestPacket.nameLen - ((setRequestPacket.flag & 128) != 0 ? 2 : 0))];
            if(setRequestPacket.payload.length > 0) {
            buf.get(setRequestPacket.payload); }
        } catch(BufferUnderflowException underflowException) {
        }
        // A negative size throws from checkLength and, like running out of input, ends parsing
        // quietly; the returned position shows how far it got.
        return buf.position();
    }

    public static final byte[] toBytes(SetRequestPacket setRequestPacket) {
        ByteBuffer buf = ByteBuffer.allocate(parseLen(setRequestPacket));
        byte[] TLVHeaderPacketBytes = TLVHeaderPacketPacketParser.toBytes(setRequestPacket);
        if(TLVHeaderPacketBytes != null)
            buf.put(TLVHeaderPacketBytes);
        buf.putShort(setRequestPacket.msgId);
        buf.put(setRequestPacket.flag);
        if((setRequestPacket.flag & 128) != 0)
            buf.putShort(setRequestPacket.nameLen);
        if(setRequestPacket.nameLen > 0) {
            if(setRequestPacket.name != null && setRequestPacket.name.length != 0)
                buf.put(setRequestPacket.name);
            else
                buf.put(new byte[setRequestPacket.nameLen]);
        }
        if(setRequestPacket.payload != null && setRequestPacket.payload.length != 0)
            buf.put(setRequestPacket.payload);
        else
            buf.put(new byte[setRequestPacket.packetLen - 2 - 1 - setRequestPacket.nameLen - ((setRequestPacket.flag & 128) != 0 ? 2 : 0)]);
        return buf.array();
    }

    public static final int parseLen(SetRequestPacket setRequestPacket) {
        int seek = 0;
        seek += 2;
        seek += 1;
        if((setRequestPacket.flag & 128) != 0)
            seek += 2;
        if(setRequestPacket.nameLen > 0)
            seek += setRequestPacket.nameLen;
        seek += setRequestPacket.packetLen - 2 - 1 - setRequestPacket.nameLen - ((setRequestPacket.flag & 128) != 0 ? 2 : 0);
        return TLVHeaderPacketPacketParser.parseLen(setRequestPacket) + seek;
    }

    private static int checkLength(int len) {
        if(len < 0)
            throw new BufferUnderflowException();
        return len;
    }

}
