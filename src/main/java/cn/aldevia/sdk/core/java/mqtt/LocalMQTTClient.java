/*
 * A BaseMQTTClient whose implementation is always a new LocalMqttClient, configured by a
 * LocalClientConfig that only passes its host URL up to ClientConfig.
 */
package cn.aldevia.sdk.core.java.mqtt;

import org.jetbrains.annotations.NotNull;

/**
 * Mqtt local client
 */
public class LocalMQTTClient extends BaseMQTTClient {

    public LocalMQTTClient(@NotNull ClientConfig clientConfig) {
        super(clientConfig);
    }

    @Override
    protected MqttClientInterface createClientImpl() {
        return new LocalMqttClient();
    }

    public static class LocalClientConfig extends ClientConfig<LocalClientConfig> {

        public LocalClientConfig(String hostUrl) {
            super(hostUrl);
        }
    }
}
