/*
 * Owns the single local MQTT client and the listeners that consume its traffic. init builds the
 * client with fixed credentials, start and stop connect and disconnect it, and deinit clears the
 * listeners and tears the client down. LocalClientListener forwards every received publish to the
 * registered PublishListeners, and it reconnects after a disconnect or error while the SDK is
 * started. Data point updates from the local interceptor are resolved to a device tag and passed
 * to the DataPointUpdateCallbacks.
 */
package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.java.local.XLinkCoreLocalDataInterceptor;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jetbrains.annotations.NotNull;

/**
 * MQTTClient管理类
 */
public class LocalMQTTClientManager implements XLinkCoreLocalDataInterceptor.Listener {

    private static final String TAG = "MQTTClientManager";

    public static final int CODE_0X110 = 0x110;
    public static final int CODE_0X119 = 0x119;

    /**
     * Built by init and set to null by deinit; start and stop use it without a null check, so init
     * must run before them.
     */
    private LocalMQTTClient client;
    /**
     * Copy-on-write sets let callbacks iterate over a snapshot while listeners are added or
     * removed on other threads.
     */
    private final Set<DataPointUpdateCallback> localEventListeners = new CopyOnWriteArraySet<>();
    private final Set<PublishListener> msgListeners = new CopyOnWriteArraySet<>();

    private LocalMQTTClientManager() {
    }

    public static LocalMQTTClientManager getInstance() {
        return LocalMQTTClientManager.Holder.INSTANCE;
    }

    public void init() {
        // local mqtt
        LocalMQTTClient.LocalClientConfig clientConfig = new LocalMQTTClient.LocalClientConfig("local_host")
                .setClientId("local_client")
                .setPassword("local_password")
                .setUserName("local_username")
                .setClientListener(new LocalClientListener())
                .build();
        client = new LocalMQTTClient(clientConfig);
    }

    /**
     * Listeners are cleared first so no callbacks reach them during teardown; setting client to
     * null afterwards makes the reconnect checks in LocalClientListener skip.
     */
    public void deinit() {
        msgListeners.clear();
        localEventListeners.clear();
        if (client != null) {
            client.disconnect();
            client.deinit();
            client = null;
        }
    }

    public void addMqttMsgListener(PublishListener listener) {
        if (listener != null && !msgListeners.contains(listener)) {
            msgListeners.add(listener);
        }
    }

    public void removeMqttMsgListener(PublishListener listener) {
        if (listener != null && msgListeners.contains(listener)) {
            msgListeners.remove(listener);
        }
    }

    public void addLocalEventListener(DataPointUpdateCallback localEventListener) {
        if (localEventListener != null && !localEventListeners.contains(localEventListener)) {
            localEventListeners.add(localEventListener);
        }
    }

    public void removeLocalEventListener(DataPointUpdateCallback localEventListener) {
        if (localEventListener != null && localEventListeners.contains(localEventListener)) {
            localEventListeners.remove(localEventListener);
        }
    }

    public LocalMQTTClient getMQTTClient() {
        return client;
    }

    public void start() {
        client.connect();
    }

    public void stop() {
        client.disconnect();
    }

    @Override
    public void onHandleDataPointUpdate(@NotNull String sessionId, List<XLinkCoreDataPoint> dataPoints) {
        String deviceTag = XLinkCoreDeviceManager.getInstance().getDeviceTagBySessionId(sessionId);
        if (deviceTag != null) {
            for (DataPointUpdateCallback callback : localEventListeners) {
                callback.onDataPointsUpdated(sessionId, deviceTag, dataPoints);
            }
        }
    }

    /**
     * The holder class delays creating the instance until getInstance is first called, and JVM
     * class initialization makes that creation happen once.
     */
    private static final class Holder {
        private static final LocalMQTTClientManager INSTANCE = new LocalMQTTClientManager();
    }

    private class LocalClientListener implements BaseMQTTClient.ClientListener {

        @Override
        public void onConnected() {
            XLog.d(TAG, "LocalMQTTClientTask onConnected");
        }

        @Override
        public void onDisconnected(int errorCode) {
            XLog.d(TAG, "LocalMQTTClientTask onDisconnected");
            // Reconnects only while the SDK reports started and the client still exists; the error
            // code is not used.
            if (XLinkCoreSDK.getInstance().isStarted() && client != null) {
                XLog.d(TAG, "retry LocalMQTTClientTask connection");
                client.connect();
            }
        }

        @Override
        public void onPublish(int msgId, String topic, byte[] data) {
            // Each listener gets every message in registration order, and the lock keeps two
            // concurrent publishes from being delivered to the listeners at the same time.
            synchronized (msgListeners) {
                Iterator iterator = msgListeners.iterator();
                while (iterator.hasNext()) {
                    PublishListener listener = (PublishListener) iterator.next();
                    listener.onRecvPublishMsg(msgId, topic, data);
                }
            }
        }

        @Override
        public void onError(Throwable throwable) {
            XLog.d(TAG, "LocalMQTTClientTask error:" + throwable);
            // Same retry rule as onDisconnected, so an error also triggers a new connect while the
            // SDK is started.
            if (XLinkCoreSDK.getInstance().isStarted() && client != null) {
                XLog.d(TAG, "retry LocalMQTTClientTask connection");
                client.connect();
            }
        }
    }
}
