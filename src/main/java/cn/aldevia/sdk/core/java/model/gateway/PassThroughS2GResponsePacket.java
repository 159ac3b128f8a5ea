/*
 * A self-configuring pass-through reply that uses fluent setters on itself instead of a separate
 * builder. The instance initializer sets packet type 0x67, a success result and the current time.
 * Callers may then override these with the setters, and must call build() last to fix the length.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class PassThroughS2GResponsePacket extends TLVHeaderPacket {
    public int timestamp;
    public short msgId;
    public byte ret;

    {
        setPacketType((short) 0x67);
        setResult(true);
        // Casting to int keeps only the low 32 bits of the millisecond clock.
        setTimestamp((int) System.currentTimeMillis());
    }


    public boolean isSuccess() {
        return ret == 0;
    }

    public PassThroughS2GResponsePacket setTimestamp(int timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public PassThroughS2GResponsePacket setMsgId(short msgId) {
        this.msgId = msgId;
        return this;
    }

    public PassThroughS2GResponsePacket setResult(boolean result) {
        // true is stored as 0 and false as 1. isSuccess tests for 0, so any other ret value counts
        // as failure.
        this.ret = result ? (byte)0 : (byte) 1;
        return this;
    }

    public PassThroughS2GResponsePacket setPacketType(short packetType) {
        this.packetType = packetType;
        return this;
    }

    public PassThroughS2GResponsePacket build() {
        // packetLen is assigned only here, so an instance that never goes through build() keeps
        // the inherited default.
        packetLen = 11;
        return this;
    }
}
