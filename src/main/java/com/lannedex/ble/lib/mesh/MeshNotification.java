/*
 * Holds one decoded notification: opcode, source address and a parameter buffer that starts as ten
 * zero bytes.
 */
package com.lannedex.ble.lib.mesh;

public class MeshNotification {
    public static final int INFO_LENGTH =20;
    public int opCode;
    public int src;
    public byte[] params;

    public MeshNotification(){
        opCode=0;
        src=0;
        params=new byte[10];
    }
}
