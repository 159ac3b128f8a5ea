/*
 * Receives an incoming packet's type, topic and payload; the address may be null.
 */
package cn.aldevia.sdk.core.java.local;

import org.eclipse.paho.mqttsn.gateway.utils.Address;
import org.jetbrains.annotations.Nullable;

public interface PacketCallback {
    void onMessage(@Nullable Address address, int type, String topic, byte[] payload);
}
