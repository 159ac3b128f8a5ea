/*
 * A single process-wide local MQTT-SN broker. Connected client sessions are held in
 * XLinkLocalClientManager, keyed by the IP info string of each client's address. Beside them the
 * broker keeps three structures: a topic-to-client-address map of what clients subscribed to, a
 * topic-to-listener map for in-process subscribers, and a set of client-state listeners. Publishes
 * are routed in two steps: publish and publishBrokerTransmit first resolve addresses from the
 * topic map, then resolve sessions from the manager and call forwardPublish. notifyRevcMsg hands a
 * received publish to in-process listeners. start must be given the Gateway before
 * disconnectAllClient can use its address. A client must be saved through saveConnectedClient
 * before doLocalSubscribe will record its topics, and stop tears down all of this state.
 */
package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.data.Filterable;
import cn.aldevia.sdk.common.data.TraversalAction;
import cn.aldevia.sdk.common.data.TraversalIteratorAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.paho.mqttsn.gateway.Gateway;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttPublish;
import org.eclipse.paho.mqttsn.gateway.utils.Address;
import org.eclipse.paho.mqttsn.gateway.utils.GatewayAddress;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class is responsible for manager client connected and send publish message to subscribed client
 */

public enum XLinkLocalMqttBroker {
    /**
     * The enum constant is the only instance; getInstance returns it.
     */
    INSTANCE;
    private static final String TAG = "XLinkLocalMqttBroker";

    /**
     * 存储一对多的关系：topic -> 订阅该topic的客户端地址
     */
    private final Map<String, Collection<String>> mTopicMapClient = new HashMap<>(64);
    /**
     * 此map在{@linkplain #subscribeTopic(String[], PublishListener) subscribeTopic}和
     * {@linkplain #unsubscribeTopic(String[], PublishListener) unsubscribeTopic}方法中加锁访问
     */
    private final Map<String, Set<PublishListener>> mTopicToBrokerListeners = new HashMap<>();

    /**
     * A copy-on-write set, so the unlocked loops in stop and resetClient iterate a snapshot that
     * is unaffected by listeners added or removed during the loop.
     */
    private final Set<ClientStateListener> mBrokerClientListeners = new CopyOnWriteArraySet<>();
    /**
     * Stays null until start and goes back to null in stop; disconnectAllClient reads it through
     * getGateway to decide which clients to keep.
     */
    private Gateway mGateway;

    public static XLinkLocalMqttBroker getInstance() {
        return INSTANCE;
    }

    /**
     * The address is ignored, and every call builds a fresh handler.
     */
    public LocalMqttMsgHandler createHandler(Address address) {
        return new LocalMqttMsgHandler();
    }

    /**
     * 作为mqtt-sn网关服务，需要依赖{@linkplain Gateway mqtt-sn gateway}
     *
     * @param gateway mqtt-sn gateway
     */
    public void start(@NotNull Gateway gateway) {
        // Only stores the gateway; no clients or maps are touched.
        mGateway = gateway;
        XLog.d(TAG, "start");
    }

    public void stop() {
        XLog.d(TAG, "stop");
        // Listeners hear about each disconnect first, while every session is still registered in
        // the manager.
        XLinkLocalClientManager.getInstance().traverseAllMap(new TraversalAction<String, ClientSession>() {
            @Override
            public boolean doAction(@NotNull String key, ClientSession value) {
                for (ClientStateListener listener : mBrokerClientListeners) {
                    listener.onClientDisconnected(value);
                }
                return false;
            }
        });

        // The sessions are fetched before everything is cleared but closed only after all maps,
        // listeners and the gateway are reset. Any broker call reached while closing therefore
        // finds empty state and no listeners.
        Collection<ClientSession> clientSessions = XLinkLocalClientManager.getInstance().getValues();
        XLinkLocalClientManager.getInstance().clear();
        synchronized (mTopicMapClient) {
            mTopicMapClient.clear();
        }
        synchronized (mTopicToBrokerListeners) {
            mTopicToBrokerListeners.clear();
        }
        mBrokerClientListeners.clear();
        mGateway = null;

        for (ClientSession clientSession : clientSessions) {
            // Null values in the manager are skipped rather than closed.
            if (clientSession != null) {
                clientSession.closeConnection();
            }
        }
    }

    /**
     * Delegates to the session's nextMessageId and returns -1 when no session is registered under
     * clientAddr.
     */
    public int getInitTopicId(String clientAddr, int topicId) {
        ClientSession clientSession = XLinkLocalClientManager.getInstance().get(clientAddr);
        if (clientSession != null) {
            return clientSession.nextMessageId(topicId);
        }
        return -1;
    }

    /**
     * Returns the session's matching topic entry, or null when clientAddr has no session.
     */
    public Map.Entry<Integer, Integer> subscribeDynamicTopics(String clientAddr, int maxTopicId,
                                                              Map<Integer, String> topicNames) {
        ClientSession clientSession = XLinkLocalClientManager.getInstance().get(clientAddr);
        if (clientSession != null) {
            return clientSession.findTopicEntry(maxTopicId, topicNames);
        }
        return null;
    }

    /**
     * Unknown client addresses are ignored silently.
     */
    public void subscribePreTopics(String clientAddr, Map<Integer, String> topicMap) {
        ClientSession clientSession = XLinkLocalClientManager.getInstance().get(clientAddr);
        if (clientSession != null) {
            clientSession.registerTopics(topicMap);
        }
    }

    /**
     * Unlike its siblings this takes an Address, which getConnectedClient resolves; a null address
     * or null IP info yields no session and does nothing.
     */
    public void unsubscribePreTopicsByIds(Address gatewayAddr, Collection<Integer> topicIds) {
        ClientSession clientSession = getConnectedClient(gatewayAddr);
        if (clientSession != null) {
            clientSession.unregisterTopicIds(topicIds);
        }
    }

    public void unsubscribePreTopicsByTopics(String clientAddr, Collection<String> topics) {
        ClientSession clientSession = XLinkLocalClientManager.getInstance().get(clientAddr);
        if (clientSession != null) {
            clientSession.unregisterTopicNames(topics);
        }
    }

    /**
     * broker集群转发消息给其他网关点
     *
     * @param exceptAddr   过滤消息源所属网关点
     * @param publishEvent publish event
     */
    void publishBrokerTransmit(String exceptAddr, MqttPublish publishEvent) {
        // Incomplete input is dropped without logging.
        if (exceptAddr == null || publishEvent == null || publishEvent.getTopicName() == null) {
            return;
        }

        String topic = publishEvent.getTopicName();
        XLog.d(TAG, "publish broker transmit: " + topic + " exceptAddr " + exceptAddr);
        // The address list is copied under the map lock, so the per-client publishing below runs
        // without holding it.
        Collection<String> clientAddrs = copyClientAddrs(topic);

        // 转发消息至对应的Client
        if (!CommonUtil.isEmpty(clientAddrs)) {
            for (String clientAddr : clientAddrs) {
                // 消息转发之前过滤掉消息源地址
                if (StringUtil.equals(clientAddr, exceptAddr)) {
                    continue;
                }
                publish(clientAddr, publishEvent);
            }

        }
    }

    /**
     * 将消息转发给订阅该topic的客户端
     *
     * @param address      client address
     * @param publishEvent mqtt消息事件
     * @return boolean
     */
    boolean publish(String address, MqttPublish publishEvent) {
        // Returns true once the session has been handed the message through forwardPublish. It
        // returns false for null input or when no session is registered under address.
        if (address == null || publishEvent == null || publishEvent.getTopicName() == null) {
            return false;
        }

        String topic = publishEvent.getTopicName();

        ClientSession clientSession = XLinkLocalClientManager.getInstance().get(address);
        if (clientSession != null) {
            XLog.d(TAG, "publish: " + topic + " to " + address);
            clientSession.forwardPublish(publishEvent);
            return true;
        }
        XLog.d(TAG, "public fail: can't find client for publish topic = " + topic + " to " + address);
        return false;
    }

    void resetClient(Address gatewayAddr) {
        // gatewayAddr must be non-null, because it is dereferenced here before
        // getConnectedClient's own null check runs.
        String addr = gatewayAddr.getIpAddressInfo();
        ClientSession connectedClient = getConnectedClient(gatewayAddr);

        if (connectedClient == null) {
            XLog.d(TAG, "resetConnectedClient for null client : mAddress=" + gatewayAddr);
            return;
        }

        XLog.d(TAG, "---------------- unsubscribeTopics -------------------");
        XLog.d(TAG, "client = " + gatewayAddr);

        // The session is deactivated before it leaves the manager, and listeners are told only
        // after removal, so a listener cannot find it through isClientConnected.
        connectedClient.deactivate();

        XLog.d(TAG, "---------------- unsubscribeTopics end --------------------");

        XLinkLocalClientManager.getInstance().removeByKey(addr);

        for (ClientStateListener listener : mBrokerClientListeners) {
            listener.onClientDisconnected(connectedClient);
        }
    }

    /**
     * Listeners run while the listener-map lock is held. The ArrayList copy means a listener that
     * subscribes or unsubscribes on the same thread (the lock is reentrant) does not change the
     * set being iterated.
     */
    void notifyRevcMsg(@NotNull MqttPublish publishEvent) {
        String topicStr = publishEvent.getTopicName();
        if (topicStr != null) {
            synchronized (mTopicToBrokerListeners) {
                Collection<PublishListener> clientListeners = mTopicToBrokerListeners.get(topicStr);
                if (!CommonUtil.isEmpty(clientListeners)) {
                    for (PublishListener listener : new ArrayList<>(clientListeners)) {
                        listener.onRecvPublishMsg(publishEvent.getMsgId(), publishEvent.getTopicName(), publishEvent.getPayload());
                    }
                }
            }
        }
    }

    void notifyClientConnectedChanged(@NotNull ClientSession clientSession, boolean isConnected) {
        // Holds the same lock as addClientListener and removeClientListener, so registration
        // changes wait until the whole notification round has finished.
        synchronized (mBrokerClientListeners) {
            if (isConnected) {
                for (ClientStateListener listener : mBrokerClientListeners) {
                    listener.onClientConnected(clientSession);
                }
            } else {
                for (ClientStateListener listener : mBrokerClientListeners) {
                    listener.onClientDisconnected(clientSession);
                }
            }
        }
    }

    @Nullable
    ClientSession getConnectedClient(Address gatewayAddr) {
        // Null is returned both for a null address and for an address without IP info.
        if (gatewayAddr == null || gatewayAddr.getIpAddressInfo() == null) return null;
        return XLinkLocalClientManager.getInstance().get(gatewayAddr.getIpAddressInfo());
    }

    void saveConnectedClient(@NotNull ClientSession clientSession) {
        String addr = clientSession.getAddress().getIpAddressInfo();
        // A second CONNECT from the same IP info replaces the earlier session in the manager; the
        // old session is only logged here, not closed.
        ClientSession oldClientSession = XLinkLocalClientManager.getInstance().put(addr, clientSession);
        if (oldClientSession != null) {
            XLog.e(TAG, "duplicate CONNECT :address = " + addr + ", replace old client and send CONNACK back");
            XLog.e(TAG, "oldClientId = " + oldClientSession.getClientId() + ", newClientId = " + clientSession.getClientId());
        } else {
            XLog.d(TAG, "client CONNECT :" + clientSession);
        }
    }

    /** A copy, taken under the map's lock, of the clients subscribed to topic; null when none. */
    private Collection<String> copyClientAddrs(String topic) {
        // Returns null instead of an empty list when nobody subscribed, which callers test with
        // CommonUtil.isEmpty.
        synchronized (mTopicMapClient) {
            Collection<String> addrs = mTopicMapClient.get(topic);
            return addrs == null ? null : new ArrayList<>(addrs);
        }
    }

    /**
     * 该方法可以被外部代码调用
     *
     * @param topic    publish topic
     * @param payload  the bytes of the message payload to send
     * @param qos      the quality of service to use
     * @param isRetain whether the message should be retained
     */
    public boolean publish(String topic, byte[] payload, int qos, boolean isRetain) {
        // One MqttPublish is built and shared across every subscribed client. The method returns
        // true when at least one of them had a session to forward it to.
        if (topic == null) return false;
        Collection<String> clientAddrs = copyClientAddrs(topic);

        if (!CommonUtil.isEmpty(clientAddrs)) {
            MqttPublish publishEvent = new MqttPublish();
            publishEvent.setDup(false);
            publishEvent.setTopicName(topic);
            publishEvent.setQos(qos);
            // nextInt(65535) yields an id from 0 to 65534 inclusive.
            publishEvent.setMsgId(new Random().nextInt(65535));
            publishEvent.setRetain(isRetain);
            publishEvent.setPayload(payload);

            boolean f = false;
            for (String clientAddr : clientAddrs) {
                // The non-short-circuit |= makes every client get publish called. With three
                // addresses where only the second has a session, the result is false, then true,
                // then true, so the method returns true.
                f |= publish(clientAddr, publishEvent);
            }

            return f;
        } else {
            XLog.e(TAG, "this topic not subscribed by any client and will not publish");
        }

        return false;
    }

    public void subscribeTopic(String[] topics, PublishListener listener) {
        if (listener == null) return;

        XLog.d(TAG, "local subscribeTopic: " + Arrays.toString(topics));

        // topics must be a non-null array; null entries are skipped, and the lock is taken once
        // per topic.
        for (String topic : topics) {
            if (topic == null) continue;
            synchronized (mTopicToBrokerListeners) {
                Set<PublishListener> listeners = mTopicToBrokerListeners.get(topic);
                if (listeners == null) {
                    listeners = new HashSet<>();
                    mTopicToBrokerListeners.put(topic, listeners);
                }

                // A listener registered twice for a topic is stored once, so it is notified once
                // per message.
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    /**
     * Removing the last listener leaves an empty set in the map for that topic; notifyRevcMsg then
     * finds nothing to call.
     */
    public void unsubscribeTopic(String[] topics, PublishListener listener) {
        if (listener == null) return;
        XLog.d(TAG, "local unsubscribeTopic: " + Arrays.toString(topics));
        for (String topic : topics) {
            if (topic == null) continue;

            synchronized (mTopicToBrokerListeners) {
                Set<PublishListener> listeners = mTopicToBrokerListeners.get(topic);
                if (!CommonUtil.isEmpty(listeners) && listeners.contains(listener)) {
                    listeners.remove(listener);
                }
            }
        }
    }

    public void addClientListener(ClientStateListener listener) {
        // Null listeners are ignored, and duplicates collapse because the collection is a set.
        if (listener == null) return;
        synchronized (mBrokerClientListeners) {
            mBrokerClientListeners.add(listener);
        }
    }

    /**
     * Only closes the connection; this method itself neither removes the session from the manager
     * nor notifies listeners.
     */
    public void disconnectClient(String clientAddress) {
        ClientSession clientSession = XLinkLocalClientManager.getInstance().get(clientAddress);
        if (clientSession != null) {
            clientSession.closeConnection();
        }
    }

    /**
     * disconnect all client
     *
     * @param isSingleGateway 调用此方法是否为单网关模式
     */
    public void disconnectAllClient(boolean isSingleGateway) {
        // An empty manager means there is nothing to close.
        if (XLinkLocalClientManager.getInstance().size() <= 0) return;

        GatewayAddress address = null;

        // Multi-gateway mode keeps the clients that match this gateway's own address.
        // Single-gateway mode, or a gateway without parameters or address, falls through and
        // closes everything.
        if (!isSingleGateway) {
            Gateway gateway = XLinkLocalMqttBroker.getInstance().getGateway();
            if (gateway != null && gateway.getParameters() != null) {
                address = gateway.getParameters().getGatewayAddress();
            }
        }

        if (address != null) {
            final GatewayAddress gatewayAddress = address;
            XLinkLocalClientManager.getInstance().traverseIteratorAllMap(new TraversalIteratorAction<String, ClientSession>() {
                @Override
                public boolean doAction(@NotNull Iterator<Map.Entry<String, ClientSession>> iterator,
                                        @NotNull String key, @NotNull ClientSession value) {
                    // Sessions not matching the gateway address are closed and removed through the
                    // iterator, which removes the entry during traversal.
                    if (!value.matchesAddress(gatewayAddress)) {
                        value.closeConnection();
                        iterator.remove();
                    }
                    return false;
                }
            });
        } else {
            XLinkLocalClientManager.getInstance().traverseAllMap(new TraversalAction<String, ClientSession>() {
                @Override
                public boolean doAction(@NotNull String key, ClientSession value) {
                    value.closeConnection();
                    return false;
                }
            });
            // Cleared only after every session has been closed, so each closeConnection still runs
            // while the manager holds its session.
            XLinkLocalClientManager.getInstance().clear();
        }

    }

    public void removeClientListener(ClientStateListener listener) {
        synchronized (mBrokerClientListeners) {
            mBrokerClientListeners.remove(listener);
        }
    }

    public Gateway getGateway() {
        return mGateway;
    }

    public List<ClientSession> getConnectedClients() {
        // Returns a new list, so callers can modify it without touching the manager.
        return new ArrayList<>(XLinkLocalClientManager.getInstance().getValues());
    }

    /**
     * True only while a session is registered under the address; resetClient and stop remove it.
     */
    public boolean isClientConnected(String clientAddress) {
        return XLinkLocalClientManager.getInstance().get(clientAddress) != null;
    }

    @Nullable
    public String getClientId(String clientAddress) {
        ClientSession clientSession = XLinkLocalClientManager.getInstance().get(clientAddress);
        if (clientSession != null) {
            return clientSession.getClientId();
        }
        return null;
    }

    @Nullable
    public String getClientAddrByClientId(final String clientId) {
        // Returns the key, which is the client address, of a session whose client id equals
        // clientId by StringUtil.equals.
        return XLinkLocalClientManager.getInstance().filterFirstKeyByValue(new Filterable<ClientSession>() {
            @Override
            public boolean isMatch(ClientSession target) {
                return StringUtil.equals(target.getClientId(), clientId);
            }
        });
    }

    public void doLocalSubscribe(String address, String topic) {
        // Empty address or topic is ignored. The client must already be registered by
        // saveConnectedClient, otherwise the subscription is dropped with a warning.
        if (StringUtil.isEmpty(address) || StringUtil.isEmpty(topic)) return;
        if (!XLinkLocalClientManager.getInstance().containsKey(address)) {
            XLog.w(TAG, "localSubscribe for null client : mAddress=" + address);
            return;
        }
        synchronized (mTopicMapClient) {
            Collection<String> clients = mTopicMapClient.get(topic);
            if (clients == null) {
                clients = new HashSet<>();
                mTopicMapClient.put(topic, clients);
            }
            XLog.d(TAG, "[subscribed topic] " + address + "/" + topic);
            // A HashSet holds the addresses, so subscribing the same address twice records it
            // once.
            clients.add(address);

        }
    }

    public void doLocalUnsubscribe(String address, String topic) {
        if (StringUtil.isEmpty(address) || StringUtil.isEmpty(topic)) return;
        if (!XLinkLocalClientManager.getInstance().containsKey(address)) {
            XLog.w(TAG, "localUnsubscribe for null client : mAddress=" + address);
            return;
        }
        synchronized (mTopicMapClient) {
            Collection<String> clients = mTopicMapClient.get(topic);
            if (clients != null) {
                // When the last address leaves, the topic entry is removed, so copyClientAddrs
                // returns null for it and the public publish logs that nobody is subscribed.
                clients.remove(address);
                if (clients.size() <= 0) {
                    mTopicMapClient.remove(topic);
                }
                XLog.d(TAG, "[unsubscribed topic] " + address + "/" + topic);
            }
        }
    }

}
