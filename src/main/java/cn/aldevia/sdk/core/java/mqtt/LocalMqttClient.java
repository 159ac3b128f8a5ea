/*
 * Implements MqttClientInterface without any network connection. Publishing and subscribing go
 * straight to the XLinkLocalMqttBroker singleton. Messages the broker delivers come back through
 * one shared PublishListener to the callback given to init. init accepts only the fixed local host
 * URL and client id constants, and connect just sets a flag. Connect, subscribe and unsubscribe
 * always report success to their callbacks, while publish reports whatever the broker returned.
 */
package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.core.XLinkCoreException;

import java.util.HashMap;
import java.util.Map;

public class LocalMqttClient implements MqttClientInterface {
    /**
     * Maps each MQTTQoS to the numeric level the broker's publish takes: 0, 1 or 2.
     */
    private static final Map<MQTTQoS, Integer> qosCodes = new HashMap<>();
    //LOCAL
    public static final String localHostUrl = "local_host";
    public static final String localClientId = "local_client";
    public static final String localUsername = "local_username";
    public static final String localPassword = "local_password";

    private String hostUrl;
    private String clientId;
    private MqttClientInterface.ClientCallback callback;
    private boolean connected;

    /**
     * The same instance is passed to both subscribe and unsubscribe. It reads callback at each
     * delivery, so messages arriving after deinit are dropped.
     */
    private PublishListener brokerListener = new PublishListener() {
        @Override
        public void onRecvPublishMsg(int messageId, String targetName, byte[] value) {
            if (callback != null) {
                callback.onRecvPublish(messageId , targetName, value);
            }
        }
    };

    static {
        qosCodes.put(MQTTQoS.AT_MOST_ONCE, 0);
        qosCodes.put(MQTTQoS.AT_LEAST_ONCE, 1);
        qosCodes.put(MQTTQoS.EXACTLY_ONCE, 2);
    }

    /**
     * 本地MQTT客户端初始化
     */
    @Override
    public void init(String hostUrl, String clientId, MqttClientInterface.ClientCallback callback) throws Exception {
        // Only the exact local constants pass; for example, init("other_host", "local_client", cb)
        // throws because the URL is not local_host.
        if (!StringUtil.isAllNotEmpty(hostUrl, clientId)) {
            throw new Exception("hostUrl or clientId is null");
        }
        if (!hostUrl.equals(localHostUrl)) {
            throw new Exception("hostUrl should be LOCAL_CLIENT_HOST_URL (" + localHostUrl + ")");
        }
        if (!clientId.equals(localClientId)) {
            throw new Exception("clientId should be LOCAL_CLIENT_ID (" + localClientId + ")");
        }
        this.hostUrl = hostUrl;
        this.clientId = clientId;
        this.callback = callback;
    }

    @Override
    public void deinit() {
        callback = null;
        connected = false;
    }

    @Override
    public void connect(MqttClientInterface.ConnectOption option, MqttClientInterface.ConnectCallback callback) {
        // The option is ignored and nothing is opened; onSuccess runs on the caller's thread
        // before connect returns.
        connected = true;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public void publish(String topic, byte[] message, MQTTQoS qos, boolean retained, MqttClientInterface.PublishCallback callback) {
        // The connected flag is not checked; a false result from the broker becomes onFailure with
        // code 400207.
        boolean isPublish = XLinkLocalMqttBroker.getInstance().publish(topic, message, qosCodes.get(qos), retained);
        if (callback != null) {
            if (isPublish) {
                callback.onSuccess();
            } else {
                callback.onFailure(new XLinkCoreException("publish fail", 400207));
            }
        }
    }

    @Override
    public void subscribeTopic(String[] topicList, MQTTQoS qos, MqttClientInterface.SubscribeCallback callback) {
        // The qos argument is ignored; the broker receives only the topic list and the shared
        // listener.
        XLinkLocalMqttBroker.getInstance().subscribeTopic(topicList, brokerListener);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void unsubscribeTopic(String[] topicList, MqttClientInterface.UnsubscribeCallback callback) {
        XLinkLocalMqttBroker.getInstance().unsubscribeTopic(topicList, brokerListener);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public String getHostUrl() {
        return hostUrl;
    }

    public String getClientIdValue() {
        return clientId;
    }
}
