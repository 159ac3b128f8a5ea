/*
 * Holds the pairing ID and pairing signature used when opening a local session. The signature
 * array reference is stored and returned exactly as given.
 */
package cn.aldevia.sdk.core.model;

public class XLinkCoreLocalOpenSessionOpt {
    private short pairingId;
    private byte[] pairingSignature;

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
}
