/* Part of the Paho MQTT-SN gateway stand-in: the UDP address a client (a LAN device) sends from. */
package org.eclipse.paho.mqttsn.gateway.utils;

import java.net.InetAddress;

public class ClientAddress extends Address {
    public ClientAddress(InetAddress ip, int port) {
        super(ip, port);
    }
}
