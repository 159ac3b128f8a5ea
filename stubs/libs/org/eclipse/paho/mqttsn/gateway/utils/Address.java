/*
 * Part of the Paho MQTT-SN gateway stand-in: a UDP endpoint (IP and port). Two addresses are
 * equal when both match; getIpAddressInfo gives "ip:port".
 */
package org.eclipse.paho.mqttsn.gateway.utils;

import java.net.InetAddress;

public class Address {
    private final InetAddress ip;
    private final int port;

    public Address(InetAddress ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public InetAddress getIPaddress() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getIpAddressInfo() {
        return ip.getHostAddress() + ":" + port;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Address && ((Address) o).ip.equals(ip) && ((Address) o).port == port;
    }

    @Override
    public int hashCode() {
        return ip.hashCode() * 31 + port;
    }

    @Override
    public String toString() {
        return getIpAddressInfo();
    }
}
