package cn.aldevia.sdk.core.java;

import javax.net.ssl.SSLSocketFactory;

import org.jetbrains.annotations.Nullable;

/**
 * Supplies the SSL socket factory for the cloud MQTT connection; null keeps Paho's default.
 */
public interface SSLFactoryProviderable {
    @Nullable
    SSLSocketFactory getSSLFactory();
}
