/*
 * Part of the Paho MQTT-SN gateway stand-in: a gateway's settings. udpPort 0 (the default) lets
 * Gateway.start take any free port and write it back here. The broker URL and TCP port are only
 * reported to broker connections (this stand-in serves in-process brokers alone).
 */
package org.eclipse.paho.mqttsn.gateway.utils;

public class GWParameters {
    private int gwId = 1;
    private int udpPort;
    private String brokerURL = "127.0.0.1";
    private int brokerTcpPort = 1883;
    private GatewayAddress gatewayAddress;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public GWParameters build() {
            return new GWParameters();
        }
    }

    public int getGwId() {
        return gwId;
    }

    public void setGwId(int gwId) {
        this.gwId = gwId;
    }

    public int getUdpPort() {
        return udpPort;
    }

    public void setUdpPort(int udpPort) {
        this.udpPort = udpPort;
    }

    public String getBrokerURL() {
        return brokerURL;
    }

    public void setBrokerURL(String brokerURL) {
        this.brokerURL = brokerURL;
    }

    public int getBrokerTcpPort() {
        return brokerTcpPort;
    }

    public void setBrokerTcpPort(int brokerTcpPort) {
        this.brokerTcpPort = brokerTcpPort;
    }

    /** Set by Gateway.start. */
    public GatewayAddress getGatewayAddress() {
        return gatewayAddress;
    }

    public void setGatewayAddress(GatewayAddress gatewayAddress) {
        this.gatewayAddress = gatewayAddress;
    }
}
