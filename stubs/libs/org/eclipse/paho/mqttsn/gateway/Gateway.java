/*
 * Plain stand-in for the Eclipse Paho MQTT-SN gateway (no registry serves it), written from the
 * SDK's callers (cn.aldevia.sdk.core.java.mqtt, .inner, .xlinkpro). It hands the SDK's in-process
 * broker what the devices on the LAN send, and sends the broker's answers back to them.
 *
 * Wire format (not MQTT-SN framing): each UDP datagram to or from the gateway's UDP port holds one
 * whole MQTT 3.1.1 packet (see messages.mqtt). A device first sends CONNECT; then SUBSCRIBE,
 * UNSUBSCRIBE, PUBLISH, PUBACK, PUBREC, PUBREL and PINGREQ; DISCONNECT ends its session. Packets
 * from an address that has not sent CONNECT are dropped. The gateway answers from the same port
 * with CONNACK, SUBACK, UNSUBACK, PUBACK, PUBREC, PUBREL, PUBCOMP, PINGRESP and the PUBLISHes the
 * broker routes to the device.
 *
 * The UDP port is GWParameters.udpPort (0: any free port, written back on start). The gateway's
 * own address is loopback on that port. broadcastAdvertiseOnce sends an MQTT-SN ADVERTISE
 * (length 5, type 0x00, gateway id, duration 900 s as two bytes) to the system properties
 * "mqttsn.advertise.host" (default 127.0.0.1) and "mqttsn.advertise.port" (default 10000, the
 * devices' port).
 *
 * Each client address gets a broker connection from the broker factory; without one (a gateway
 * meant for a TCP broker) clients are refused.
 */
package org.eclipse.paho.mqttsn.gateway;

import org.eclipse.paho.mqttsn.gateway.broker.AbstractBrokerConnection;
import org.eclipse.paho.mqttsn.gateway.broker.AbstractBrokerConnectionFactory;
import org.eclipse.paho.mqttsn.gateway.core.Dispatcher;
import org.eclipse.paho.mqttsn.gateway.core.a;
import org.eclipse.paho.mqttsn.gateway.core.d;
import org.eclipse.paho.mqttsn.gateway.exceptions.MqttsException;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttConnect;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttMessage;
import org.eclipse.paho.mqttsn.gateway.utils.ClientAddress;
import org.eclipse.paho.mqttsn.gateway.utils.GWParameters;
import org.eclipse.paho.mqttsn.gateway.utils.GatewayAddress;
import org.eclipse.paho.mqttsn.gateway.utils.GatewayLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class Gateway {

    public interface ConnectionStateListener {
        void onGatewayStarted(Gateway gateway);

        void onGatewayStopped(Gateway gateway);

        void onBrokerConnected();

        void onBrokerDisconnected();

        void onClientConnected(ClientAddress address);

        void onClientDisconnected(ClientAddress address);
    }

    private static final int ADVERTISE_DURATION = 900;

    private final Dispatcher dispatcher = new Dispatcher();
    private AbstractBrokerConnectionFactory brokerFactory;
    private volatile ConnectionStateListener listener;
    private volatile GWParameters parameters;
    private volatile DatagramSocket socket;
    private AbstractBrokerConnection brokerConnection;
    private volatile boolean connected;

    public void setBrokerFactory(AbstractBrokerConnectionFactory brokerFactory) {
        this.brokerFactory = brokerFactory;
    }

    public void setConnectionStateListener(ConnectionStateListener listener) {
        this.listener = listener;
    }

    public GWParameters getParameters() {
        return parameters;
    }

    public boolean isStarted() {
        return socket != null;
    }

    /** True while the gateway's own broker connection (connectBroker) is up. */
    public boolean isConnected() {
        return connected;
    }

    /** Opens the UDP port and starts reading from it; a started gateway is left as it is. */
    public synchronized void start(GWParameters gwParameters) {
        if (socket != null) {
            return;
        }
        final DatagramSocket udp;
        try {
            udp = new DatagramSocket(gwParameters.getUdpPort());
        } catch (IOException e) {
            GatewayLogger.error("cannot open UDP port " + gwParameters.getUdpPort() + ": " + e);
            return;
        }
        gwParameters.setUdpPort(udp.getLocalPort());
        gwParameters.setGatewayAddress(new GatewayAddress(InetAddress.getLoopbackAddress(), udp.getLocalPort()));
        parameters = gwParameters;
        socket = udp;
        new Thread("MQTT-SN gateway " + udp.getLocalPort()) {
            @Override
            public void run() {
                receive(udp);
            }
        }.start();
        GatewayLogger.info("gateway " + gwParameters.getGwId() + " started on UDP port " + udp.getLocalPort());
        ConnectionStateListener l = listener;
        if (l != null) {
            l.onGatewayStarted(this);
        }
    }

    /** Closes the port and every client's broker connection, and the gateway's own. */
    public void stop() {
        DatagramSocket udp;
        AbstractBrokerConnection own;
        synchronized (this) {
            udp = socket;
            own = brokerConnection;
            socket = null;
            brokerConnection = null;
        }
        if (udp == null) {
            return;
        }
        udp.close();
        for (d handler : dispatcher.getHandlers()) {
            ((a) handler).close();
        }
        if (own != null) {
            own.disconnect();
        }
        GatewayLogger.info("gateway stopped");
        ConnectionStateListener l = listener;
        if (l != null) {
            l.onGatewayStopped(this);
        }
    }

    /** Opens the gateway's own broker connection, under the gateway's address. */
    public synchronized void connectBroker() {
        if (socket == null || brokerFactory == null || brokerConnection != null) {
            return;
        }
        AbstractBrokerConnection broker = brokerFactory.createBroker(this, parameters.getGatewayAddress());
        broker.init(dispatcher, new AbstractBrokerConnection.Listener() {
            @Override
            public void onConnected(String brokerIp, int brokerPort) {
                connected = true;
                ConnectionStateListener l = listener;
                if (l != null) {
                    l.onBrokerConnected();
                }
            }

            @Override
            public void onDisconnected(String brokerIp, int brokerPort) {
                connected = false;
                ConnectionStateListener l = listener;
                if (l != null) {
                    l.onBrokerDisconnected();
                }
            }
        }, parameters.getBrokerURL(), parameters.getBrokerTcpPort());
        try {
            broker.connect();
            brokerConnection = broker;
        } catch (MqttsException e) {
            GatewayLogger.error("broker connection failed: " + e.getMessage());
        }
    }

    /**
     * Sends one ADVERTISE per call; Paho's gateway broadcasts it by itself on a timer, every
     * configured advertising period.
     */
    public void broadcastAdvertiseOnce() {
        DatagramSocket udp = socket;
        if (udp == null) {
            return;
        }
        int gwId = parameters.getGwId();
        byte[] advertise = {5, 0x00, (byte) gwId, (byte) (ADVERTISE_DURATION >> 8), (byte) ADVERTISE_DURATION};
        try {
            InetAddress host = InetAddress.getByName(System.getProperty("mqttsn.advertise.host", "127.0.0.1"));
            udp.send(new DatagramPacket(advertise, advertise.length, host, Integer.getInteger("mqttsn.advertise.port", 10000)));
        } catch (IOException e) {
            GatewayLogger.warn("advertise failed: " + e);
        }
    }

    private void receive(DatagramSocket udp) {
        byte[] buffer = new byte[65535];
        while (!udp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                break;
            }
            ClientAddress address = new ClientAddress(packet.getAddress(), packet.getPort());
            try {
                fromClient(udp, address, packet.getData(), packet.getLength());
            } catch (MqttsException e) {
                GatewayLogger.warn("packet from " + address + " dropped: " + e.getMessage());
            }
        }
    }

    private void fromClient(DatagramSocket udp, ClientAddress address, byte[] data, int length) throws MqttsException {
        a handler = (a) dispatcher.getHandler(address);
        // Paho's gateway reads MQTT-SN frames, where DISCONNECT is message type 0x18; here only an
        // MQTT packet whose type nibble is 14 ends a session.
        if (length > 0 && (data[0] & 0xFF) >> 4 == 14) {
            // DISCONNECT
            if (handler != null) {
                handler.close();
            }
            return;
        }
        MqttMessage message = MqttMessage.fromBytes(data, length);
        if (message == null) {
            return;
        }
        if (handler == null) {
            if (!(message instanceof MqttConnect)) {
                GatewayLogger.warn(address + " sent type " + message.getMsgType() + " before CONNECT");
                return;
            }
            handler = openClient(udp, address);
            if (handler == null) {
                return;
            }
        }
        handler.fromClient(message);
    }

    private a openClient(DatagramSocket udp, final ClientAddress address) throws MqttsException {
        if (brokerFactory == null) {
            GatewayLogger.error("no broker for " + address);
            return null;
        }
        AbstractBrokerConnection broker = brokerFactory.createBroker(this, address);
        final a handler = new a(address, broker, udp);
        dispatcher.putHandler(address, handler);
        broker.init(dispatcher, new AbstractBrokerConnection.Listener() {
            @Override
            public void onConnected(String brokerIp, int brokerPort) {
                ConnectionStateListener l = listener;
                if (l != null) {
                    l.onClientConnected(address);
                }
            }

            @Override
            public void onDisconnected(String brokerIp, int brokerPort) {
                dispatcher.removeHandler(address, handler);
                ConnectionStateListener l = listener;
                if (l != null) {
                    l.onClientDisconnected(address);
                }
            }
        }, parameters.getBrokerURL(), parameters.getBrokerTcpPort());
        try {
            broker.connect();
        } catch (MqttsException e) {
            dispatcher.removeHandler(address, handler);
            throw e;
        }
        return handler;
    }
}
