/*
 * Wraps a pluggable MQTT transport, returned by the subclass's createClientImpl, and adds
 * connection state, retry backoff, RTT timing and listener fan-out on top of it. The constructor
 * builds the callbacks and calls initClient, and from then on connect() hands a ConnectOption
 * filled by onClientInitializing to the transport. The transport answers through
 * ConnectCallbackImpl and ClientCallbackImpl, which update connected and connecting, then fan out
 * through the protected on* hooks to config.clientListener first and the added listeners second.
 * publish, subscribeTopic and unsubscribeTopic report an error instead of calling the transport
 * while disconnected.
 */
package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.SmoothedRTTs;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseMQTTClient {

    public static final int QOS_AT_MOST_ONCE = 0;
    public static final int QOS_AT_LEAST_ONCE = 1;
    public static final int QOS_EXACTLY_ONCE = 2;
    public static final int QOS_LEVEL_3 = 3;
    public static final int QOS_LEVEL_4 = 4;
    public static final int QOS_LEVEL_5 = 5;

    /**
     * Global switch for the verbose payload logs in publish, subscribeTopic and unsubscribeTopic;
     * connection and received-message logs are written regardless.
     */
    public static boolean DEBUG_LOG = false;

    private static final String TAG = "MQTTClientTask";
    /**
     * Bounds for calculateRetryInterval; the backoff never goes below 2 s, and once it reaches 16
     * s it stays there until setConnected resets it.
     */
    private static final long MIN_RETRY_INTERVAL = 2_000L;
    private static final long MAX_RETRY_INTERVAL = 16_000L;

    private static final Map<MQTTQoS, Integer> QOS_CODES = new HashMap<>();

    static {
        QOS_CODES.put(MQTTQoS.AT_MOST_ONCE, QOS_AT_MOST_ONCE);
        QOS_CODES.put(MQTTQoS.AT_LEAST_ONCE, QOS_AT_LEAST_ONCE);
        QOS_CODES.put(MQTTQoS.EXACTLY_ONCE, QOS_EXACTLY_ONCE);
    }

    /**
     * Null until initClient runs, and null again after deinit or when the constructor rejects an
     * empty host; every public operation checks it before use.
     */
    MqttClientInterface mqttClient;

    private ClientConfig config;
    private MqttClientInterface.ClientCallback clientCallback;
    /**
     * Copy-on-write, so the notify loops can iterate while listeners add or remove themselves from
     * inside a callback.
     */
    private final Set<ClientListener> clientListeners = new CopyOnWriteArraySet<>();
    private MqttClientInterface.ConnectCallback connectCallback;
    private SmoothedRTTs rttCalculator;

    private boolean connected = false;
    private long retryInterval = MIN_RETRY_INTERVAL;
    /**
     * Counts connect attempts since the last change of connected; it is incremented in connect()
     * and read by calculateRetryInterval.
     */
    private int retryCount = 0;
    /**
     * Set by connect() and cleared by every ConnectCallbackImpl outcome, so a second connect()
     * while an attempt is in flight is ignored.
     */
    private boolean connecting = false;

    /**
     * An empty host is reported through onError and the constructor stops early, leaving no
     * transport, so a later connect() does nothing.
     */
    public BaseMQTTClient(@NotNull ClientConfig config) {
        this.config = config;

        if (StringUtil.isEmpty(this.config.host)) {
            reportError(new XLinkCoreException("host url is empty.", 400602));
            return;
        }

        connectCallback = new ConnectCallbackImpl();
        clientCallback = new ClientCallbackImpl();
        rttCalculator = new SmoothedRTTs();

        initClient();
    }

    /**
     * Disconnects and releases the transport, then drops both kinds of listener so no callbacks
     * arrive afterwards.
     */
    public synchronized void deinit() {
        if (mqttClient != null) {
            mqttClient.disconnect();
            mqttClient.deinit();
            mqttClient = null;
        }
        clientListeners.clear();

        this.config.clientListener = null;
        this.connectCallback = null;
    }

    public void connect() {
        // Ignored while connected, while an attempt is pending, or when there is no transport.
        if (connected || connecting || mqttClient == null) {
            return;
        }

        connecting = true;
        retryCount++;

        MqttClientInterface.ConnectOption option = new MqttClientInterface.ConnectOption();
        // Subclasses may override this hook to adjust the option before it is sent.
        onClientInitializing(option);

        XLog.d(TAG, "mqtt connecting to " + this.config.host + " with option = " + option);
        mqttClient.connect(option, connectCallback);
    }

    public void disconnect() {
        if (mqttClient != null) {
            mqttClient.disconnect();
        }
    }

    @NotNull
    public String getHostUrl() {
        return config.host;
    }

    @Nullable
    public String getClientId() {
        return config.clientId;
    }

    public int getRTT() {
        return rttCalculator.getRTT();
    }

    public void resetRTT(int rttId) {
        rttCalculator.resetTimer(rttId);
    }

    public int markCurrentRTT(int rttId) {
        return rttCalculator.markCurrentTime(rttId);
    }

    public boolean isConnected() {
        return connected;
    }

    public void addClientListener(ClientListener listener) {
        if (listener != null) {
            if (!clientListeners.contains(listener)) {
                clientListeners.add(listener);
            }
        }
    }

    public void removeClientListener(ClientListener listener) {
        if (listener != null) {
            if (clientListeners.contains(listener)) {
                clientListeners.remove(listener);
            }
        }
    }

    /**
     * Exponential backoff from retryCount: 2^count seconds, at least 2000 ms, and 16000 ms from
     * the fifth attempt on. For example, counts 1, 2, 3 and 4 give 2000, 4000, 8000 and 16000 ms.
     * Once retryInterval reaches 16000 the branch is skipped and 16000 is returned until
     * setConnected resets it.
     */
    public long calculateRetryInterval() {
        long interval = retryInterval;

        if (retryInterval < MAX_RETRY_INTERVAL) {
            if (retryCount <= 4) {
                interval = (long)Math.pow(2.0, retryCount) * 1000L;
                if (interval <= MIN_RETRY_INTERVAL) {
                    interval = MIN_RETRY_INTERVAL;
                }
            } else {
                interval = MAX_RETRY_INTERVAL;
            }
            retryInterval = interval;
        }

        XLog.d(TAG, "MQTTClient retry interval " + interval + " milliseconds in retry count " + retryCount);
        return interval;
    }

    public void publish(String topic, byte[] data, MQTTQoS qos, boolean retained, MqttClientInterface.PublishCallback callback) {
        // The check reads the connected flag, which is set only after the transport reports a
        // successful connect.
        if (mqttClient == null || !isConnected()) {
            XLog.e(TAG, "mqtt client has closed, check if sdk started or user did login ");
            reportError(new XLinkCoreException("client has not connected to broker", 400203));
            return;
        }

        if (DEBUG_LOG) {
            XLog.d(TAG,
                    config.host +
                            " <- publish() called with: topic = [" + topic +
                            "], eventPayload = [" + ByteUtil.bytesToHex(data) +
                            "], qos = [" + qos +
                            "], retain = [" + retained + "]");
        }

        mqttClient.publish(topic, data, qos, retained, callback);
    }

    public void subscribeTopic(String[] topics, MQTTQoS qos, MqttClientInterface.SubscribeCallback callback) {
        if (mqttClient == null || !isConnected()) {
            XLog.e(TAG, "mqtt client has closed, check if sdk started or user did login ");
            reportError(new XLinkCoreException("client has not connected to broker", 400203));
            return;
        }

        // The debug log is written after the request is handed over, whatever the outcome reported
        // later to the callback.
        mqttClient.subscribeTopic(topics, qos, callback);
        if (DEBUG_LOG) {
            XLog.d(TAG,
                    config.host + " -> subscribeTopic() called with: topics = [" + CommonUtil.dumpObjectArray(topics) +
                            "], qoS = [" + qos + "]");
        }
    }

    public void unsubscribeTopic(String[] topics, MqttClientInterface.UnsubscribeCallback callback) {
        if (mqttClient == null || !isConnected()) {
            XLog.e(TAG, "mqtt client has closed, check if sdk started or user did login ");
            reportError(new XLinkCoreException("client has not connected to broker", 400203));
            return;
        }

        mqttClient.unsubscribeTopic(topics, callback);
        if (DEBUG_LOG) {
            XLog.d(TAG,
                    config.host + " -> unsubscribeTopic() called with: topics = [" + CommonUtil.dumpObjectArray(topics) +
                            "]");
        }
    }

    /**
     * Called from the BaseMQTTClient constructor through initClient, so a subclass implementation
     * runs before that subclass's own field initializers and constructor body, and must read its
     * settings from getConfig().
     */
    protected abstract MqttClientInterface createClientImpl();

    protected void onClientInitializing(MqttClientInterface.ConnectOption option) {
        // With an empty password the error is reported and the option keeps its defaults, but
        // connect() still passes it to the transport.
        if (StringUtil.isEmpty(config.password)) {
            reportError(new XLinkCoreException("auth code is null", 400602));
            return;
        }

        option.username = config.userName;
        option.password = config.password;
        option.clearSession = config.clearSession;
        option.keepAlive = config.keepAlive;
        option.connectTimeout = 15;
    }

    /**
     * Unchecked cast: the caller picks the config subtype, and a wrong choice fails with
     * ClassCastException where the result is assigned.
     */
    protected <C extends ClientConfig> C getConfig() {
        return (C) config;
    }

    protected void onConnected() {
        notifyConnected();
    }

    protected void onDisconnected(int err) {
        notifyDisconnected(err);
    }

    protected void onPublish(int messageId, String topic, byte[] data) {
        notifyPublish(messageId, topic, data);
    }

    protected void onError(Throwable throwable) {
        notifyError(throwable);
    }

    /**
     * Ping request and response form one RTT sample: the timer for config.rttId is reset when
     * PINGREQ goes out and marked when PINGRESP comes back.
     */
    protected void onSendPingReq() {
        resetRTT(config.rttId);
    }

    protected void onRecvPingResp() {
        markCurrentRTT(config.rttId);
    }

    /**
     * An init failure is reported as an error, but mqttClient stays assigned, so later calls still
     * reach the transport.
     */
    private void initClient() {
        mqttClient = createClientImpl();

        try {
            XLog.d(TAG, "init client [" + config.clientId + "] with host=" + config.host);
            mqttClient.init(config.host, config.clientId, clientCallback);
        } catch (Exception e) {
            e.printStackTrace();
            reportError(new XLinkCoreException("mqtt client init error:" + e.getMessage(), 400204, e));
        }
    }

    private void reportError(Throwable error) {
        onError(error);
    }

    /**
     * The retry counters reset only when the state actually flips, so repeated failures while
     * disconnected keep growing retryCount and the backoff.
     */
    private synchronized void setConnected(boolean connected) {
        if (connected != this.connected) {
            retryCount = 0;
            retryInterval = MIN_RETRY_INTERVAL;
        }
        this.connected = connected;
    }

    /**
     * The listener from the config is notified before the ones added with addClientListener; the
     * same order holds for every notify method.
     */
    private void notifyConnected() {
        if (config.clientListener != null) {
            config.clientListener.onConnected();
        }
        for (ClientListener listener : clientListeners) {
            listener.onConnected();
        }
    }

    private void notifyDisconnected(int err) {
        if (config.clientListener != null) {
            config.clientListener.onDisconnected(err);
        }
        for (ClientListener listener : clientListeners) {
            listener.onDisconnected(err);
        }
    }

    private void notifyPublish(int messageId, String topic, byte[] data) {
        if (config.clientListener != null) {
            config.clientListener.onPublish(messageId, topic, data);
        }
        for (ClientListener listener : clientListeners) {
            listener.onPublish(messageId, topic, data);
        }
    }

    private void notifyError(Throwable error) {
        if (config.clientListener != null) {
            config.clientListener.onError(error);
        }
        for (ClientListener listener : clientListeners) {
            listener.onError(error);
        }
    }

    /**
     * Each outcome clears connecting before updating the state, so a listener may call connect()
     * again from inside onDisconnected.
     */
    private class ConnectCallbackImpl implements MqttClientInterface.ConnectCallback {

        @Override
        public void onSuccess() {
            connecting = false;
            XLog.d(TAG, "connect " + config.host + " onSuccess");
            setConnected(true);
            onConnected();
        }

        @Override
        public void onFailure(int err) {
            connecting = false;
            XLog.e(TAG, "connect " + config.host + " code:" + err);
            setConnected(false);
            onDisconnected(err);
        }

        @Override
        public void onFailure(Throwable error) {
            connecting = false;
            XLog.e(TAG, "connect " + config.host + " onFailure:", error);
            setConnected(false);
            // A failure that comes only as an exception is reported to listeners with code 0.
            onDisconnected(0);
        }
    }

    private class ClientCallbackImpl implements MqttClientInterface.ClientCallback {

        @Override
        public void onConnectionLost(Throwable cause) {
            XLog.d(TAG, config.host + " -> connectionLost() called with: ");
            cause.printStackTrace();

            setConnected(false);
            // A lost connection also reports code 0, the same as a connect failure that comes with
            // an exception.
            onDisconnected(0);
        }

        @Override
        public void onRecvPublish(int messageId, String topic, byte[] body) {
            XLog.d(TAG,
                    config.host +
                            " -> messageArrived() called with: topic = [" + topic +
                            "], body = [" + ByteUtil.bytesToHex(body) + "]");

            onPublish(messageId, topic, body);
        }
    }

    /**
     * Self-typed builder: every setter returns this cast to C, so chained calls keep the subclass
     * type and build() returns the same instance.
     */
    public static abstract class ClientConfig<C extends ClientConfig> {

        private String host;
        private String clientId;
        private ClientListener clientListener;
        private String userName;
        private String password;
        private int keepAlive;
        private boolean clearSession;
        private int rttId;

        public ClientConfig(@NotNull String host) {
            this.host = host;
            // A random default gives each config its own RTT timer id in SmoothedRTTs unless
            // setRTTId overrides it.
            rttId = new Random().nextInt();
        }

        public C setHost(@NotNull String host) {
            this.host = host;
            return (C)this;
        }

        public C setClientId(@Nullable String clientId) {
            this.clientId = clientId;
            return (C)this;
        }

        public C setClientListener(@Nullable ClientListener clientListener) {
            this.clientListener = clientListener;
            return (C)this;
        }

        public C setUserName(@Nullable String userName) {
            this.userName = userName;
            return (C)this;
        }

        public C setPassword(@Nullable String password) {
            this.password = password;
            return (C)this;
        }

        public C setRTTId(int id) {
            rttId = id;
            return (C)this;
        }

        public C setKeepAlive(int keepAlive) {
            this.keepAlive = keepAlive;
            return (C)this;
        }

        public C setClearSession(boolean clearSession) {
            this.clearSession = clearSession;
            return (C)this;
        }

        public C build() {
            return (C)this;
        }
    }

    /**
     * Receives connection, message and error events; the code in onDisconnected is the transport's
     * failure code, or 0 when only an exception is known.
     */
    public interface ClientListener {
        void onConnected();
        void onDisconnected(int code);
        void onPublish(int messageId, String topic, byte[] message);
        void onError(Throwable error);
    }
}
