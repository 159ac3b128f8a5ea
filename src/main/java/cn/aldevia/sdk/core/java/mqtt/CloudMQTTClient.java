/*
 * Binds BaseMQTTClient to a PahoMqttClient transport, built from the HTTP tunnel flag and SSL
 * factory provider held in CloudClientConfig. Because createClientImpl runs inside the base
 * constructor, these settings must be on the config before the client is constructed, and the
 * config must be a CloudClientConfig or the cast in createClientImpl fails.
 */
package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.core.java.SSLFactoryProviderable;

import org.jetbrains.annotations.NotNull;

public class CloudMQTTClient extends BaseMQTTClient {

    public CloudMQTTClient(@NotNull ClientConfig config) {
        super(config);
    }

    @Override
    protected MqttClientInterface createClientImpl() {
        CloudClientConfig config = getConfig();
        return new PahoMqttClient(config.enableHTTPTunnel, config.sslFactoryProvider);
    }

    public static class CloudClientConfig extends ClientConfig<CloudClientConfig> {

        private boolean enableHTTPTunnel = false;
        private SSLFactoryProviderable sslFactoryProvider;

        public CloudClientConfig(String host) {
            super(host);
        }

        public CloudClientConfig setEnableHTTPTunnel(boolean enableHTTPTunnel) {
            this.enableHTTPTunnel = enableHTTPTunnel;
            return this;
        }

        public CloudClientConfig setSSLFactoryProvider(SSLFactoryProviderable provider) {
            sslFactoryProvider = provider;
            return this;
        }
    }
}
