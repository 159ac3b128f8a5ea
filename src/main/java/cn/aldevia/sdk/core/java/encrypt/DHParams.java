package cn.aldevia.sdk.core.java.encrypt;

/**
 * P and G as they go on the wire.
 */
public class DHParams {
    public byte[] p;
    public byte g;

    public DHParams(byte[] p, byte g) {
        this.p = p;
        this.g = g;
    }
}
