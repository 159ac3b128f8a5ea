/*
 * Holds the single reason byte of a disconnect packet.
 */
package cn.aldevia.sdk.core.java.model.local;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class DisconnectPacket extends TLVHeaderPacket {
    public byte reason;
}
