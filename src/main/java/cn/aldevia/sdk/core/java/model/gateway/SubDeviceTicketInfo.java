/*
 * Plain data holder that pairs a device identifier frame with a ticket byte array and their length
 * fields, with no logic of its own.
 */
package cn.aldevia.sdk.core.java.model.gateway;

public class SubDeviceTicketInfo {
    public byte type;
    public short len;
    public DeviceIdentifierFrame deviceInfo;
    public byte ticketLen;
    public byte[] ticket;
}
