/*
 * Contract for an MQTT client implementation. init takes the host URL, the client id and a
 * ClientCallback that reports a lost connection and each incoming publish. connect takes a
 * ConnectOption. publish, subscribe and unsubscribe each report their outcome through their own
 * callback's onSuccess or onFailure.
 */
package cn.aldevia.sdk.core.java.mqtt;

/**
 * MQTTClient
 */
public interface MqttClientInterface {

    void init(String hostUrl, String clientId, ClientCallback clientCallback) throws Exception;

    void deinit();

    void connect(ConnectOption connectOption, ConnectCallback clientCallback);

    void disconnect();

    boolean isConnected();

    void publish(String topic, byte[] data, MQTTQoS mqttQoS, boolean isRetain, PublishCallback requstCallback);

    void subscribeTopic(String[] subscribeTopic, MQTTQoS mqttQoS, SubscribeCallback requstCallback);

    void unsubscribeTopic(String[] unsubscribeTopic, UnsubscribeCallback requstCallback);

    interface AbstractMqttActionListener {

        void onSuccess();

        void onFailure(Throwable throwable);
    }

    interface ClientCallback {

        void onConnectionLost(Throwable throwable);

        void onRecvPublish(int msgId, String topic, byte[] data);
    }

    interface PublishCallback extends AbstractMqttActionListener {
    }

    interface SubscribeCallback extends AbstractMqttActionListener {
    }

    interface UnsubscribeCallback extends AbstractMqttActionListener {
    }

    interface ConnectCallback extends AbstractMqttActionListener {

        /**
         * A failure variant carrying an integer code instead of a Throwable, declared alongside
         * the inherited one.
         */
        void onFailure(int code);
    }

    class ConnectOption {
        public String username;
        public String password;
        public int keepAlive;
        public boolean clearSession;
        public int connectTimeout = 15;

        @Override
        public String toString() {
            // Renders a JSON-style object by hand: strings in quotes, numbers and booleans bare.
            return "{" +
                    "\"userName\":\"" + username + "\"" +
                    ",\"password\":\"" + password + "\"" +
                    ",\"keepAlive\":" + keepAlive +
                    ",\"clearSession\":" + clearSession +
                    ",\"connectTimeout\":" + connectTimeout +
                    '}';
        }
    }
}
