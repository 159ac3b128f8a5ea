/*
 * Wraps Paho's asynchronous MQTT client behind the SDK client interface and turns its listeners
 * into the SDK callback types. init must run first to build the client and install the
 * message-arrival and connection-lost hooks. connect, publish, subscribeTopic and unsubscribeTopic
 * then use it, and deinit tears it down and nulls it. A map of topics to QoS holds what the broker
 * has acknowledged as subscribed, so repeated subscribes and unneeded unsubscribes succeed without
 * a network call; connect, disconnect and deinit empty it. Optional socket factories route the
 * connection through TLS from a provider or through an HTTP tunnel socket.
 */
package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreConfig;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.SSLFactoryProviderable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.SocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Paho MQTT协议客户端
 */
public class PahoMqttClient implements MqttClientInterface {

    private static final String TAG = "PahoMqttClientImpl";
    /**
     * Handed to HttpTunnelSocket as its first port argument in applyLocalSocketFactory, while the
     * broker port Paho asks for is passed last.
     */
    public static final int DEFAULT_PORT = 80;
    /**
     * Maps the SDK QoS enums to the 0, 1 and 2 integers Paho takes; filled once by the static
     * block below.
     */
    private static final Map<MQTTQoS, Integer> qosValues = new HashMap<>();
    /**
     * When true, connect installs the tunnel factory after the SSL provider's factory, so the
     * tunnel one replaces it.
     */
    private boolean useLocalSocketFactory = false;
    MqttAsyncClient client;
    /**
     * Nulled by deinit; the hooks installed in init read it on every event, so they stop
     * forwarding once it is null.
     */
    ClientCallback callback;
    /**
     * Kept so deinit can detach the connect listener, which stops a pending connect from reporting
     * success or failure after teardown.
     */
    private IMqttToken connectToken;
    private SSLFactoryProviderable sslFactoryProvider;
    /**
     * Topic to QoS for subscriptions the broker acknowledged; Paho's listener threads write it in
     * the subscribe and unsubscribe success callbacks while callers read it.
     */
    private Map<String, MQTTQoS> topicCache = new ConcurrentHashMap<>();

    static {
        qosValues.put(MQTTQoS.AT_MOST_ONCE, 0);
        qosValues.put(MQTTQoS.AT_LEAST_ONCE, 1);
        qosValues.put(MQTTQoS.EXACTLY_ONCE, 2);
    }

    public PahoMqttClient() { }

    public PahoMqttClient(boolean useLocalSocketFactory) {
        this.useLocalSocketFactory = useLocalSocketFactory;
    }

    public PahoMqttClient(boolean useLocalSocketFactory, SSLFactoryProviderable sslFactoryProvider) {
        this.useLocalSocketFactory = useLocalSocketFactory;
        this.sslFactoryProvider = sslFactoryProvider;
    }

    @Override
    public void init(String brokerServerUri, String clientId, ClientCallback callback) throws Exception {
        try {
            this.callback = callback;
            // MemoryPersistence keeps in-flight QoS 1 and 2 state only in memory, so it does not
            // outlive the process; the ping-sender hooks are empty.
            this.client = new MqttAsyncClient(brokerServerUri, clientId, new MemoryPersistence(), new PahoMqttPingSender() {
                @Override
                public void onPingStart() {
                }

                @Override
                public void onPingFailure(Throwable throwable) {
                }

                @Override
                public void onPingSuccess() {
                }
            });
            XLog.d(TAG, "new cloud client address:" + client);
        } catch (MqttException e) {
            // On a constructor failure the callback is dropped and the exception rethrown; client
            // keeps whatever value it had before.
            this.callback = null;
            e.printStackTrace();
            throw e;
        }

        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                // The null check matters because deinit nulls the callback while Paho may still
                // deliver events.
                if (PahoMqttClient.this.callback != null) {
                    PahoMqttClient.this.callback.onConnectionLost(cause);
                }
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                if (PahoMqttClient.this.callback != null) {
                    PahoMqttClient.this.callback.onRecvPublish(message.getId(), topic, message.getPayload());
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
    }

    @Override
    public synchronized void deinit() {
        // Cleared first so a later init and connect start with no topics assumed subscribed.
        clearTopicCache();
        if (client != null) {
            try {
                // Dropped before disconnecting so that no further arrivals or connection-loss
                // events reach the caller during and after teardown.
                callback = null;
                XLog.d(TAG, "remove cloud client callback");
                if (connectToken != null) {
                    connectToken.setActionCallback(null);
                }
                XLog.d(TAG, "deinit cloud client address:" + client);
                try {
                    // close only succeeds once the client is no longer connected or connecting.
                    client.disconnectForcibly(0, 100);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
                client.close();
            } catch (Exception e) {
                XLog.d(TAG, "client close error,just ignore this error");
                e.printStackTrace();
            }
            // Nulled even when close failed, so a repeated deinit takes the else branch and only
            // logs.
            client = null;
        } else {
            XLog.e(TAG, "cloud client deinit but client already null");
        }
    }

    @Override
    public void connect(final ConnectOption connectOptions, final ConnectCallback connectCallback) {
        // Earlier subscriptions are forgotten on every connect, so the next subscribeTopic resends
        // all topics even when clearSession is false.
        clearTopicCache();
        MqttConnectOptions options = new MqttConnectOptions();
        options.setConnectionTimeout(connectOptions.connectTimeout);
        // With automatic reconnect off, a lost connection is only reported through
        // onConnectionLost and reconnecting is left to the caller.
        options.setAutomaticReconnect(false);
        options.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
        options.setKeepAliveInterval(connectOptions.keepAlive);
        options.setUserName(connectOptions.username);
        // connectOptions.password must be non-null, since toCharArray is called on it directly.
        options.setPassword(connectOptions.password.toCharArray());
        options.setCleanSession(connectOptions.clearSession);
        // The provider's factory is used only when it returns non-null; otherwise Paho picks its
        // default for the URI scheme.
        if (sslFactoryProvider != null) {
            SocketFactory socketFactory = sslFactoryProvider.getSSLFactory();
            if (socketFactory != null) {
                XLog.d(TAG, "use custom ssl socket factory");
                options.setSocketFactory(socketFactory);
            } else {
                XLog.d(TAG, "socket factory provider get [null] factory");
            }
        }

        // apply local socket factory
        if (useLocalSocketFactory) {
            applyLocalSocketFactory(options);
        }

        if (XLinkCoreConfig.getInstance().getEnableLocal()) {
            XLog.d(TAG, "connect start:" + hashCode());
        }

        try {
            // connect returns at once and the outcome arrives through the listener below; the
            // token is kept so deinit can detach that listener.
            connectToken = client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    if (XLinkCoreConfig.getInstance().getEnableLocal()) {
                        XLog.d(TAG, "connect success:" + PahoMqttClient.this.hashCode());
                    }
                    if (connectCallback != null) {
                        connectCallback.onSuccess();
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    if (XLinkCoreConfig.getInstance().getEnableLocal()) {
                        XLog.d(TAG, "connect onFailure:" + PahoMqttClient.this.hashCode());
                    }
                    if (connectCallback != null) {
                        // Security failures such as bad credentials are reported by their MQTT
                        // reason code alone, and other errors as the throwable itself.
                        if (exception instanceof MqttSecurityException) {
                            connectCallback.onFailure(((MqttSecurityException) exception).getReasonCode());
                        } else {
                            connectCallback.onFailure(exception);
                        }
                    }
                }
            });
        } catch (MqttException e) {
            // Synchronous failures thrown by Paho before any network attempt go to the same
            // onFailure, on the caller's thread.
            if (connectCallback != null) {
                connectCallback.onFailure(e);
            }
        }
    }

    /**
     * Every socket Paho opens becomes an HttpTunnelSocket to the same host on DEFAULT_PORT, with
     * the requested broker port passed last; the overloads with a local address pass the bind
     * address and port through. Example: host h with broker port 1883 yields HttpTunnelSocket(h,
     * 80, 1883).
     */
    private void applyLocalSocketFactory(MqttConnectOptions options) {
        options.setSocketFactory(new SocketFactory() {
            @Override
            public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
                return new HttpTunnelSocket(host, PahoMqttClient.DEFAULT_PORT, port);
            }

            @Override
            public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
                return new HttpTunnelSocket(host, PahoMqttClient.DEFAULT_PORT, localHost, localPort, port);
            }

            @Override
            public Socket createSocket(InetAddress host, int port) throws IOException {
                return new HttpTunnelSocket(host, PahoMqttClient.DEFAULT_PORT, port);
            }

            @Override
            public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
                return new HttpTunnelSocket(address, PahoMqttClient.DEFAULT_PORT, localAddress, localPort, port);
            }
        });
    }

    @Override
    public boolean isConnected() {
        // Requires init to have run, since client is dereferenced directly; publish,
        // subscribeTopic and unsubscribeTopic use it as their guard.
        return client.isConnected();
    }

    @Override
    public void disconnect() {
        // The cache is cleared even when not connected; the forcible disconnect uses a 0 ms
        // quiesce and a 100 ms disconnect timeout and runs only when connected.
        clearTopicCache();
        if (client != null) {
            try {
                if (client.isConnected()) {
                    client.disconnectForcibly(0, 100);
                }
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void publish(String topic, byte[] payload, MQTTQoS qos, boolean retain, final PublishCallback publishCallback) {
        // When not connected, the failure carries code 400203 and Paho is never called.
        if (isConnected()) {
            try {
                // Listener failures are wrapped with code 400208, while a synchronous
                // MqttException is passed on unwrapped.
                client.publish(topic, payload, qosValues.get(qos), retain, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        if (publishCallback != null) {
                            publishCallback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        if (publishCallback != null) {
                            publishCallback.onFailure(new XLinkCoreException("publish fail", 400208, exception));
                        }
                    }
                });
            } catch (MqttException e) {
                if (publishCallback != null) {
                    publishCallback.onFailure(e);
                }
            }
        } else {
            if (publishCallback != null) {
                publishCallback.onFailure(new XLinkCoreException("client has not connected to broker", 400203));
            }
        }
    }

    @Override
    public void subscribeTopic(String[] topics, final MQTTQoS qos, final SubscribeCallback subscribeCallback) {
        if (!isConnected()) {
            if (subscribeCallback != null) {
                subscribeCallback.onFailure(new XLinkCoreException("client has not connected to broker", 400203));
            }
            return;
        }

        // The set drops duplicate topics, and a topic is skipped only when cached with the same
        // QoS, so one cached at a different QoS is subscribed again. Example: cache {a:
        // AT_LEAST_ONCE} and call [a, b, b] at AT_LEAST_ONCE sends only [b]; at EXACTLY_ONCE it
        // sends a and b in set order.
        final Set<String> topicsToSubscribe = new HashSet<>(Arrays.asList(topics));
        for (String topic : Arrays.asList(topics)) {
            if (topicCache.get(topic) == qos) {
                if (XLinkCoreConfig.getInstance().getEnableLocal()) {
                    XLog.d(TAG, "subscribeTopic hit cache:" + topic);
                }
                topicsToSubscribe.remove(topic);
            }
        }

        // Every topic hit the cache, so success is reported synchronously on the caller's thread
        // without a network call.
        if (topicsToSubscribe.size() == 0) {
            if (subscribeCallback != null) {
                subscribeCallback.onSuccess();
            }
            return;
        }

        final String[] topicArray = topicsToSubscribe.toArray(new String[topicsToSubscribe.size()]);
        if (XLinkCoreConfig.getInstance().getEnableLocal()) {
            XLog.d(TAG, "subscribeTopic: " + StringUtil.beautifulArray(topicArray));
        }

        // Every topic in one call is subscribed at the same QoS.
        int[] qosArray = new int[topicArray.length];
        for (int i = 0; i < topicArray.length; i++) {
            qosArray[i] = qosValues.get(qos);
        }
        try {
            client.subscribe(topicArray, qosArray, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // The cache is updated only after the broker acknowledges; on failure it is
                    // unchanged, so the next call sends the same topics again.
                    for (String topic : topicsToSubscribe) {
                        topicCache.put(topic, qos);
                    }
                    if (subscribeCallback != null) {
                        subscribeCallback.onSuccess();
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    if (subscribeCallback != null) {
                        subscribeCallback.onFailure(exception);
                    }
                }
            });
        } catch (MqttException e) {
            if (subscribeCallback != null) {
                subscribeCallback.onFailure(e);
            }
        }
    }

    @Override
    public void unsubscribeTopic(String[] topics, final UnsubscribeCallback unsubscribeCallback) {
        if (!isConnected()) {
            if (unsubscribeCallback != null) {
                unsubscribeCallback.onFailure(new XLinkCoreException("client has not connected to broker", 400203));
            }
            return;
        }

        // Only topics present in the cache are sent; uncached ones count as already unsubscribed.
        // Example: cache {a, c} and call [a, b] sends [a]; call [b] alone succeeds at once.
        final Set<String> topicsToRemove = new HashSet<>(Arrays.asList(topics));
        for (String topic : Arrays.asList(topics)) {
            if (topicCache.get(topic) == null) {
                if (XLinkCoreConfig.getInstance().getEnableLocal()) {
                    XLog.d(TAG, "subscribeTopic miss cache:" + topic);
                }
                topicsToRemove.remove(topic);
            }
        }

        if (topicsToRemove.size() == 0) {
            if (unsubscribeCallback != null) {
                unsubscribeCallback.onSuccess();
            }
            return;
        }

        String[] topicArray = topicsToRemove.toArray(new String[topicsToRemove.size()]);
        if (XLinkCoreConfig.getInstance().getEnableLocal()) {
            XLog.d(TAG, "unsubscribeTopic: " + StringUtil.beautifulArray(topicArray));
        }

        try {
            client.unsubscribe(topicArray, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // Entries are removed only after the broker confirms, so a failed unsubscribe
                    // leaves them cached and a retry sends them again.
                    for (String topic : topicsToRemove) {
                        topicCache.remove(topic);
                    }
                    if (unsubscribeCallback != null) {
                        unsubscribeCallback.onSuccess();
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    if (unsubscribeCallback != null) {
                        unsubscribeCallback.onFailure(exception);
                    }
                }
            });
        } catch (MqttException e) {
            if (unsubscribeCallback != null) {
                unsubscribeCallback.onFailure(e);
            }
        }
    }

    /**
     * Logs each cached topic between two marker lines and then empties the map; synchronized on
     * the instance, the same lock deinit already holds when it calls in.
     */
    private synchronized void clearTopicCache() {
        XLog.d(TAG, "------------ clear cloud topic cache -------------");
        for (String topic : topicCache.keySet()) {
            XLog.d(TAG, topic);
        }
        topicCache.clear();
        XLog.d(TAG, "------------ clear cloud topic cache -------------");
    }

}
