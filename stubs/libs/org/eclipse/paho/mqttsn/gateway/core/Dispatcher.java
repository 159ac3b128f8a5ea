/*
 * Part of the Paho MQTT-SN gateway stand-in: the gateway's handlers by client address; a broker
 * connection's Messages go to the handler of their address.
 */
package org.eclipse.paho.mqttsn.gateway.core;

import org.eclipse.paho.mqttsn.gateway.messages.Message;
import org.eclipse.paho.mqttsn.gateway.utils.Address;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public class Dispatcher {
    private final ConcurrentHashMap<Address, d> handlers = new ConcurrentHashMap<>();

    public d getHandler(Address address) {
        return address == null ? null : handlers.get(address);
    }

    public void putHandler(Address address, d handler) {
        handlers.put(address, handler);
    }

    public void removeHandler(Address address, d handler) {
        handlers.remove(address, handler);
    }

    public Collection<d> getHandlers() {
        return handlers.values();
    }

    /** Dropped when no handler has the message's address. */
    public void putMessage(Message message) {
        d handler = getHandler(message.getAddress());
        if (handler != null) {
            handler.handleMessage(message);
        }
    }
}
