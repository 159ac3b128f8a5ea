/*
 * Represents one client attached through a LocalMQTTBrokerConnection, holding its address, client
 * id, keep-alive interval and an active flag. Topic and message-id operations look up the handler
 * registered for the session's address on the connection's dispatcher at each call and, when one
 * of the expected type is found, hand the work to it. When the connection, dispatcher or handler
 * is missing, they do nothing or return -1 or null. Equality and hashing both depend only on the
 * IP text of the address, so two sessions from the same IP act as one key in sets and maps.
 */
package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.common.JsonBuilder;
import cn.aldevia.sdk.common.StringUtil;

import java.util.Collection;
import java.util.Map;

import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttPublish;
import org.eclipse.paho.mqttsn.gateway.utils.Address;
import org.eclipse.paho.mqttsn.gateway.utils.GatewayAddress;
import org.jetbrains.annotations.NotNull;

public final class ClientSession {

    LocalMQTTBrokerConnection connection;
    Address address;
    String clientId;
    int keepAliveInterval;
    boolean active;

    /**
     * The address is copied from the connection once, here; a later setAddress replaces it without
     * touching the connection. A new session stays inactive until activate is called.
     */
    public ClientSession(@NotNull LocalMQTTBrokerConnection connection) {
        this.connection = connection;
        this.address = connection.getAddress();
        this.active = false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ClientSession)) {
            return false;
        }
        // Only the IP text of each address is compared; client id, connection and active flag play
        // no part.
        ClientSession o1 = ((ClientSession) o);
        return StringUtil.equals(
                o1.getAddress() != null ? o1.getAddress().getIpAddressInfo() : null,
                address != null ? address.getIpAddressInfo() : null
        );
    }

    @Override
    public int hashCode() {
        // Hashes the same IP text that equals compares, keeping the two consistent; a null address
        // or null IP text hashes to 0.
        String ipAddr = address != null ? address.getIpAddressInfo() : null;
        return ipAddr != null ? ipAddr.hashCode() : 0;
    }

    private void releaseHandler() {
        org.eclipse.paho.mqttsn.gateway.core.a coreHandler = findCoreHandler();
        if (coreHandler != null) {
            coreHandler.b();
        }

    }

    /**
     * The lookup uses the current address on every call, so a handler registered after
     * construction is still found; a handler of any other type is treated as none.
     */
    private org.eclipse.paho.mqttsn.gateway.core.a findCoreHandler() {
        if (connection == null || connection.getDispatcher() == null) {
            return null;
        }
        org.eclipse.paho.mqttsn.gateway.core.d handler;
        handler = connection.getDispatcher().getHandler(address);
        if (handler != null && handler instanceof org.eclipse.paho.mqttsn.gateway.core.a) {
            return (org.eclipse.paho.mqttsn.gateway.core.a) handler;
        }
        return null;
    }

    /**
     * Uses the given address's equals, so matching follows GatewayAddress's rule, not the IP-only
     * rule of equals above.
     */
    boolean matchesAddress(@NotNull GatewayAddress address) {
        return address.equals(this.address);
    }

    /**
     * Queues the publish for delivery to this client. Always reports success; a failed delivery
     * is not reflected here.
     */
    boolean forwardPublish(@NotNull MqttPublish publish) {
        connection.enqueueMqttMessage(publish);
        return true;
    }

    void closeConnection() {
        // Closing goes through the connection's keep-alive timeout path instead of a direct close.
        connection.triggerKeepAliveTimeout();
    }

    int nextMessageId(int messageId) {
        int result = -1;
        org.eclipse.paho.mqttsn.gateway.core.a coreHandler = findCoreHandler();

        // For example, nextMessageId(0) returns -1 without consulting any handler; otherwise the
        // handler's result is passed through unchanged.
        if (coreHandler != null && messageId > 0) {
            result = coreHandler.a(messageId);
        }
        return result;

    }

    Map.Entry<Integer, Integer> findTopicEntry(int messageInternalId, Map<Integer, String> divert) {
        org.eclipse.paho.mqttsn.gateway.core.a coreHandler = findCoreHandler();

        if (coreHandler != null && divert != null) {
            return coreHandler.a(messageInternalId, divert);
        }

        return null;
    }

    void registerTopics(Map<Integer, String> registered) {
        org.eclipse.paho.mqttsn.gateway.core.a coreHandler = findCoreHandler();

        // A null map or missing handler is ignored without error; the two unregister methods below
        // follow the same rule.
        if (coreHandler != null && registered != null) {
            coreHandler.a(registered);
        }
    }

    void unregisterTopicIds(Collection<Integer> unregister) {
        org.eclipse.paho.mqttsn.gateway.core.a coreHandler = findCoreHandler();
        if (coreHandler != null && unregister != null) {
            coreHandler.a(unregister);
        }
    }

    void unregisterTopicNames(Collection<String> unregister) {
        org.eclipse.paho.mqttsn.gateway.core.a coreHandler = findCoreHandler();
        if (coreHandler != null && unregister != null) {
            coreHandler.b(unregister);
        }
    }

    void deactivate() {
        // The flag is cleared before the handler is released, so isActive already reports false
        // while the release runs.
        active = false;
        releaseHandler();
    }

    void activate() {
        active = true;
    }

    boolean isActive() {
        return active;
    }

    /**
     * Changes what equals and hashCode read, so a session stored in a hash-based set or map should
     * be removed before its address changes, or it may no longer be found there.
     */
    void setAddress(Address address) {
        this.address = address;
    }

    void setClientId(String clientId) {
        this.clientId = clientId;
    }

    int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    void setKeepAliveInterval(int keepAliveInterval) {
        this.keepAliveInterval = keepAliveInterval;
    }

    public Address getAddress() {
        return address;
    }

    public String getClientId() {
        return clientId;
    }

    @Override
    public String toString() {
        return new JsonBuilder()
                .put("address", getAddress().getIpAddressInfo())
                .put("clientId", getClientId())
                .toString();
    }
}
