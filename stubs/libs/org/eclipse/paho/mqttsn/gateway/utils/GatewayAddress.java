/*
 * Part of the Paho MQTT-SN gateway stand-in: the gateway's own address (loopback and its UDP
 * port), under which it keeps its own broker connection.
 */
package org.eclipse.paho.mqttsn.gateway.utils;

import java.net.InetAddress;

public class GatewayAddress extends Address {
    public GatewayAddress(InetAddress ip, int port) {
        super(ip, port);
    }
}
