/*
 * Holds a pairing ticket byte array and a short PIN code. The constants 1 and 2 name the ticket
 * and PIN options.
 */
package cn.aldevia.sdk.core.model;

public class XLinkCorePairingOpt {
    public final static byte  PAIRING_OPTION_TICKET     = 1;
    public final static byte  PAIRING_OPTION_PIN_CODE   = 2;
    private byte[] ticket;
    private short pinCode;

    public byte[] getTicket() {
        return ticket;
    }

    public short getPinCode() {
        return pinCode;
    }

    public void setPinCode(short pinCode) {
        this.pinCode = pinCode;
    }

    public void setTicket(byte[] ticket) {
        this.ticket = ticket;
    }
}
