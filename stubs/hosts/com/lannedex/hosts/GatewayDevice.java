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
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in (stubs/hosts) for the Wi-Fi gateway device, on loopback only.
 */
public final class GatewayDevice implements Closeable {

    /** The devices' UDP port, fixed in the SDK (XLinkUdpServerManager.UDP_BROADCAST_TO_DEVICE_PORT). */
    static final int DEVICE_PORT = 10000;
    private static final byte PROTOCOL_VERSION = 6;
    private static final byte[] IV = ByteUtil.hexToBytes("4173F989C22EE6311F4FC455447D77B6");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String productId;
    private final byte[] mac;
    private final String clientId;
    private final DatagramSocket lan;
    private volatile DatagramSocket mqtt;
    private volatile InetSocketAddress broker;
    private volatile boolean lookedUp;

    private volatile short pinCode;
    private final Map<Short, byte[]> pairings = new ConcurrentHashMap<>();
    /** Pairing handshakes and sessions by id (hex): their DH secrets. */
    private final Map<String, byte[]> handshakes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> sessions = new ConcurrentHashMap<>();
    private final Map<Integer, XLinkCoreDataPoint> dataPoints = new TreeMap<>();
    private final byte[] ticket = random(16);

    private GatewayDevice(String productId, String mac) throws IOException {
        this.productId = productId;
        this.mac = ByteUtil.hexToBytes(mac);
        this.clientId = mac.toLowerCase();
        lan = new DatagramSocket(null);
        lan.setReuseAddress(true);
        lan.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), DEVICE_PORT));
        thread("GatewayDevice LAN", () -> receive(lan));
    }

    public static GatewayDevice start(String productId, String mac) throws IOException {
        System.setProperty("xlink.discover.host", "127.0.0.1");
        return new GatewayDevice(productId, mac);
    }

    /** A pin code the app must send to pair (0: none). */
    public GatewayDevice setPinCode(short pinCode) {
        this.pinCode = pinCode;
        return this;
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
        return ticket.clone();
    }

    public synchronized XLinkCoreDataPoint dataPoint(int index) {
        return dataPoints.get(index);
    }

    /** Changes a data point on the device; an open session is sent the change (sync). */
    public void putDataPoint(XLinkCoreDataPoint dataPoint) throws Exception {
        synchronized (this) {
            dataPoints.put(dataPoint.getIndex(), dataPoint);
        }
        for (Map.Entry<String, byte[]> session : sessions.entrySet()) {
            byte[] sync = tlv(11, (int) System.currentTimeMillis(), (byte) (1 << 6),
                    XLinkCoreDataPoint.packetDataPoints(java.util.Collections.singletonList(dataPoint)));
            publish("$xlink/device/" + session.getKey() + "/datapoint/sync", encrypt(sync, session.getValue()));
        }
    }

    @Override
    public void close() {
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
            boolean mine = productId.equals(new String(discover.pid))
                    && (discover.mac == null || Arrays.equals(discover.mac, mac));
            if (mine) {
                TlvDeviceNotify notify = new TlvDeviceNotify();
                notify.packetType = 2;
                notify.msgId = msgId;
                notify.protocolVersion = version;
                notify.bound = (byte) (isPaired() ? 1 : 0);
                notify.deviceNotify = new FrameDeviceNotify().setMac(clientId).setPid(productId).setFrameType((byte) 2);
                notify.packetLen = (short) (notify.getLength() - 4);
                ByteBuffer out = PacketManager.getInstance().packetDefaultXlinkHeader(notify.getLength(), null);
                PacketManager.getInstance().packetTlvDeviceNotify(out, notify);
                lan.send(new DatagramPacket(out.array(), out.capacity(), from, port));
            }
        } else if (type == 3 && mqtt == null) {
            int gatewayPort = in.getShort() & 0xFFFF;
            connect(new InetSocketAddress(from, gatewayPort));
        }
    }

    /** Joins the SDK's MQTT-SN gateway: CONNECT, the request topics it answers, PINGREQ. */
    private synchronized void connect(InetSocketAddress gateway) throws IOException {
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
            String topic = publish.getTopicName();
            byte[] reply = answer(topic, publish.getPayload());
            if (reply != null) {
                publish(topic + "/result", reply);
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

    /** The answer to a request on topic, or null for none. */
    private byte[] answer(String topic, byte[] payload) throws Exception {
        String[] parts = topic.split("/");
        String id = parts[2];
        String what = topic.substring(("$xlink/device/" + id + "/").length());
        switch (what) {
            case "info/get":
                return info(ByteBuffer.wrap(payload, 4, 2).getShort());
            case "pairing/handshake":
                return pairingHandshake(PairingHandshakeRequestPacketPacketParser.parse(payload));
            case "pairing":
                return pairing(id, payload);
            case "session/handshake":
                return sessionHandshake(SessionHandshakeRequestPacketPacketParser.parse(payload));
            default:
                byte[] key = sessions.get(id);
                if (key == null) {
                    return null;
                }
                byte[] reply = sessionRequest(what, decrypt(payload, key));
                return reply == null ? null : encrypt(reply, key);
        }
    }

    private byte[] info(short msgId) {
        byte[] pid = productId.getBytes();
        return tlv(2, msgId, (byte) (isPaired() ? 1 : 0), PROTOCOL_VERSION, (byte) mac.length, mac, (byte) pid.length, pid,
                option(1, new byte[]{0}), option(2, ByteUtil.shortToByte((short) 64)), option(3, new byte[]{1}),
                (byte) 0xE1, (short) (6 + clientId.length()), 0, (byte) 1, (byte) clientId.length(), clientId.getBytes());
    }

    private byte[] pairingHandshake(PairingHandshakeRequestPacket request) throws Exception {
        boolean pinSent = (request.pairingOption & 2) != 0;
        if (pinCode != 0 && (!pinSent || !Arrays.equals(aes(Cipher.DECRYPT_MODE, request.pinCode,
                md5(ByteUtil.shortToByte(pinCode))), ByteUtil.intToByte(request.timestamp)))) {
            return tlv(4, request.msgId, (byte) 4);
        }
        BigInteger p = new BigInteger(1, request.dhParamP);
        BigInteger x = new BigInteger(p.bitLength() - 2, RANDOM).add(BigInteger.ONE);
        byte[] sessionId = random(8);
        handshakes.put(ByteUtil.bytesToHex(sessionId).toLowerCase(),
                pad(new BigInteger(1, request.appPairingHandshakePubKey).modPow(x, p), request.dhParamP.length));
        byte[] devKey = pad(BigInteger.valueOf(request.dhParamG).modPow(x, p), request.dhParamP.length);
        subscribe("$xlink/device/" + ByteUtil.bytesToHex(sessionId).toLowerCase() + "/pairing");
        return tlv(4, request.msgId, (byte) 0, sessionId, (short) devKey.length, devKey);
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
        return encrypt(tlv(6, msgId, (byte) 0, (byte) 1, (short) 1, pairingId, (short) signature.length, signature), key);
    }

    private byte[] sessionHandshake(SessionHandshakeRequestPacket request) throws Exception {
        byte[] signature = pairings.get(request.pairingId);
        if (signature == null) {
            return tlv(9, request.msgId, (byte) 1);
        }
        SessionHandshakeAuthPacket auth = SessionHandshakeAuthPacketPacketParser.parse(
                aes(Cipher.DECRYPT_MODE, request.authData, md5(signature)));
        BigInteger p = new BigInteger(1, auth.dhParamP);
        BigInteger x = new BigInteger(p.bitLength() - 2, RANDOM).add(BigInteger.ONE);
        byte[] sessionId = random(8);
        String id = ByteUtil.bytesToHex(sessionId).toLowerCase();
        sessions.put(id, pad(new BigInteger(1, auth.appSessionPubKey).modPow(x, p), auth.dhParamP.length));
        byte[] devKey = pad(BigInteger.valueOf(auth.dhParamG).modPow(x, p), auth.dhParamP.length);
        String session = "$xlink/device/" + id + "/";
        subscribe(session + "datapoint/get", session + "datapoint/set", session + "ticket/get");
        return aes(Cipher.ENCRYPT_MODE, tlv(9, request.msgId, (byte) 0, sessionId, (byte) 0, (short) devKey.length, devKey),
                md5(signature));
    }

    private byte[] sessionRequest(String what, byte[] request) throws Exception {
        ByteBuffer in = ByteBuffer.wrap(request, 8, 2);
        int timestamp = (int) System.currentTimeMillis();
        switch (what) {
            case "datapoint/get": {
                byte[] points;
                synchronized (this) {
                    points = XLinkCoreDataPoint.packetDataPoints(new ArrayList<>(dataPoints.values()));
                }
                return tlv(15, timestamp, in.getShort(), (byte) 0, (byte) (1 << 6), points);
            }
            case "datapoint/set": {
                SetRequestPacket set = SetRequestPacketPacketParser.parse(request);
                List<XLinkCoreDataPoint> points = XLinkCoreDataPoint.parseDataPoints(set.payload, -1);
                for (XLinkCoreDataPoint point : points) {
                    putDataPoint(point);
                }
                return tlv(13, timestamp, set.msgId, (byte) 0);
            }
            case "ticket/get":
                return tlv(17, in.getShort(), (byte) 0, (byte) ticket.length, ticket);
            default:
                return null;
        }
    }

    /** A TLV packet: type, body length, then each field (Byte, Short, Integer, Long, byte[]) big-endian. */
    private static byte[] tlv(int type, Object... fields) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object field : fields) {
            if (field instanceof Byte) {
                body.write((Byte) field);
            } else if (field instanceof Short) {
                body.write(ByteUtil.shortToByte((Short) field), 0, 2);
            } else if (field instanceof Integer) {
                body.write(ByteUtil.intToByte((Integer) field), 0, 4);
            } else if (field instanceof Long) {
                body.write(ByteBuffer.allocate(8).putLong((Long) field).array(), 0, 8);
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
