/*
 * Callback pair for a ClientSession becoming connected or disconnected.
 */
package cn.aldevia.sdk.core.java.mqtt;

public interface ClientStateListener {
    void onClientConnected(ClientSession client);

    void onClientDisconnected(ClientSession client);
}
