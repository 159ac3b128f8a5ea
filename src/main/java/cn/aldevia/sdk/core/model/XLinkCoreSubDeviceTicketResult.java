/*
 * The three fields are final, but the arrays are stored and returned as given, so callers share
 * them with this object and can change their contents.
 */
package cn.aldevia.sdk.core.model;

/**
 * A gateway sub-device's ticket, with the MAC and product id it belongs to.
 */
public class XLinkCoreSubDeviceTicketResult {
    private final byte[] mac;
    private final String pid;
    private final byte[] ticket;

    public XLinkCoreSubDeviceTicketResult(byte[] mac, String pid, byte[] ticket) {
        this.mac = mac;
        this.pid = pid;
        this.ticket = ticket;
    }

    public byte[] getMac() {
        return mac;
    }

    public String getPid() {
        return pid;
    }

    public byte[] getTicket() {
        return ticket;
    }
}
