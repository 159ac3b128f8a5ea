/*
 * Reports a pairing attempt as an int result code together with the pairing ID and signature.
 * toString prints all three, with the signature shown byte by byte.
 */
package cn.aldevia.sdk.core.model;

import java.util.Arrays;

public class XLinkCorePairingResult {

    private int result;
    private short pairingId;
    private byte[] pairingSignature;

    public XLinkCorePairingResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    /**
     * Takes a byte and widens it into the int field. A code set here therefore stays within
     * -128..127, while the constructor accepts any int.
     */
    public void setResult(byte result) {
        this.result = result;
    }

    public short getPairingId() {
        return pairingId;
    }

    public void setPairingId(short pairingId) {
        this.pairingId = pairingId;
    }

    public byte[] getPairingSignature() {
        return pairingSignature;
    }

    public void setPairingSignature(byte[] pairingSignature) {
        this.pairingSignature = pairingSignature;
    }

    @Override
    public String toString() {
        return "XLinkCorePairingResult{" +
                "result=" + result +
                ", pairingId=" + pairingId +
                ", pairingSignature=" + Arrays.toString(pairingSignature) +
                '}';
    }
}
