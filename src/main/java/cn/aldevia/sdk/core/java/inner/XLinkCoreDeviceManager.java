/*
 * Tracks which local broker client address backs each device tag and keeps the matching session,
 * pairing and cloud-session state, driving topic subscriptions for each client, pairing session
 * and device session on the local MQTT broker. A single shared instance comes from getInstance,
 * and init must run first, because both interceptor fields stay null until then and most methods
 * dereference one of them. Broker connect events start a client-info lookup in ClientInfoHelper.
 * notifyClientInfoObtained then stores the device and its address and tells the registered
 * listeners. A broker disconnect leads to notifyClientInfoLost, which deletes the sessions and
 * removes the devices mapped to that address.
 */
package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.data.Filterable;
import cn.aldevia.sdk.common.data.TraversalAction;
import cn.aldevia.sdk.core.java.mqtt.ClientSession;
import cn.aldevia.sdk.core.java.mqtt.ClientStateListener;
import cn.aldevia.sdk.core.java.mqtt.XLinkLocalMqttBroker;
import cn.aldevia.sdk.core.java.mqtt.XLinkMqttManager;
import cn.aldevia.sdk.core.java.xlinkpro.XLinkUdpServerManager;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.core.protocol.ProtocolManager;
import cn.aldevia.sdk.core.util.XLinkAdvertiser;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Serves as both interceptor interfaces. The plain session methods forward to the interceptor
 * passed to init, while the pairing methods work directly on PairingSessionManager.
 */
public class XLinkCoreDeviceManager implements PairingSessionActionInterceptor, SessionActionInterceptor {
    private static final String LOG_TAG = "XLinkCoreDeviceManager";
    /**
     * Maps a device tag to its cloud device id. Only non-empty tags with positive ids are stored,
     * and writes synchronize on the map itself.
     */
    private final HashMap<String, Integer> cloudSessionDeviceIds = new HashMap<>(32);
    /**
     * Maps a session id to a device tag. It is written only under its own lock and emptied by
     * clean.
     */
    private final Map<String, String> sessionIdToDeviceTag = new HashMap<>(32);
    /**
     * A copy-on-write set, so each notification loop iterates a snapshot, and adding a listener
     * that is already present has no effect.
     */
    private final Set<ClientNotifyListener> clientDeviceListeners = new CopyOnWriteArraySet<>();
    /**
     * A single listener instance, so deinit can remove exactly the object that init registered.
     */
    private final ClientStateListener brokerClientListener = new BrokerClientListenerHandler();
    private SessionActionInterceptor sessionActionInterceptor = null;
    private DeviceClientInterceptor deviceClientInterceptor = null;

    private XLinkCoreDeviceManager() {
    }

    public static XLinkCoreDeviceManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Builds six device-scoped topics per device, in device order, so two devices give twelve
     * topics and an empty list gives an empty result.
     */
    public List<String> getDevicesIdTopics(List<XLinkCoreDevice> list) {
        List<String> list1 = new ArrayList<>();

        for (XLinkCoreDevice device : list) {
            int deviceId = device.getDeviceId();
            list1.add(ProtocolConstant.buildDeviceTopic("$6/{device_id}", deviceId));
            list1.add(ProtocolConstant.buildDeviceTopic("$8/{device_id}", deviceId));
            list1.add(ProtocolConstant.buildDeviceTopic("$a/{device_id}", deviceId));
            list1.add(ProtocolConstant.buildDeviceTopic("$l/{device_id}", deviceId));
            list1.add(ProtocolConstant.buildDeviceTopic("$m/{device_id}", deviceId));
            list1.add(ProtocolConstant.buildDeviceTopic("$y/{device_id}", deviceId));
        }

        return list1;
    }

    /**
     * The interceptors are stored before anything else because the replay of existing clients and
     * later callbacks depend on them. Clients that connected before init get no connect callback,
     * so they are replayed explicitly before the broker listener is registered.
     */
    public void init(@NotNull DeviceClientInterceptor deviceClientInterceptor, @NotNull SessionActionInterceptor sessionActionInterceptor) {
        this.deviceClientInterceptor = deviceClientInterceptor;
        this.sessionActionInterceptor = sessionActionInterceptor;
        ClientInfoInterceptor interceptor = XLinkSDK.getConfig().getInterpcetorProvider().createClientInfoInterceptor();
        ClientInfoHelper.getInstance().setInterceptor(interceptor);
        this.notifyExistingClientsConnected();
        XLinkLocalMqttBroker.getInstance().addClientListener(brokerClientListener);
    }

    /**
     * Unregisters from broker events first, then drops every notify listener, then runs clean,
     * which disconnects clients and empties the device and session maps.
     */
    public void deinit() {
        XLinkLocalMqttBroker.getInstance().removeClientListener(brokerClientListener);
        this.clientDeviceListeners.clear();
        this.clean();
    }

    /**
     * Returns false for an empty mac or pid, or when the tag built from them already has a
     * connected broker client. A true result means only that a connect attempt was handed to the
     * UDP server manager, not that the device connected.
     */
    public boolean scanWithConnectNewDevice(String mac, String pid) {
        if (StringUtil.isEmpty(mac) || StringUtil.isEmpty(pid)) {
            return false;
        }

        if (this.isDeviceClientConnected(DeviceHelper.generateDeviceTag(mac, pid))) {
            XLog.d(LOG_TAG, "device already connected and not scan again mac=" + mac + ",pid=" + pid);
            return false;
        }

        XLog.d(LOG_TAG, "try connect device mac=" + mac + ",pid=" + pid);
        XLinkUdpServerManager.getInstance().connectDevice(mac, pid);
        return true;
    }

    /**
     * Only pid is checked, so an empty mac is still passed through to the UDP server manager.
     */
    public void cancelNewDeviceConnected(String mac, String pid) {
        if (!StringUtil.isEmpty(pid)) {
            XLinkUdpServerManager.getInstance().cancelConnectDevice(mac, pid);
        }
    }

    /**
     * Returns false for an empty mac or pid, otherwise the UDP server manager's answer.
     */
    public boolean finishedNewDeviceConnected(String mac, String pid) {
        return !StringUtil.isEmpty(mac) && !StringUtil.isEmpty(pid)
                ? XLinkUdpServerManager.getInstance().finishedDeviceConnected(mac, pid) : false;
    }

    /**
     * The tag is split into mac and pid, and element 1 serves as the device id for the
     * pairing-topic lookup. Session and pairing topics are unsubscribed first, while the tag still
     * resolves to a client address. The interceptor then decides whether the shared client is
     * dropped, and client topics are removed before the broker disconnect.
     */
    public void disconnectDevice(String deviceTag) {
        String[] deviceInfos = DeviceHelper.separateMacAndPidFromDeviceTag(deviceTag);
        this.localUnsubscribeSessionDevicePreTopics(deviceTag);
        this.localUnsubscribeSessionPairingPreTopics(deviceTag, deviceInfos[1]);
        String clientAddr = this.getDeviceClientAddrInfo(deviceTag);
        if (this.deviceClientInterceptor.isClientShouldDisconnect(deviceTag, clientAddr)) {
            XLog.d(LOG_TAG, "disconnect device=" + deviceTag + "/client=" + clientAddr);
            this.localUnsubscribedClientPreTopics(clientAddr);
            XLinkLocalMqttBroker.getInstance().disconnectClient(clientAddr);
        }
    }

    /**
     * Besides the copy-on-write set, this locks on the set, which is the same lock the notify
     * methods hold while iterating, so an add waits for a running notification to finish. A null
     * listener is ignored.
     */
    public void addClientDeviceListener(ClientNotifyListener listener) {
        if (listener != null) {
            synchronized (this.clientDeviceListeners) {
                this.clientDeviceListeners.add(listener);
            }
        }
    }

    /**
     * Uses the same lock as addClientDeviceListener, and a null listener is ignored.
     */
    public void removeClientDeviceListener(ClientNotifyListener listener) {
        if (listener != null) {
            synchronized (this.clientDeviceListeners) {
                this.clientDeviceListeners.remove(listener);
            }
        }
    }

    /**
     * Devices stored here are the ones put by notifyClientInfoObtained, keyed by device tag.
     */
    @NotNull
    public Collection<XLinkCoreDevice> filterValues(@NotNull Filterable<XLinkCoreDevice> filterable) {
        return XLinkInnerLocalDeviceManager.getInstance().filterValues(filterable);
    }

    public void traverseAllValues(@NotNull TraversalAction<String, XLinkCoreDevice> action) {
        XLinkInnerLocalDeviceManager.getInstance().traverseAllMap(action);
    }

    /**
     * Disconnects every broker client, cancels pending client-info lookups, then clears the
     * devices, the advertised broadcast devices, the session-to-tag map and the
     * tag-to-client-address map.
     */
    public void clean() {
        XLinkLocalMqttBroker.getInstance().disconnectAllClient(false);
        ClientInfoHelper.getInstance().cancelAll();
        XLinkInnerLocalDeviceManager.getInstance().clear();
        XLinkAdvertiser.getInstance().clearBroadcastDevice();
        this.sessionIdToDeviceTag.clear();
        DeviceMapClientManager.getInstance().clear();
    }

    public void broadcastAdvertiseOnce() {
        XLinkMqttManager.getInstance().getLocalGateway().broadcastAdvertiseOnce();
    }

    /**
     * Returns whatever the broker reports for the resolved address, which is null-annotated, so an
     * unmapped tag can yield null.
     */
    @Nullable
    public String getDeviceClientId(String deviceTag) {
        String clientAddr = this.getDeviceClientAddrInfo(deviceTag);
        return XLinkLocalMqttBroker.getInstance().getClientId(clientAddr);
    }

    /**
     * The interceptor may rewrite the tag before lookup. Every address lookup in this class goes
     * through here, so a rewritten tag affects subscriptions, disconnects and connection checks
     * alike.
     */
    @Nullable
    public String getDeviceClientAddrInfo(String deviceTag) {
        deviceTag = this.deviceClientInterceptor.interceptDeviceTag(deviceTag);
        return DeviceMapClientManager.getInstance().get(deviceTag);
    }

    /**
     * A null or empty session id returns null without touching the map.
     */
    @Nullable
    public String getDeviceTagBySessionId(String sessionId) {
        return StringUtil.isEmpty(sessionId) ? null : this.sessionIdToDeviceTag.get(sessionId);
    }

    /**
     * Means only that the device is stored in the local device manager, which
     * notifyClientInfoObtained adds and notifyClientInfoLost removes. It does not ask the broker,
     * unlike isDeviceClientConnected.
     */
    public boolean isCoreDeviceConnected(@Nullable String deviceTag) {
        return XLinkInnerLocalDeviceManager.getInstance().get(deviceTag) != null;
    }

    /**
     * An empty tag gives false without a lookup, otherwise the broker judges the resolved address.
     */
    public boolean isDeviceClientConnected(@Nullable String deviceTag) {
        if (!StringUtil.isEmpty(deviceTag)) {
            String clientAddr = this.getDeviceClientAddrInfo(deviceTag);
            return XLinkLocalMqttBroker.getInstance().isClientConnected(clientAddr);
        } else {
            return false;
        }
    }

    /**
     * Wraps the map produced by getPairInfoJson under the key PAIRING_INFO, so one stored session
     * yields {"PAIRING_INFO":{"<key>":{...}}}. JSON errors surface unchecked through rethrow.
     */
    @NotNull
    public String generatePairInfoJson() {
        try {
            JSONObject json = new JSONObject();
            JSONObject result = new JSONObject();
            getInstance().getPairInfoJson(json);
            result.put("PAIRING_INFO", json);
            return result.toString();
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    /**
     * Ignores empty tags and ids of zero or less, which keeps 0 free to mean "not opened" in the
     * getters. Calling again with the same tag replaces the stored id.
     */
    public void setDeviceCloudSessionOpened(String deviceTag, int deviceId) {
        if (!StringUtil.isEmpty(deviceTag) && deviceId > 0) {
            synchronized (this.cloudSessionDeviceIds) {
                this.cloudSessionDeviceIds.put(deviceTag, deviceId);
            }
        }
    }

    /**
     * Returns the removed id, or 0 when the tag is empty or was never opened.
     */
    public int setDeviceCloudSessionClosed(String deviceTag) {
        if (!StringUtil.isEmpty(deviceTag)) {
            synchronized (this.cloudSessionDeviceIds) {
                Integer deviceIdObject = this.cloudSessionDeviceIds.remove(deviceTag);
                if (deviceIdObject != null) {
                    return deviceIdObject;
                }
            }
        }

        return 0;
    }

    /**
     * For example, after opening a tag with id 1234 this returns true (1234 > 0), and after
     * setDeviceCloudSessionClosed it returns false because the lookup yields 0.
     */
    public boolean isCloudSessionOpened(String deviceTag) {
        return this.getCloudSessionOpenedDeviceId(deviceTag) > 0;
    }

    /**
     * Returns 0 for an empty tag or a tag with no stored id.
     */
    public int getCloudSessionOpenedDeviceId(String deviceTag) {
        if (!StringUtil.isEmpty(deviceTag)) {
            Integer deviceIdObject = this.cloudSessionDeviceIds.get(deviceTag);
            if (deviceIdObject != null) {
                return deviceIdObject;
            }
        }

        return 0;
    }

    /**
     * These session operations add nothing of their own and forward to the interceptor passed to
     * init.
     */
    @Override
    public boolean updateSession(String deviceTag, String sessionId, byte[] mPassword) {
        return this.sessionActionInterceptor.updateSession(deviceTag, sessionId, mPassword);
    }

    @Override
    public boolean deleteSession(String sessionId) {
        return this.sessionActionInterceptor.deleteSession(sessionId);
    }

    @Override
    @Nullable
    public SessionReadable generateSession(String sessionId) {
        return this.sessionActionInterceptor.generateSession(sessionId);
    }

    @Override
    @Nullable
    public SessionReadable getReadableSession(String sessionId) {
        return this.sessionActionInterceptor.getReadableSession(sessionId);
    }

    /**
     * Keyed by device tag. An existing session keeps its object and has only its pairing id and
     * signature overwritten, while a missing one is created from them. Either way it is stored
     * again under the tag.
     */
    @Override
    public PairingReadable generatePairingSessionForCloud(String mDeviceTag, short pairingId, @NotNull byte[] cloud_info) {
        PairingSessionImpl session = PairingSessionManager.getInstance().get(mDeviceTag);
        if (session == null) {
            session = PairingSessionImpl.create(ByteUtil.intSubLastShort(pairingId), cloud_info);
        } else {
            session.setPairingId(ByteUtil.intSubLastShort(pairingId));
            session.setPairingSignature(cloud_info);
        }

        PairingSessionManager.getInstance().put(mDeviceTag, session);
        return session;
    }

    /**
     * A stored session is reused only when it already has a handshake session. Otherwise the id is
     * parsed and the result is stored under the tag. If parsing throws, nothing is stored and null
     * is returned.
     */
    @Override
    public PairingReadable generatePairingSessionForLocal(String mPairingSessionId, String mDeviceTag) {
        PairingSessionImpl pairingSession = PairingSessionManager.getInstance().get(mDeviceTag);
        if (pairingSession == null || pairingSession.getHandshakeSession() == null) {
            try {
                pairingSession = PairingSessionImpl.parse(mPairingSessionId);
                PairingSessionManager.getInstance().put(mDeviceTag, pairingSession);
            } catch (Exception e) {
                pairingSession = null;
            }
        }

        return pairingSession;
    }

    /**
     * Looks up the pairing session manager using the given id directly as the key.
     */
    @Override
    public PairingReadable getReadablePairingSession(String mPairingSessionId) {
        return PairingSessionManager.getInstance().get(mPairingSessionId);
    }

    /**
     * Removes the entry whose key equals the given id.
     */
    @Override
    public void deletePairingSession(String handshakeSessionId) {
        PairingSessionManager.getInstance().removeByKey(handshakeSessionId);
    }

    /**
     * False when no session is stored under deviceId; otherwise the session's own update decides.
     */
    @Override
    public boolean updateHandshakeSession(String pairingSessionId, String deviceId, String handshakeSessionId, byte[] cached_cloud_info) {
        PairingSessionImpl session = PairingSessionManager.getInstance().get(deviceId);
        return session != null && session.updateHandshakeSession(pairingSessionId, handshakeSessionId, cached_cloud_info);
    }

    /**
     * Returns false without changing anything when no session is stored under the key or the
     * signature is null.
     */
    @Override
    public boolean updatePairingSession(String mPairingSessionId, short pairingId, byte[] signature) {
        PairingSessionImpl session = PairingSessionManager.getInstance().get(mPairingSessionId);
        if (session != null && signature != null) {
            session.setPairingId(ByteUtil.intSubLastShort(pairingId));
            session.setPairingSignature(signature);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds one entry per stored pairing session, from its key to an object filled by
     * getPairingInfoJson using the field names "first" and "second". A JSON error is rethrown
     * unchecked and stops the traversal.
     */
    @Override
    public void getPairInfoJson(@NotNull final JSONObject jsonObject) {
        PairingSessionManager.getInstance().traverseAllMap(new TraversalAction<String, PairingSessionImpl>() {
            @Override
            public boolean doAction(@NotNull String key, PairingSessionImpl value) {
                try {
                    JSONObject jsonObject1 = new JSONObject();
                    value.getPairingInfoJson(jsonObject1, "first", "second");
                    jsonObject.put(key, jsonObject1);
                    return false;
                } catch (Exception e) {
                    throw rethrow(e);
                }
            }
        });
    }

    /**
     * A null or empty id collection falls back to all sessions; otherwise only keys contained in
     * it are added. The passed object is filled and returned, not copied.
     */
    @NotNull
    public JSONObject getFilterPairInfoJson(@NotNull final JSONObject jsonObject, @Nullable final Collection<String> deviceIds) {
        if (deviceIds != null && deviceIds.size() > 0) {
            PairingSessionManager.getInstance().traverseAllMap(new TraversalAction<String, PairingSessionImpl>() {
                @Override
                public boolean doAction(@NotNull String key, PairingSessionImpl value) {
                    try {
                        if (deviceIds.contains(key)) {
                            JSONObject jsonObject1 = new JSONObject();
                            value.getPairingInfoJson(jsonObject1, "first", "second");
                            jsonObject.put(key, jsonObject1);
                        }

                        return false;
                    } catch (Exception e) {
                        throw rethrow(e);
                    }
                }
            });
        } else {
            this.getPairInfoJson(jsonObject);
        }

        return jsonObject;
    }

    /**
     * Returns -1 for a null device or a tag with no client address; otherwise the broker derives
     * the id from the address and diff.
     */
    public int getInitTopicId(XLinkCoreDevice device, int diff) {
        if (device == null) {
            return -1;
        }

        String clientAddr = this.getDeviceClientAddrInfo(device.getDeviceTag());
        if (!StringUtil.isEmpty(clientAddr)) {
            int topicId = XLinkLocalMqttBroker.getInstance().getInitTopicId(clientAddr, diff);
            XLog.i(LOG_TAG, "--------generate init topic id [" + topicId + "] for device : " + device.getMacAddress());
            return topicId;
        } else {
            return -1;
        }
    }

    /**
     * Needs both the address and the broker's client id for it. The id-keyed topic map is
     * registered with the broker, then each topic is subscribed locally, in HashMap order.
     */
    public void localSubscribedClientClientPreTopics(String clientAddr) {
        if (!StringUtil.isEmpty(clientAddr)) {
            String clientId = XLinkLocalMqttBroker.getInstance().getClientId(clientAddr);
            if (!StringUtil.isEmpty(clientAddr) && !StringUtil.isEmpty(clientId)) {
                XLog.i(LOG_TAG, "---------------subscribe-----------------");
                XLog.i(LOG_TAG, "client = [" + clientId + "] ");
                Map<Integer, String> presupdTopics = this.getClientPresubscribeTopics(clientId);
                XLinkLocalMqttBroker.getInstance().subscribePreTopics(clientAddr, presupdTopics);
                for (String topic : presupdTopics.values()) {
                    XLinkLocalMqttBroker.getInstance().doLocalSubscribe(clientAddr, topic);
                }

            }
        }
    }

    /**
     * Undoes the client subscription using the client-scoped topic list rather than the keyed map.
     * Nothing happens when the address or its client id is empty.
     */
    public void localUnsubscribedClientPreTopics(String clientAddr) {
        if (!StringUtil.isEmpty(clientAddr)) {
            String client = XLinkLocalMqttBroker.getInstance().getClientId(clientAddr);
            if (!StringUtil.isEmpty(clientAddr) && !StringUtil.isEmpty(client)) {
                XLog.i(LOG_TAG, "---------------unsubscribe-----------------");
                XLog.i(LOG_TAG, "client = [" + client + "]");
                Collection<String> clientTopics = this.getClientTopics(client);
                XLinkLocalMqttBroker.getInstance().unsubscribePreTopicsByTopics(clientAddr, clientTopics);
                for (String topic : clientTopics) {
                    XLinkLocalMqttBroker.getInstance().doLocalUnsubscribe(clientAddr, topic);
                }

            }
        }
    }

    /**
     * The device id is turned into a handshake session id. Both that id and the device's client
     * address must be non-empty, or nothing is subscribed.
     */
    public void localSubscribeSessionPairingPreTopics(@NotNull String deviceTag, @NotNull String deviceId) {
        String pairingSessionId = DeviceHelper.getHandshakeSessionId(deviceId);
        String clientAddr = this.getDeviceClientAddrInfo(deviceTag);
        if (!StringUtil.isEmpty(clientAddr) && !StringUtil.isEmpty(pairingSessionId)) {
            XLog.i(LOG_TAG, "--------------subscribe------------------");
            XLog.i(LOG_TAG, "pairing session = [" + pairingSessionId + "] and dev_mac = [" + deviceId + "]");
            Map<Integer, String> presupdTopics = this.getPairingSessionPresubscribeTopics(pairingSessionId);
            XLinkLocalMqttBroker.getInstance().subscribePreTopics(clientAddr, this.getPairingSessionPresubscribeTopics(pairingSessionId));
            for (String topic : presupdTopics.values()) {
                XLinkLocalMqttBroker.getInstance().doLocalSubscribe(clientAddr, topic);
            }

        }
    }

    /**
     * Mirrors localSubscribeSessionPairingPreTopics, removing the two pairing-session topics from
     * the broker by topic string.
     */
    public void localUnsubscribeSessionPairingPreTopics(@NotNull String deviceTag, @NotNull String deviceId) {
        String pairingSession = DeviceHelper.getHandshakeSessionId(deviceId);
        String clientAddress = this.getDeviceClientAddrInfo(deviceTag);
        if (!StringUtil.isEmpty(clientAddress) && !StringUtil.isEmpty(pairingSession)) {
            XLog.i(LOG_TAG, "--------------unsubscribe------------------");
            XLog.i(LOG_TAG, "pairing session = [" + pairingSession + "] and dev_mac = [" + deviceId + "]");
            Collection<String> presubTopics = this.getPairingSessionTopics(pairingSession);
            XLinkLocalMqttBroker.getInstance().unsubscribePreTopicsByTopics(clientAddress, this.getPairingSessionTopics(pairingSession));
            for (String topic : presubTopics) {
                XLinkLocalMqttBroker.getInstance().doLocalUnsubscribe(clientAddress, topic);
            }

        }
    }

    /**
     * topicId is handed to the broker with the session's topic map. A missing session id, a
     * missing address, or a null or empty map does nothing.
     */
    public void localSubscribeSessionDevicePreTopics(@NotNull String deviceTag, int topicId) {
        String sessionId = DeviceHelper.getSessionId(deviceTag);
        String clientAddr = this.getDeviceClientAddrInfo(deviceTag);
        if (!StringUtil.isEmpty(sessionId) && !StringUtil.isEmpty(clientAddr)) {
            XLog.i(LOG_TAG, "--------------subscribe------------------");
            XLog.i(LOG_TAG, "device session = [" + sessionId + "] and dev_tag = [" + deviceTag + "]");
            Map<Integer, String> sessionTopics = ProtocolManager.getInstance().getPresubscribedSessionTopicsWithTopicId(deviceTag, sessionId);
            if (sessionTopics != null && sessionTopics.size() > 0) {
                XLinkLocalMqttBroker.getInstance().subscribeDynamicTopics(clientAddr, topicId, sessionTopics);
                for (String topic : sessionTopics.values()) {
                    XLinkLocalMqttBroker.getInstance().doLocalSubscribe(clientAddr, topic);
                }

            }
        }
    }

    /**
     * Mirrors localSubscribeSessionDevicePreTopics, but the topics come as a plain collection and
     * are removed by topic string.
     */
    public void localUnsubscribeSessionDevicePreTopics(@NotNull String deviceTag) {
        String sessiondId = DeviceHelper.getSessionId(deviceTag);
        String clientAddr = this.getDeviceClientAddrInfo(deviceTag);
        if (!StringUtil.isEmpty(sessiondId) && !StringUtil.isEmpty(clientAddr)) {
            XLog.i(LOG_TAG, "--------------unsubscribe------------------");
            XLog.i(LOG_TAG, "device session = [" + sessiondId + "] and dev_tag = [" + deviceTag + "]");
            Collection<String> sessionTopics = ProtocolManager.getInstance().getPresubscribedSessionTopics(deviceTag, sessiondId);
            if (sessionTopics != null && sessionTopics.size() > 0) {
                XLinkLocalMqttBroker.getInstance().unsubscribePreTopicsByTopics(clientAddr, sessionTopics);
                for (String top : sessionTopics) {
                    XLinkLocalMqttBroker.getInstance().doLocalUnsubscribe(clientAddr, top);
                }

            }
        }
    }

    /**
     * Substitutes the client id into five client-scoped templates.
     */
    private Collection<String> getClientTopics(String clientId) {
        List<String> preSubTopics = new ArrayList<>();
        preSubTopics.add(ProtocolConstant.buildClientTopic("$xlink/device/{client_id}/pairing/handshake", clientId));
        preSubTopics.add(ProtocolConstant.buildClientTopic("$xlink/device/{client_id}/session/handshake", clientId));
        preSubTopics.add(ProtocolConstant.buildClientTopic("$xlink/device/{client_id}/disconnect", clientId));
        preSubTopics.add(ProtocolConstant.buildClientTopic("$xlink/device/{client_id}/pairing/handshake/result", clientId));
        preSubTopics.add(ProtocolConstant.buildClientTopic("$xlink/device/{client_id}/session/handshake/result", clientId));
        return preSubTopics;
    }

    /**
     * Substitutes the pairing session id into two templates.
     */
    private Collection<String> getPairingSessionTopics(String pairingSessionId) {
        List<String> topics = new ArrayList<>();
        topics.add(ProtocolConstant.buildPairingSessionTopic("$xlink/device/{pairing_session_id}/pairing", pairingSessionId));
        topics.add(ProtocolConstant.buildPairingSessionTopic("$xlink/device/{pairing_session_id}/pairing/result", pairingSessionId));
        return topics;
    }

    /**
     * Pairs each client-scoped topic with a fixed integer key; the broker receives the whole map
     * through subscribePreTopics.
     */
    private Map<Integer, String> getClientPresubscribeTopics(String clientId) {
        HashMap<Integer, String> presubscribedTopics = new HashMap<>();
        presubscribedTopics.put(64408, ProtocolConstant.buildClientTopic("$xlink/device/{client_id}/production/test", clientId));
        presubscribedTopics.put(64532, ProtocolConstant.buildClientTopic("$xlink/device/{client_id}/pairing/handshake", clientId));
        presubscribedTopics.put(64527, ProtocolConstant.buildClientTopic("$xlink/device/{client_id}/session/handshake", clientId));
        presubscribedTopics.put(64528, ProtocolConstant.buildClientTopic("$xlink/device/{client_id}/disconnect", clientId));
        presubscribedTopics.put(64531, ProtocolConstant.buildClientTopic("$xlink/device/{client_id}/pairing/handshake/result", clientId));
        presubscribedTopics.put(64526, ProtocolConstant.buildClientTopic("$xlink/device/{client_id}/session/handshake/result", clientId));
        return presubscribedTopics;
    }

    /**
     * Same scheme as getClientPresubscribeTopics, for the two pairing-session topics.
     */
    private Map<Integer, String> getPairingSessionPresubscribeTopics(String pairingSessionId) {
        HashMap<Integer, String> presubscribedTopics = new HashMap<>();
        presubscribedTopics.put(64530, ProtocolConstant.buildPairingSessionTopic("$xlink/device/{pairing_session_id}/pairing", pairingSessionId));
        presubscribedTopics.put(64529, ProtocolConstant.buildPairingSessionTopic("$xlink/device/{pairing_session_id}/pairing/result", pairingSessionId));
        return presubscribedTopics;
    }

    /**
     * Feeds each already connected client through the same connect handler that live broker events
     * use.
     */
    private void notifyExistingClientsConnected() {
        for (ClientSession session : XLinkLocalMqttBroker.getInstance().getConnectedClients()) {
            this.brokerClientListener.onClientConnected(session);
        }
    }

    /**
     * A later call with the same session id replaces the earlier tag.
     */
    protected void putSessionMapDevice(@NotNull String sessionId, @NotNull String deviceTag) {
        synchronized (this.sessionIdToDeviceTag) {
            this.sessionIdToDeviceTag.put(sessionId, deviceTag);
        }

    }

    /**
     * Returns true for any non-empty id, even when nothing was mapped to it.
     */
    protected boolean removeSessionMapDevice(@Nullable String sessionId) {
        if (!StringUtil.isEmpty(sessionId)) {
            synchronized (this.sessionIdToDeviceTag) {
                this.sessionIdToDeviceTag.remove(sessionId);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * The address mapping and the device are stored before listeners run, so a listener that looks
     * the device up by tag already finds it.
     */
    protected void notifyClientInfoObtained(@NotNull String clientAddrInfo, @NotNull XLinkCoreDevice device) {
        String deviceTag = device.getDeviceTag();
        DeviceMapClientManager.getInstance().put(deviceTag, clientAddrInfo);
        XLinkInnerLocalDeviceManager.getInstance().put(deviceTag, device);
        synchronized (this.clientDeviceListeners) {
            for (ClientNotifyListener listener : this.clientDeviceListeners) {
                listener.onClientNotifyObtained(clientAddrInfo, device);
            }

        }
    }

    /**
     * One address can back several device tags; all of them are unmapped at once, and none means
     * an early return. For each tag, the session is deleted using the tag as its id, the device is
     * removed, and listeners get the removed device, which is null if none was stored.
     */
    protected void notifyClientInfoLost(@NotNull String clientAddrInfo) {
        Collection<Map.Entry<String, String>> deviceTags = DeviceMapClientManager.getInstance().removeAllByValue(clientAddrInfo);
        if (deviceTags.size() <= 0) {
            return;
        }

        for (Map.Entry<String, String> deviceTag : deviceTags) {
            this.deleteSession((String) deviceTag.getKey());
            XLog.d(LOG_TAG, "delete device session:" + (String) deviceTag.getKey());
            XLinkCoreDevice device1 = XLinkInnerLocalDeviceManager.getInstance().removeByKey(deviceTag.getKey());
            synchronized (this.clientDeviceListeners) {
                for (ClientNotifyListener listener : this.clientDeviceListeners) {
                    listener.onClientNotifyLost(clientAddrInfo, device1);
                }
            }
        }
    }

    // Rethrows any throwable without having to declare checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable propagates unchanged. The
        // RuntimeException return type exists only so callers can write throw rethrow(e) and
        // satisfy the compiler.
        throw (T) thrown;
    }

    /**
     * Static, so it reaches the manager through getInstance rather than an outer reference.
     */
    private static class BrokerClientListenerHandler implements ClientStateListener {
        private BrokerClientListenerHandler() {
        }

        @Override
        public void onClientConnected(ClientSession session) {
            // Null sessions and loopback addresses are skipped, so local clients never start a
            // client-info lookup.
            if (session != null && !session.getAddress().getIPaddress().isLoopbackAddress()) {
                String clientInfo = session.getAddress().getIpAddressInfo();
                ClientInfoHelper.getInstance().startObtaining(clientInfo);
            }
        }

        @Override
        public void onClientDisconnected(ClientSession session) {
            if (session == null) {
                return;
            }

            // Cancels any lookup still pending for the address before dropping every device mapped
            // to it.
            String clientInfo = session.getAddress().getIpAddressInfo();
            ClientInfoHelper.getInstance().cancelObtaining(clientInfo);
            XLinkCoreDeviceManager.getInstance().notifyClientInfoLost(clientInfo);
        }
    }

    /**
     * The instance is created by class initialization on the first getInstance call, which the JVM
     * performs once and thread-safely.
     */
    private static class LazyHolder {
        private static final XLinkCoreDeviceManager INSTANCE = new XLinkCoreDeviceManager();

        private LazyHolder() {
        }
    }
}
