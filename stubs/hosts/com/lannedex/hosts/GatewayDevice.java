package com.lannedex.hosts;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.java.PacketManager;
import cn.aldevia.sdk.core.java.ParseManager;
import cn.aldevia.sdk.core.java.inner.ClientInfoHelper;
import cn.aldevia.sdk.core.java.model.local.PairingHandshakeRequestPacket;
import cn.aldevia.sdk.core.java.model.local.SessionHandshakeAuthPacket;
import cn.aldevia.sdk.core.java.model.local.SessionHandshakeRequestPacket;
import cn.aldevia.sdk.core.java.model.local.SetRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.local.PairingHandshakeRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.local.SessionHandshakeAuthPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.local.SessionHandshakeRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.local.SetRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.models.frame.FrameDeviceDiscover;
import cn.aldevia.sdk.core.java.models.frame.FrameDeviceNotify;
import cn.aldevia.sdk.core.java.models.tlv.TlvDeviceNotify;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;

import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttConnect;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttMessage;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttPingReq;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttPingResp;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttPublish;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttSubscribe;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in (stubs/hosts) for the Wi-Fi gateway device and its sub-devices, on loopback only. Use
 * from a test that runs the SDK (XLinkAndroidSDK under Robolectric):
 * <pre>
 *   GatewayDevice gateway = GatewayDevice.start(pid, "A0B1C2D3E4F5"); // UDP 127.0.0.1:10000, SmartLink port
 *   gateway.setPinCode((short) 1234);                                  // optional: pairing needs the pin
 *   GatewayDevice.Node light = gateway.addSubDevice(lightPid, "C0FFEE000001");
 *   ... the SDK scans, adds and connects it, pairs its sub-devices, sets data points ...
 *   gateway.isPaired(); gateway.hasSession(); gateway.dataPoint(1); light.isPaired(); light.dataPoint(1);
 *   gateway.putDataPoint(dp); light.setState(3); gateway.passthrough(type, bytes); // device-side changes
 *   gateway.close();                                                   // in @After
 * </pre>
 * The tests' setting "xlink.discover.host" = 127.0.0.1 (pom.xml) sends the SDK's discovery here instead
 * of to the broadcast address; start() sets "smartlink.port" to its SmartLink port, close() clears it.
 *
 * What it answers: the SDK's discover (UDP type 1, from port 12318) with its notify (type 2); a
 * connect (type 3) by joining the SDK's MQTT-SN gateway at the port it names (one MQTT packet per
 * datagram, see org.eclipse.paho.mqttsn.gateway.Gateway), subscribing the topics it answers; then
 * on $xlink/device/{client}/...: info/get, pairing handshake (DH in the app's group; the pin is the
 * request's timestamp under AES-CBC with MD5 of the pin), pairing (a pairing id and signature),
 * session handshake (auth under MD5 of the signature, DH); on $xlink/device/{session}/...:
 * datapoint get/set (changes are synced back on datapoint/sync) and ticket/get; on
 * $xlink/gateway/{session}/subdevice and /module: sub-device search, pair, session, unpair, list
 * and tickets, categories, triggers (kept as sent; execute applies their data point actions), time,
 * attributes, status, passthrough; it reports sub-device state changes (event type 6) and sends
 * passthrough (type 102). Session traffic is AES-128-CBC under MD5 of the session key, with the
 * protocol's fixed IV. Wi-Fi setup: a "SMARTLINK\nssid\npassword" datagram is answered with its MAC.
 * A factory reset (reset()) forgets the apps it paired with.
 *
 * Loopback: the SDK takes loopback clients of its MQTT-SN gateway for its own and starts no
 * client-info lookup for them; see lookUpAsLanClient.
 */
public final class GatewayDevice implements Closeable {

    /** The devices' UDP port, fixed in the SDK (XLinkUdpServerManager.UDP_BROADCAST_TO_DEVICE_PORT). */
    static final int DEVICE_PORT = 10000;
    private static final byte PROTOCOL_VERSION = 6;
    private static final byte[] IV = ByteUtil.hexToBytes("4173F989C22EE6311F4FC455447D77B6");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The gateway itself or one of its sub-devices: identity, pairing and state. */
    public static final class Node {
        final byte[] mac;
        final String productId;
        volatile byte[] ticket = random(4);  // as long as the cloud's subscribe request carries it
        private final Map<Integer, XLinkCoreDataPoint> dataPoints = new TreeMap<>();
        private final Map<Byte, byte[]> attributes = new TreeMap<>();
        private volatile GatewayDevice gateway;
        volatile boolean paired;
        volatile int deviceId;
        volatile byte state;

        Node(String productId, String mac) {
            this.productId = productId;
            this.mac = ByteUtil.hexToBytes(mac);
        }

        public String getMacAddress() {
            return ByteUtil.bytesToHex(mac);
        }

        public String getProductId() {
            return productId;
        }

        public boolean isPaired() {
            return paired;
        }

        public int getDeviceId() {
            return deviceId;
        }

        public byte[] ticket() {
            return ticket.clone();
        }

        public void setTicket(byte[] ticket) {
            this.ticket = ticket.clone();
        }

        public synchronized XLinkCoreDataPoint dataPoint(int index) {
            return dataPoints.get(index);
        }

        public synchronized byte[] attribute(int type) {
            return attributes.get((byte) type);
        }

        /** Changes a data point on the device; its open sessions are sent the change (sync). */
        public void putDataPoint(XLinkCoreDataPoint dataPoint) throws Exception {
            synchronized (this) {
                dataPoints.put(dataPoint.getIndex(), dataPoint);
            }
            gateway.sync(this, Collections.singletonList(dataPoint));
        }

        /** Changes a sub-device's hardware state; the gateway reports it (event type 6). */
        public void setState(int state) throws Exception {
            this.state = (byte) state;
            byte[] pid = productId.getBytes(StandardCharsets.UTF_8);
            gateway.event(6, ByteBuffer.allocate(3 + mac.length + pid.length).put((byte) mac.length).put(mac)
                    .put((byte) pid.length).put(pid).put((byte) state).array());
        }
    }

    private static final class Session {
        final byte[] key;
        final Node node;

        Session(byte[] key, Node node) {
            this.key = key;
            this.node = node;
        }
    }

    private final Node self;
    private final String clientId;
    private final DatagramSocket lan;
    private volatile DatagramSocket mqtt;
    private volatile InetSocketAddress broker;
    private volatile boolean lookedUp;

    private volatile short pinCode;
    private final Map<Short, byte[]> pairings = new ConcurrentHashMap<>();
    /** Pairing handshakes by id: their DH secrets. */
    private final Map<String, byte[]> handshakes = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final List<Node> subDevices = new CopyOnWriteArrayList<>();
    private final Map<Integer, byte[][]> categories = new TreeMap<>();
    private final Map<Integer, List<Node>> categoryMembers = new TreeMap<>();
    private final Map<Integer, byte[]> triggers = new TreeMap<>();
    private int lastId;
    private final List<byte[]> passthroughs = new CopyOnWriteArrayList<>();
    private volatile long time;
    private volatile int timezone;
    private final DatagramSocket smartLink;
    private volatile String[] wifi;

    private GatewayDevice(String productId, String mac) throws IOException {
        self = new Node(productId, mac);
        self.gateway = this;
        clientId = mac.toLowerCase();
        lan = new DatagramSocket(null);
        lan.setReuseAddress(true);
        lan.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), DEVICE_PORT));
        smartLink = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        thread("GatewayDevice LAN", () -> receive(lan));
        thread("GatewayDevice SmartLink", () -> receive(smartLink));
    }

    public static GatewayDevice start(String productId, String mac) throws IOException {
        GatewayDevice gateway = new GatewayDevice(productId, mac);
        System.setProperty("smartlink.port", String.valueOf(gateway.smartLink.getLocalPort()));
        return gateway;
    }

    /** A pin code the app must send to pair (0: none). */
    public GatewayDevice setPinCode(short pinCode) {
        this.pinCode = pinCode;
        return this;
    }

    /** Factory reset: forgets the apps it paired with and their sessions. */
    public void reset() {
        pairings.clear();
        sessions.clear();
        self.paired = false;
    }

    /** A sub-device within the gateway's reach (found by its search, unpaired). */
    public Node addSubDevice(String productId, String mac) {
        Node node = new Node(productId, mac);
        node.gateway = this;
        subDevices.add(node);
        return node;
    }

    public List<Node> getSubDevices() {
        return Collections.unmodifiableList(subDevices);
    }

    public boolean isConnected() {
        return mqtt != null;
    }

    public boolean isPaired() {
        return !pairings.isEmpty();
    }

    public boolean hasSession() {
        return !sessions.isEmpty();
    }

    public byte[] ticket() {
        return self.ticket();
    }

    public XLinkCoreDataPoint dataPoint(int index) {
        return self.dataPoint(index);
    }

    public void putDataPoint(XLinkCoreDataPoint dataPoint) throws Exception {
        self.putDataPoint(dataPoint);
    }

    public byte[] attribute(int type) {
        return self.attribute(type);
    }

    /** The time and timezone the app last set. */
    public long getTime() {
        return time;
    }

    public int getTimezone() {
        return timezone;
    }

    /** Passthrough payloads the app sent, in order. */
    public List<byte[]> getPassthroughs() {
        return Collections.unmodifiableList(passthroughs);
    }

    /** Sends the app a passthrough of the given type. */
    public void passthrough(int type, byte[] payload) throws Exception {
        for (Map.Entry<String, Session> session : sessions.entrySet()) {
            if (session.getValue().node == self) {
                publish("$xlink/gateway/session/" + session.getKey() + "/result", encrypt(tlv(102, now(),
                        (short) RANDOM.nextInt(), (byte) type, (short) payload.length, payload), session.getValue().key));
            }
        }
    }

    /** The Wi-Fi SSID and password SmartLink last sent, or null. */
    public String[] getWifi() {
        return wifi;
    }

    @Override
    public void close() {
        System.clearProperty("smartlink.port");
        smartLink.close();
        lan.close();
        DatagramSocket socket = mqtt;
        if (socket != null) {
            socket.close();
        }
    }

    private static void thread(String name, Runnable run) {
        Thread t = new Thread(run, name);
        t.setDaemon(true);
        t.start();
    }

    private void receive(DatagramSocket socket) {
        byte[] buffer = new byte[65535];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                if (socket == lan) {
                    onLan(data, packet.getAddress(), packet.getPort());
                } else if (socket == smartLink) {
                    String[] lines = new String(data, StandardCharsets.UTF_8).split("\n", -1);
                    if (lines.length == 3 && lines[0].equals("SMARTLINK")) {
                        wifi = new String[]{lines[1], lines[2]};
                        byte[] reply = self.getMacAddress().getBytes(StandardCharsets.UTF_8);
                        smartLink.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    }
                } else {
                    onMqtt(MqttMessage.fromBytes(data, data.length));
                }
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Discover (type 1) and connect (type 3), each behind an xlink header. */
    private void onLan(byte[] data, InetAddress from, int port) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(data);
        int body = ParseManager.getInstance().tryParseXlinkHeader(in);
        if (body < 0) {
            return; // e.g. the MQTT-SN gateway's ADVERTISE
        }
        in.position(body);
        short type = in.getShort();
        in.getShort();
        short msgId = in.getShort();
        byte version = in.get();
        if (type == 1) {
            in.getShort();
            FrameDeviceDiscover discover = ParseManager.getInstance().parseFrameDeviceDiscover(in);
            boolean mine = self.productId.equals(new String(discover.pid, StandardCharsets.UTF_8))
                    && (discover.mac == null || Arrays.equals(discover.mac, self.mac));
            if (mine) {
                TlvDeviceNotify notify = new TlvDeviceNotify();
                notify.packetType = 2;
                notify.msgId = msgId;
                notify.protocolVersion = version;
                notify.bound = (byte) (isPaired() ? 1 : 0);
                notify.deviceNotify = new FrameDeviceNotify().setMac(clientId).setPid(self.productId).setFrameType((byte) 2);
                notify.packetLen = (short) (notify.getLength() - 4);
                ByteBuffer out = PacketManager.getInstance().packetDefaultXlinkHeader(notify.getLength(), null);
                PacketManager.getInstance().packetTlvDeviceNotify(out, notify);
                lan.send(new DatagramPacket(out.array(), out.capacity(), from, port));
            }
        } else if (type == 3) {
            int gatewayPort = in.getShort() & 0xFFFF;
            connect(new InetSocketAddress(from, gatewayPort));
        }
    }

    /** (Re)joins the SDK's MQTT-SN gateway: CONNECT, the request topics it answers, PINGREQ. */
    private synchronized void connect(InetSocketAddress gateway) throws IOException {
        if (mqtt != null) {
            mqtt.close();
        }
        lookedUp = false;
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        broker = gateway;
        mqtt = socket;
        thread("GatewayDevice MQTT", () -> receive(socket));
        MqttConnect connect = new MqttConnect();
        connect.setClientId(clientId);
        connect.setKeepAlive(60);
        send(connect);
        subscribe("$xlink/device/" + clientId + "/info/get", "$xlink/device/" + clientId + "/pairing/handshake",
                "$xlink/device/" + clientId + "/session/handshake");
        send(new MqttPingReq());
    }

    private void send(MqttMessage message) throws IOException {
        byte[] bytes = message.toBytes();
        mqtt.send(new DatagramPacket(bytes, bytes.length, broker));
    }

    private void subscribe(String... topics) throws IOException {
        for (String topic : topics) {
            MqttSubscribe subscribe = new MqttSubscribe();
            subscribe.setMsgId(RANDOM.nextInt(65535) + 1);
            subscribe.setTopicName(topic);
            subscribe.setRequestedQoS(0);
            send(subscribe);
        }
    }

    private void publish(String topic, byte[] payload) throws IOException {
        if (mqtt == null) {
            return;
        }
        MqttPublish publish = new MqttPublish();
        publish.setTopicName(topic);
        publish.setPayload(payload);
        send(publish);
    }

    private void onMqtt(MqttMessage message) throws Exception {
        if (message instanceof MqttPingResp && !lookedUp) {
            lookedUp = true;
            lookUpAsLanClient();
        } else if (message instanceof MqttPublish) {
            MqttPublish publish = (MqttPublish) message;
            String[] topic = publish.getTopicName().split("/", 4);
            if (topic[1].equals("gateway")) {
                Session session = sessions.get(topic[2]);
                byte[] reply = session == null ? null : gateway(session, decrypt(publish.getPayload(), session.key));
                if (reply != null) {
                    publish("$xlink/gateway/session/" + topic[2] + "/result", encrypt(reply, session.key));
                }
            } else {
                byte[] reply = device(topic[2], topic[3], publish.getPayload());
                if (reply != null) {
                    publish(publish.getTopicName() + "/result", reply);
                }
            }
        }
    }

    /**
     * The SDK starts its client-info lookup (the info/get request) for a client from the LAN and
     * skips loopback clients as its own (XLinkCoreDeviceManager.BrokerClientListenerHandler). This
     * stand-in is on loopback, so it asks for that lookup itself, as the SDK would for a LAN device.
     */
    private void lookUpAsLanClient() throws Exception {
        Method start = ClientInfoHelper.class.getDeclaredMethod("startObtaining", String.class);
        start.setAccessible(true);
        start.invoke(ClientInfoHelper.getInstance(),
                InetAddress.getLoopbackAddress().getHostAddress() + ":" + mqtt.getLocalPort());
    }

    /** The answer to a request on $xlink/device/{id}/{what}, or null for none. */
    private byte[] device(String id, String what, byte[] payload) throws Exception {
        switch (what) {
            case "info/get":
                return info(self, ByteBuffer.wrap(payload, 4, 2).getShort(), clientId);
            case "pairing/handshake":
                return pairingHandshake(PairingHandshakeRequestPacketPacketParser.parse(payload));
            case "pairing":
                return pairing(id, payload);
            case "session/handshake":
                return sessionHandshake(SessionHandshakeRequestPacketPacketParser.parse(payload));
            default:
                Session session = sessions.get(id);
                if (session == null) {
                    return null;
                }
                byte[] reply = sessionRequest(session.node, what, decrypt(payload, session.key));
                return reply == null ? null : encrypt(reply, session.key);
        }
    }

    /** The device information record (type 2), as info/get, search and list answer it. */
    private static byte[] info(Node node, short msgId, String client) {
        byte[] pid = node.productId.getBytes(StandardCharsets.UTF_8);
        byte[] clientBytes = client.getBytes(StandardCharsets.UTF_8);
        return tlv(2, msgId, (byte) (node.state << 4 | (node.paired ? 1 : 0)), PROTOCOL_VERSION, (byte) node.mac.length,
                node.mac, (byte) pid.length, pid, option(1, new byte[]{0}), option(2, ByteUtil.shortToByte((short) 64)),
                option(3, new byte[]{1}), (byte) 0xE1, (short) (6 + clientBytes.length), node.deviceId,
                (byte) (client.isEmpty() ? 2 : 1), (byte) clientBytes.length, clientBytes);
    }

    private byte[] pairingHandshake(PairingHandshakeRequestPacket request) throws Exception {
        if (pinCode != 0 && !pinMatches(request)) {
            return tlv(4, request.msgId, (byte) 4);
        }
        byte[][] keys = agree(request.dhParamP, request.dhParamG, request.appPairingHandshakePubKey);
        byte[] sessionId = random(8);
        String id = ByteUtil.bytesToHex(sessionId).toLowerCase();
        handshakes.put(id, keys[0]);
        subscribe("$xlink/device/" + id + "/pairing");
        return tlv(4, request.msgId, (byte) 0, sessionId, (short) keys[1].length, keys[1]);
    }

    /** The pin code (option bit 1) is the request's timestamp, encrypted under MD5 of the pin. */
    private boolean pinMatches(PairingHandshakeRequestPacket request) {
        try {
            return (request.pairingOption & 2) != 0 && Arrays.equals(aes(Cipher.DECRYPT_MODE, request.pinCode,
                    md5(ByteUtil.shortToByte(pinCode))), ByteUtil.intToByte(request.timestamp));
        } catch (Exception e) {
            return false;
        }
    }

    private byte[] pairing(String handshakeId, byte[] payload) throws Exception {
        byte[] key = handshakes.remove(handshakeId);
        if (key == null) {
            return null;
        }
        short msgId = ByteBuffer.wrap(decrypt(payload, key), 4, 2).getShort();
        short pairingId = (short) (pairings.size() + 1);
        byte[] signature = random(16);
        pairings.put(pairingId, signature);
        self.paired = true;
        return encrypt(tlv(6, msgId, (byte) 0, (byte) 1, (short) 1, pairingId, (short) signature.length, signature), key);
    }

    private byte[] sessionHandshake(SessionHandshakeRequestPacket request) throws Exception {
        byte[] signature = pairings.get(request.pairingId);
        if (signature == null) {
            return tlv(9, request.msgId, (byte) 1);
        }
        SessionHandshakeAuthPacket auth = SessionHandshakeAuthPacketPacketParser.parse(
                aes(Cipher.DECRYPT_MODE, request.authData, md5(signature)));
        byte[][] keys = agree(auth.dhParamP, auth.dhParamG, auth.appSessionPubKey);
        byte[] sessionId = openSession(keys[0], self);
        return aes(Cipher.ENCRYPT_MODE, tlv(9, request.msgId, (byte) 0, sessionId, (byte) 0, (short) keys[1].length,
                keys[1]), md5(signature));
    }

    /** A new session of the node under the key, in place of its last: its id, and the request topics it answers. */
    private byte[] openSession(byte[] key, Node node) throws IOException {
        byte[] sessionId = random(8);
        String id = ByteUtil.bytesToHex(sessionId).toLowerCase();
        sessions.values().removeIf(s -> s.node == node);
        sessions.put(id, new Session(key, node));
        subscribe("$xlink/device/" + id + "/datapoint/get", "$xlink/device/" + id + "/datapoint/set",
                "$xlink/device/" + id + "/ticket/get", "$xlink/gateway/" + id + "/subdevice",
                "$xlink/gateway/" + id + "/module");
        return sessionId;
    }

    /** Diffie-Hellman in the app's group: the shared secret and the device's public key, as long as P. */
    private static byte[][] agree(byte[] pBytes, byte g, byte[] appPublicKey) {
        BigInteger p = new BigInteger(1, pBytes);
        BigInteger x = new BigInteger(p.bitLength() - 2, RANDOM).add(BigInteger.ONE);
        return new byte[][]{pad(new BigInteger(1, appPublicKey).modPow(x, p), pBytes.length),
                pad(BigInteger.valueOf(g).modPow(x, p), pBytes.length)};
    }

    private byte[] sessionRequest(Node node, String what, byte[] request) throws Exception {
        ByteBuffer in = ByteBuffer.wrap(request, 8, 2);
        switch (what) {
            case "datapoint/get": {
                byte[] points;
                synchronized (node) {
                    points = XLinkCoreDataPoint.packetDataPoints(new ArrayList<>(node.dataPoints.values()));
                }
                return tlv(15, now(), in.getShort(), (byte) 0, (byte) (1 << 6), points);
            }
            case "datapoint/set": {
                SetRequestPacket set = SetRequestPacketPacketParser.parse(request);
                for (XLinkCoreDataPoint point : XLinkCoreDataPoint.parseDataPoints(set.payload, -1)) {
                    node.putDataPoint(point);
                }
                return tlv(13, now(), set.msgId, (byte) 0);
            }
            case "ticket/get":
                return tlv(17, in.getShort(), (byte) 0, (byte) node.ticket.length, node.ticket);
            default:
                return null;
        }
    }

    /** Sends each open session of the node the changed data points (type 11). */
    private void sync(Node node, List<XLinkCoreDataPoint> points) throws Exception {
        byte[] sync = tlv(11, now(), (byte) (1 << 6), XLinkCoreDataPoint.packetDataPoints(points));
        for (Map.Entry<String, Session> session : sessions.entrySet()) {
            if (session.getValue().node == node) {
                publish("$xlink/device/" + session.getKey() + "/datapoint/sync", encrypt(sync, session.getValue().key));
            }
        }
    }

    /** Reports a gateway event (type 32) of one option frame to the gateway's sessions. */
    private void event(int type, byte[] value) throws Exception {
        byte[] event = tlv(32, now(), (byte) 1, option(type, value));
        for (Map.Entry<String, Session> session : sessions.entrySet()) {
            if (session.getValue().node == self) {
                publish("$xlink/gateway/" + session.getKey() + "/event", encrypt(event, session.getValue().key));
            }
        }
    }

    /**
     * The answer to a request on $xlink/gateway/{session}/subdevice or /module: the sub-device
     * protocol, categories, triggers, time, attributes and status, passthrough.
     */
    private synchronized byte[] gateway(Session session, byte[] request) throws Exception {
        ByteBuffer in = ByteBuffer.wrap(request);
        int type = in.getShort();
        in.getShort();
        int timestamp = in.getInt();
        short msgId = in.getShort();
        int result = type + 1;
        switch (type) {
            case 18: // search
            case 33: { // paired list
                ByteArrayOutputStream records = new ByteArrayOutputStream();
                short count = 0;
                for (Node node : subDevices) {
                    if (type == 18 || node.paired) {
                        records.write(info(node, (short) 0, ""));
                        count++;
                    }
                }
                return tlv(result, timestamp, msgId, (byte) 0, count, records.toByteArray());
            }
            case 20: { // pair
                Node node = find(in);
                if (node == null) {
                    return tlv(result, timestamp, msgId, (byte) 2);
                }
                if (!node.paired) {
                    node.paired = true;
                    node.deviceId = ++lastId + 1000;
                }
                return tlv(result, timestamp, msgId, (byte) 0, node.deviceId);
            }
            case 22: { // sub-device session
                Node node = find(in);
                if (node == null || !node.paired) {
                    return tlv(result, timestamp, msgId, (byte) 1);
                }
                byte[] key = random(16);
                return tlv(result, timestamp, msgId, (byte) 0, openSession(key, node), key);
            }
            case 24: { // unpair
                Node node = find(in);
                if (node == null) {
                    return tlv(result, timestamp, msgId, (byte) 1);
                }
                node.paired = false;
                sessions.values().removeIf(s -> s.node == node);
                return tlv(result, timestamp, msgId, (byte) 0);
            }
            case 26: { // attributes get (type 0: all)
                byte wanted = in.get();
                ByteArrayOutputStream frames = new ByteArrayOutputStream();
                byte count = 0;
                synchronized (session.node) {
                    for (Map.Entry<Byte, byte[]> attribute : session.node.attributes.entrySet()) {
                        if (wanted == 0 || wanted == attribute.getKey()) {
                            frames.write(option(attribute.getKey(), attribute.getValue()));
                            count++;
                        }
                    }
                }
                return tlv(result, timestamp, msgId, (byte) 0, count, frames.toByteArray());
            }
            case 28: { // attributes set
                for (int n = in.get(); n > 0; n--) {
                    byte attribute = in.get();
                    byte[] value = new byte[in.getShort()];
                    in.get(value);
                    synchronized (session.node) {
                        session.node.attributes.put(attribute, value);
                    }
                }
                return tlv(result, timestamp, msgId, (byte) 0);
            }
            case 30: // status: mode, connection state, paired clients
                return tlv(result, timestamp, msgId, (byte) 0, (byte) 0, (byte) 1, (short) pairings.size());
            case 35: { // sub-device tickets
                in.get();
                ByteArrayOutputStream infos = new ByteArrayOutputStream();
                int count = in.get();
                for (int n = 0; n < count; n++) {
                    in.get();
                    in.getShort();
                    int start = in.position();
                    Node node = find(in);
                    byte[] id = Arrays.copyOfRange(request, start, in.position());
                    if (node != null) {
                        infos.write(option(1, id));
                        infos.write(node.ticket.length);
                        infos.write(node.ticket);
                    }
                }
                return tlv(result, timestamp, msgId, (byte) 0, (byte) count, infos.toByteArray());
            }
            case 53: { // category add: parent, type, name, extend data
                int parent = in.getInt();
                byte categoryType = in.get();
                int id = ++lastId;
                categories.put(id, new byte[][]{{categoryType}, ByteUtil.intToByte(parent), bytes(in), bytes(in)});
                categoryMembers.put(id, new ArrayList<>());
                return tlv(result, timestamp, msgId, (byte) 0, id);
            }
            case 55: { // category remove
                int id = in.getInt();
                categoryMembers.remove(id);
                return tlv(result, timestamp, msgId, (byte) (categories.remove(id) == null ? 1 : 0));
            }
            case 57: { // categories get (-1: all)
                List<Integer> ids = new ArrayList<>();
                for (int n = in.get(); n > 0; n--) {
                    int id = in.getInt();
                    if (id == -1) {
                        ids.addAll(categories.keySet());
                    } else if (categories.containsKey(id)) {
                        ids.add(id);
                    }
                }
                ByteArrayOutputStream infos = new ByteArrayOutputStream();
                for (int id : ids) {
                    byte[][] c = categories.get(id);
                    infos.write(concat(ByteUtil.intToByte(id), c[0], ByteUtil.shortToByte((short) c[2].length), c[2], c[1],
                            new byte[2], ByteUtil.shortToByte((short) c[3].length), c[3]));
                }
                return tlv(result, timestamp, msgId, (byte) 0, (short) ids.size(), infos.toByteArray());
            }
            case 59: { // category update: id, parent, name, extend data
                int id = in.getInt();
                if (!categories.containsKey(id)) {
                    return tlv(result, timestamp, msgId, (byte) 1);
                }
                categories.put(id, new byte[][]{categories.get(id)[0], ByteUtil.intToByte(in.getInt()), bytes(in), bytes(in)});
                return tlv(result, timestamp, msgId, (byte) 0);
            }
            case 63: // category: add devices
            case 65: { // category: remove devices
                List<Node> members = categoryMembers.get(in.getInt());
                if (members == null) {
                    return tlv(result, timestamp, msgId, (byte) 1);
                }
                for (int n = in.get(); n > 0; n--) {
                    in.get();
                    in.getShort();
                    Node node = find(in);
                    members.remove(node);
                    if (type == 63 && node != null) {
                        members.add(node);
                    }
                }
                return tlv(result, timestamp, msgId, (byte) 0);
            }
            case 67: { // category devices
                List<Node> members = categoryMembers.get(in.getInt());
                if (members == null) {
                    return tlv(result, timestamp, msgId, (byte) 1);
                }
                ByteArrayOutputStream infos = new ByteArrayOutputStream();
                for (Node node : members) {
                    infos.write(option(1, id(node)));
                }
                return tlv(result, timestamp, msgId, (byte) 0, (byte) members.size(), infos.toByteArray());
            }
            case 69: { // category data points, by product id
                List<Node> members = categoryMembers.get(in.getInt());
                if (members == null) {
                    return tlv(result, timestamp, msgId, (byte) 1);
                }
                for (int n = in.get(); n > 0; n--) {
                    in.getShort();
                    String pid = new String(bytes(in.get(), in), StandardCharsets.UTF_8);
                    byte[] points = bytes(in);
                    for (Node node : members) {
                        if (node.productId.equals(pid)) {
                            for (XLinkCoreDataPoint point : XLinkCoreDataPoint.parseDataPoints(points, -1)) {
                                node.putDataPoint(point);
                            }
                        }
                    }
                }
                return tlv(result, timestamp, msgId, (byte) 0);
            }
            case 83: { // trigger add: kept as sent (enable, name, extend data, conditions, actions)
                int id = ++lastId;
                triggers.put(id, Arrays.copyOfRange(request, in.position(), request.length));
                return tlv(result, timestamp, msgId, (byte) 0, id);
            }
            case 87: { // trigger update
                int id = in.getInt();
                if (!triggers.containsKey(id)) {
                    return tlv(result, timestamp, msgId, (byte) 1);
                }
                triggers.put(id, Arrays.copyOfRange(request, in.position(), request.length));
                return tlv(result, timestamp, msgId, (byte) 0);
            }
            case 85: // trigger remove
                return tlv(result, timestamp, msgId, (byte) (triggers.remove(in.getInt()) == null ? 1 : 0));
            case 89: { // triggers get
                ByteArrayOutputStream frames = new ByteArrayOutputStream();
                for (Map.Entry<Integer, byte[]> trigger : triggers.entrySet()) {
                    frames.write(ByteUtil.shortToByte((short) (4 + trigger.getValue().length)));
                    frames.write(ByteUtil.intToByte(trigger.getKey()));
                    frames.write(trigger.getValue());
                }
                return tlv(result, timestamp, msgId, (byte) 0, (byte) triggers.size(), frames.toByteArray());
            }
            case 91: { // trigger execute: its data point actions (type 1) are applied
                byte[] trigger = triggers.get(in.getInt());
                if (trigger == null) {
                    return tlv(result, timestamp, msgId, (byte) 1);
                }
                execute(ByteBuffer.wrap(trigger));
                return tlv(result, timestamp, msgId, (byte) 0);
            }
            case 104: // passthrough from the app: type, payload
                in.get();
                passthroughs.add(bytes(in));
                return tlv(result, timestamp, msgId, (byte) 0);
            case 108: // time: flag, timezone, timestamp
                in.get();
                timezone = in.get();
                time = in.getLong();
                return tlv(result, timestamp, msgId, (byte) 0);
            default:
                return null;
        }
    }

    /** Applies a trigger's data point actions: option frames of type 1 (device id frame, data points). */
    private void execute(ByteBuffer trigger) throws Exception {
        trigger.get();
        bytes(trigger);
        bytes(trigger);
        for (int n = trigger.get(); n > 0; n--) {
            trigger.get();
            bytes(trigger);
        }
        for (int n = trigger.get(); n > 0; n--) {
            byte actionType = trigger.get();
            ByteBuffer action = ByteBuffer.wrap(bytes(trigger));
            Node node = find(action);
            if (actionType == 1 && node != null) {
                byte[] points = new byte[action.remaining()];
                action.get(points);
                for (XLinkCoreDataPoint point : XLinkCoreDataPoint.parseDataPoints(points, -1)) {
                    node.putDataPoint(point);
                }
            }
        }
    }

    /** The sub-device a device id frame (mac length, mac, pid length, pid) names, or null. */
    private Node find(ByteBuffer in) {
        byte[] mac = bytes(in.get(), in);
        String pid = new String(bytes(in.get(), in), StandardCharsets.UTF_8);
        for (Node node : subDevices) {
            if (Arrays.equals(node.mac, mac) && node.productId.equals(pid)) {
                return node;
            }
        }
        return null;
    }

    private static byte[] id(Node node) {
        byte[] pid = node.productId.getBytes(StandardCharsets.UTF_8);
        return concat(new byte[]{(byte) node.mac.length}, node.mac, new byte[]{(byte) pid.length}, pid);
    }

    /** A short length, then that many bytes. */
    private static byte[] bytes(ByteBuffer in) {
        return bytes(in.getShort(), in);
    }

    private static byte[] bytes(int length, ByteBuffer in) {
        byte[] bytes = new byte[length];
        in.get(bytes);
        return bytes;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static int now() {
        return (int) System.currentTimeMillis();
    }

    /** A TLV packet: type, body length, then each field (Byte, Short, Integer, byte[]) big-endian. */
    private static byte[] tlv(int type, Object... fields) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object field : fields) {
            if (field instanceof Byte) {
                body.write((Byte) field);
            } else if (field instanceof Short) {
                body.write(ByteUtil.shortToByte((Short) field), 0, 2);
            } else if (field instanceof Integer) {
                body.write(ByteUtil.intToByte((Integer) field), 0, 4);
            } else {
                byte[] bytes = (byte[]) field;
                body.write(bytes, 0, bytes.length);
            }
        }
        return ByteBuffer.allocate(4 + body.size()).putShort((short) type).putShort((short) body.size())
                .put(body.toByteArray()).array();
    }

    /** An option frame: type, length, value. */
    private static byte[] option(int type, byte[] value) {
        return ByteBuffer.allocate(3 + value.length).put((byte) type).putShort((short) value.length).put(value).array();
    }

    private static byte[] encrypt(byte[] data, byte[] secret) throws Exception {
        return aes(Cipher.ENCRYPT_MODE, data, md5(secret));
    }

    private static byte[] decrypt(byte[] data, byte[] secret) throws Exception {
        return aes(Cipher.DECRYPT_MODE, data, md5(secret));
    }

    /** AES-128-CBC, PKCS5 padding, the protocol's fixed IV. */
    private static byte[] aes(int mode, byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
        return cipher.doFinal(data);
    }

    private static byte[] md5(byte[] data) throws Exception {
        return MessageDigest.getInstance("MD5").digest(data);
    }

    /** Unsigned big-endian, left-padded with zeros to length. */
    private static byte[] pad(BigInteger value, int length) {
        byte[] raw = value.toByteArray();
        byte[] bytes = new byte[length];
        int n = Math.min(raw.length, length);
        System.arraycopy(raw, raw.length - n, bytes, length - n, n);
        return bytes;
    }

    private static byte[] random(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
