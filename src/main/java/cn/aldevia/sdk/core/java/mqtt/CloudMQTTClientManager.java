/*
 * Process-wide singleton that owns the one cloud MQTT client and turns its events into a
 * CloudConnectionState for state listeners. start() builds a client from XLinkCoreConfig and
 * connects it. A successful connect triggers the topic subscription, and the state becomes
 * CONNECTED only after that subscription succeeds. Disconnects, errors and subscription failures
 * set DISCONNECTED and call scheduleRetry, which posts a daemon message that later runs
 * retryConnectionImmediately with the client's backoff interval. Cloud data reaching the
 * interceptor listener is passed on to the registered CloudDataListeners.
 */
package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.handler.XLinkHandlerHelper;
import cn.aldevia.sdk.common.handler.XMessageable;
import cn.aldevia.sdk.core.XLinkCoreConfig;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.java.XLinkCoreSDKInterfaceJavaImpl;
import cn.aldevia.sdk.core.java.cloud.XLinkCoreCloudDataInterceptor;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreEventNotify;
import cn.aldevia.sdk.core.model.XLinkCoreSysEvent;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.v5.manager.CloudConnectionState;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * Manager of CM cloud mqtt client
 * </p>
 */
public final class CloudMQTTClientManager implements XLinkCoreCloudDataInterceptor.Listener {

    private static final String TAG = "XLinkCMCloudManager";
    /**
     * Key of the delayed daemon message, used to post, find and cancel the pending reconnect.
     */
    private static final int RETRY_MESSAGE_ID = 9078;

    private CloudMQTTClient cloudClient;
    private CloudConnectionState connectionState = CloudConnectionState.DISCONNECTED;
    /**
     * Cleared by handleConnectionFailure and by a successful subscription.
     */
    private boolean retryScheduled = false;
    private boolean autoReconnect = true;
    private boolean connectPending = false;
    private CloudRetryRunnable retryRunnable;

    private final Set<CloudDataListener> eventListeners = new CopyOnWriteArraySet<>();
    private final Set<CloudStateListener> cloudStateListeners = new CopyOnWriteArraySet<>();
    private final MqttClientListenerImpl clientListener = new MqttClientListenerImpl();
    private final SubscribedCallbackImpl subscribedCallback = new SubscribedCallbackImpl();

    private CloudMQTTClientManager() {
    }

    public static CloudMQTTClientManager getInstance() {
        return Holder.INSTANCE;
    }

    private boolean hasClient() {
        return cloudClient != null;
    }

    /**
     * The client needs a non-empty username and client id and a positive source type, which also
     * serves as the user id in the broker password.
     */
    private boolean isConfigValid() {
        String userName = XLinkCoreConfig.getInstance().getUsername();
        String clientId = XLinkCoreConfig.getInstance().getClientId();
        int id = XLinkCoreConfig.getInstance().getSourceType();

        return !StringUtil.isEmpty(userName) && !StringUtil.isEmpty(clientId) && id > 0;
    }

    /**
     * Does nothing if a client already exists or the config is incomplete; callers detect the
     * second case through hasClient().
     */
    private synchronized void initMQTTClient() {
        if (cloudClient != null) {
            return;
        }

        if (!isConfigValid()) {
            return;
        }

        retryRunnable = new CloudRetryRunnable();

        String userName = XLinkCoreConfig.getInstance().getUsername();
        String clientId = XLinkCoreConfig.getInstance().getClientId();
        int userId = XLinkCoreConfig.getInstance().getSourceType();
        // broker password is the MD5 hex of user id followed by the authorize string (the client id)
        String token = ByteUtil.bytesToHex(ByteUtil.digestMD5((userId + clientId).getBytes()));

        XLog.d(TAG, "initMQTTClient for userName = " + userName + ",userId = " + userId);

        // The empty host given to the constructor is replaced by setHost before the client is
        // built, and an empty URL from the config is still rejected by the BaseMQTTClient
        // constructor.
        CloudMQTTClient.CloudClientConfig clientConfig = new CloudMQTTClient.CloudClientConfig("");
        clientConfig
                .setUserName(XLinkCoreConfig.getInstance().getUsername())
                .setPassword(token)
                .setHost(XLinkCoreConfig.getInstance().getUrl())
                .setClientId(XLinkCoreConfig.getInstance().getClientId())
                .setSSLFactoryProvider(XLinkCoreConfig.getInstance().getSslFactoryProvider())
                .setEnableHTTPTunnel(XLinkCoreConfig.getInstance().isEnableHttpTunnel())
                .setKeepAlive(XLinkCoreConfig.getInstance().getKeepAliveInterval())
                .setClearSession(true)
                .setClientListener(clientListener)
                .build();

        cloudClient = new CloudMQTTClient(clientConfig);
    }

    /**
     * Clears retryScheduled before the state change, so the scheduleRetry call that follows in
     * each listener is never blocked by the flag.
     */
    private void handleConnectionFailure(@Nullable Throwable cause) {
        getInstance().retryScheduled = false;
        // first change this state to disconnect
        updateConnectionState(CloudConnectionState.DISCONNECTED, cause);
    }

    /**
     * Posts at most one reconnect message. It skips when auto-reconnect is off, there is no
     * client, or the reported state is not DISCONNECTED. Because the flag is cleared just before,
     * the containsDaemonMessage check is what keeps a second message from being queued.
     */
    private void scheduleRetry() {
        if (!autoReconnect
                || !hasClient()
                || retryScheduled
                || getCMConnectionState() != CloudConnectionState.DISCONNECTED) {
            return;
        }

        if (connectPending) {
            cloudClient.connect();
        } else {
            retryScheduled = true;

            if (!XLinkCoreSDK.getInstance().containsDaemonMessage(RETRY_MESSAGE_ID)) {
                // Reading the interval advances the backoff stored in the client.
                long interval = cloudClient.calculateRetryInterval();
                XLog.d(TAG, "retry CMCloudClient connection with interval = " + interval);

                XMessageable msg = XLinkHandlerHelper.getInstance().getMessageable(
                        RETRY_MESSAGE_ID, null, retryRunnable, null);
                XLinkCoreSDK.getInstance().postDaemonMessage(msg, interval);
            } else {
                XLog.d(TAG, "retry CMCloudClient msg existed and wait for reconnection");
            }
        }
    }

    private void subscribeTopics() {
        if (cloudClient == null) {
            return;
        }

        // One app topic built from the source type, plus "$e"; both are subscribed at QoS 1
        // through subscribedCallback.
        String[] topics = new String[]{
                ProtocolConstant.buildAppTopic("$d/{app_id}", XLinkCoreConfig.getInstance().getSourceType()),
                "$e"
        };
        XLog.d(TAG, "try subscribed CMCloudClient topics:" + Arrays.toString(topics));
        cloudClient.subscribeTopic(topics, MQTTQoS.AT_LEAST_ONCE, subscribedCallback);
    }

    /**
     * Listeners are called on the thread that changes the state, which is often the transport's
     * callback thread.
     */
    private void updateConnectionState(@NotNull CloudConnectionState state, @Nullable Throwable error) {
        connectionState = state;
        XLog.d(TAG, "CMCloudClient state changed," + state);

        synchronized (cloudStateListeners) {
            for (CloudStateListener listener : cloudStateListeners) {
                listener.onCMStateChanged(state, error);
            }
        }
    }

    /// APIs //////////////////////////////////////////////////////////////////////////////////////

    public synchronized void init() {
    }

    /**
     * Unlike stop(), this releases the client without notifying a state change, because the state
     * listeners are cleared first.
     */
    public synchronized void deinit() {
        eventListeners.clear();
        cloudStateListeners.clear();
        if (cloudClient != null) {
            cloudClient.disconnect();
            cloudClient.deinit();
            cloudClient = null;
        }
    }

    /**
     * Removes any pending reconnect message, and when immediateConnection is true tries to connect
     * straight away.
     */
    public void cancelWaitReconnection(boolean immediateConnection) {
        XLinkCoreSDK.getInstance().removeDaemonMessage(RETRY_MESSAGE_ID);
        if (immediateConnection) {
            retryConnectionImmediately();
        }
    }

    public boolean isWaitReconnection() {
        return XLinkCoreSDK.getInstance().containsDaemonMessage(RETRY_MESSAGE_ID);
    }

    /**
     * Returns true only when a client exists and is not CONNECTED; the pending message is removed
     * first so the scheduled retry does not fire on top of this attempt.
     */
    public boolean retryConnectionImmediately() {
        if (hasClient()) {
            if (getCMConnectionState() != CloudConnectionState.CONNECTED) {
                XLinkCoreSDK.getInstance().removeDaemonMessage(RETRY_MESSAGE_ID);
                cloudClient.connect();
                return true;
            }
        }

        return false;
    }

    public boolean isCMCloudConnected() {
        return getCMConnectionState() == CloudConnectionState.CONNECTED;
    }

    @Nullable
    public CloudMQTTClient getCloudClientTask() {
        return cloudClient;
    }

    @NotNull
    public CloudConnectionState getCMConnectionState() {
        // The stored state counts only while a client exists; without one, DISCONNECTED is
        // reported even if start() left CONNECTING stored.
        if (hasClient()) {
            return connectionState;
        }

        return CloudConnectionState.DISCONNECTED;
    }

    public int getRTTs() {
        if (hasClient()) {
            return cloudClient.getRTT();
        }

        // Without a client, Integer.MAX_VALUE is returned in place of a measured RTT.
        return Integer.MAX_VALUE;
    }

    public void addCMEventListener(CloudDataListener listener) {
        if (listener != null && !eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public void removeCMEventListener(CloudDataListener listener) {
        if (listener != null && eventListeners.contains(listener)) {
            eventListeners.remove(listener);
        }
    }

    public void addCMCloudStateListener(CloudStateListener listener) {
        if (listener != null && !cloudStateListeners.contains(listener)) {
            cloudStateListeners.add(listener);
        }
    }

    public void removeCMCloudStateListener(CloudStateListener listener) {
        if (listener != null && cloudStateListeners.contains(listener)) {
            cloudStateListeners.remove(listener);
        }
    }

    /**
     * Tears down any existing client first, announces CONNECTING, then builds and connects a new
     * client; with an incomplete config no client is created and only an error is logged.
     */
    public synchronized void start() {
        stop();

        updateConnectionState(CloudConnectionState.CONNECTING, null);

        initMQTTClient();

        if (hasClient()) {
            XLog.d(TAG, "CMCloudClient start connection after 200 ms");
            cloudClient.connect();
        } else {
            XLog.e(TAG, "CMCloudClient start fail with error params");
        }
    }

    /**
     * State listeners receive DISCONNECTED twice here, first through handleConnectionFailure and
     * then directly. A retry message that is already posted stays queued, and when it runs
     * retryConnectionImmediately finds no client and returns false.
     */
    public synchronized void stop() {
        if (hasClient()) {
            XLog.d(TAG, "CMCloudClient stop connection");

            handleConnectionFailure(null);
            updateConnectionState(CloudConnectionState.DISCONNECTED, null);

            cloudClient.disconnect();
            cloudClient.deinit();
            cloudClient = null;
        }
    }

    /**
     * True means only that the request was handed to the client, which needs non-empty topics, a
     * QoS and the CONNECTED state; the result arrives through the callback.
     */
    public boolean subscribedTopics(String[] topics, MQTTQoS qos,
                                    MqttClientInterface.SubscribeCallback callback) {
        if (StringUtil.isAllNotEmpty(topics) && qos != null && isCMCloudConnected()) {
            cloudClient.subscribeTopic(topics, qos, callback);
            return true;
        }
        return false;
    }

    public boolean unsubscribedTopics(String[] topics,
                                      MqttClientInterface.UnsubscribeCallback callback) {
        if (StringUtil.isAllNotEmpty(topics) && isCMCloudConnected()) {
            cloudClient.unsubscribeTopic(topics, callback);
            return true;
        }
        return false;
    }

    public boolean publish(String topic, byte[] msg, MQTTQoS qos, boolean retain,
                           MqttClientInterface.PublishCallback callback) {
        if (!StringUtil.isEmpty(topic) && msg != null && qos != null && isCMCloudConnected()) {
            cloudClient.publish(topic, msg, qos, retain, callback);
            return true;
        }
        return false;
    }

    /// XLinkCoreCloudDataInterceptor.Listener implementation ////////////////////////////////////

    @Override
    public void onHandleDataPointUpdate(int productId, List<XLinkCoreDataPoint> datapoints) {
        // Looks up the device tag for the product once and passes the same tag to every listener.
        String tag = XLinkCoreSDKInterfaceJavaImpl.getInstance()
                .getCloudOpenSessionDeviceTag(productId);

        for (CloudDataListener listener : eventListeners) {
            listener.onDataPointUpdateCloud(productId, tag, datapoints);
        }
    }

    @Override
    public void onHandleEventNotify(XLinkCoreEventNotify eventNotify) {
        for (CloudDataListener listener : eventListeners) {
            listener.onEventNotify(eventNotify);
        }
    }

    @Override
    public void onHandleSysEvent(XLinkCoreSysEvent sysEvent) {
        for (CloudDataListener listener : eventListeners) {
            listener.onSysEvent(sysEvent);
        }
    }

    /**
     * Holder idiom: the instance is created when getInstance() first loads this class.
     */
    private static final class Holder {
        private static final CloudMQTTClientManager INSTANCE = new CloudMQTTClientManager();
    }

    /**
     * Static and stateless, so every event goes back through getInstance() to the singleton.
     */
    private static class MqttClientListenerImpl implements BaseMQTTClient.ClientListener {

        @Override
        public void onConnected() {
            XLog.d(TAG, " CMCloudClient connected");
            // The connection is not reported as CONNECTED here; that waits for the subscription
            // callback.
            CloudMQTTClientManager.getInstance().subscribeTopics();
        }

        @Override
        public void onDisconnected(int reason) {
            XLog.d(TAG, " CMCloudClient disconnected with code=" + reason);
            CloudMQTTClientManager.getInstance().handleConnectionFailure(null);
            CloudMQTTClientManager.getInstance().scheduleRetry();
        }

        @Override
        public void onPublish(int productId, String action, byte[] message) {
            XLinkCoreDataDispatcher.getInstance()
                    .handleDataFromCloudDevice(productId, action, message);
        }

        @Override
        public void onError(Throwable error) {
            XLog.d(TAG, " CMCloudClient error occur:" + error.getMessage());
            CloudMQTTClientManager.getInstance().handleConnectionFailure(error);
            CloudMQTTClientManager.getInstance().scheduleRetry();
        }
    }

    private static class SubscribedCallbackImpl implements MqttClientInterface.SubscribeCallback {

        @Override
        public void onSuccess() {
            XLog.d(TAG, " CMCloudClient subscribed success and changed to CONNECTED");
            // Only this path sets CONNECTED, and it clears retryScheduled so later failures can
            // schedule a retry.
            CloudMQTTClientManager.getInstance().retryScheduled = false;
            CloudMQTTClientManager.getInstance()
                    .updateConnectionState(CloudConnectionState.CONNECTED, null);
        }

        @Override
        public void onFailure(Throwable error) {
            XLog.d(TAG, " CMCloudClient subscribed fail:" + error.getMessage());
            // A failed subscription is treated like a lost connection: DISCONNECTED, then a
            // scheduled retry.
            CloudMQTTClientManager.getInstance().handleConnectionFailure(error);
            CloudMQTTClientManager.getInstance().scheduleRetry();
        }
    }

    /**
     * Body of the delayed daemon message posted by scheduleRetry.
     */
    private static class CloudRetryRunnable implements Runnable {

        @Override
        public void run() {
            CloudMQTTClientManager.getInstance().retryConnectionImmediately();
        }
    }
}
