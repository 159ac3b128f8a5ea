/*
 * Keeps the registry of devices and drives each one's local and cloud connection from the policies
 * callers add or remove, then reports the resulting state to listeners. The public connect and
 * disconnect calls set a policy on the device record and run the local or cloud state handler.
 * Those handlers open or close sessions through the core SDK or the interceptor, and record
 * CONNECTING, CONNECTED or DISCONNECTED through changInnerDevState. State changes, online/offline
 * notices, network changes, deferred removals and local retries all become messages on the one
 * handler created in init, so bursts are merged before listeners hear of them. init must run
 * before any call that touches the interceptor or the handler. deinit unhooks listeners, tears
 * down each inner device's connections and clears the registry.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.restful.XLinkRestfulEnum;
import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.data.Filterable;
import cn.aldevia.sdk.common.data.OnDataChangedListener;
import cn.aldevia.sdk.common.data.TraversalAction;
import cn.aldevia.sdk.common.handler.XHandlerable;
import cn.aldevia.sdk.common.handler.XLinkHandlerHelper;
import cn.aldevia.sdk.common.handler.XLooperable;
import cn.aldevia.sdk.common.handler.XMessageable;
import cn.aldevia.sdk.common.handler.XMsgHandleAction;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.java.mqtt.DataPointUpdateCallback;
import cn.aldevia.sdk.core.java.mqtt.LocalMQTTClientManager;
import cn.aldevia.sdk.core.java.xlinkpro.DeviceConnectCondition;
import cn.aldevia.sdk.core.java.xlinkpro.XLinkUdpServerManager;
import cn.aldevia.sdk.core.model.StateSource;
import cn.aldevia.sdk.core.model.XLinkCorePairingOpt;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListener;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.task.exception.CancellationException;
import cn.aldevia.sdk.v5.base.XLinkEnvironmentNotifyHelper;
import cn.aldevia.sdk.v5.listener.XLinkCloudListener;
import cn.aldevia.sdk.v5.listener.XLinkDataListener;
import cn.aldevia.sdk.v5.listener.XLinkDeviceStateListener;
import cn.aldevia.sdk.v5.listener.XLinkEnvironmentChangedListener;
import cn.aldevia.sdk.v5.model.EventNotify;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.http.XLinkGetDeviceListTask;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;
import cn.aldevia.sdk.v5.module.notify.EventNotifyHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XLinkDeviceManager {

    private static final String                                   TAG                                   = "XLinkDeviceManager";
    /**
     * Private message ids dispatched by HandleAction; MSG_REFRESH_ONLINE_STATE is shared by
     * explicit refresh requests and by the delayed flush of cached online notices, so one queued
     * message of that id serves both.
     */
    private static final int MSG_DEVICE_STATE_CHANGED      = 101;   // 设备状态发生改变
    private static final int MSG_NETWORK_CHANGED           = 102;   // 网络状态发生改变
    private static final int MSG_REFRESH_ONLINE_STATE      = 103;   // 刷新设备在线状态
    private static final int MSG_REMOVE_DEVICE             = 104;   // 移除设备
    static final         int MSG_OPEN_CLOUD_SESSION        = 203;   // 打开云会话
    static final         int MSG_CLOSE_CLOUD_SESSION       = 204;   // 关闭云会话
    static final         int MSG_RETRY_LOCAL_STATE         = 300;   // 重新处理本地连接状态
    /**
     * Debounce window for refresh and network-change messages: each new request removes the queued
     * one of the same id before posting, so only the last request made within 500 ms runs.
     */
    static final         int REFRESH_DELAY_MS              = 500;   // 刷新延时
    /**
     * Wait before re-running local handling for a device that has no pairing info and no cloud
     * session yet, while the cloud connection manager is up.
     */
    static final         int LOCAL_RETRY_DELAY_MS          = 5000;   // 本地连接重试延时
    /**
     * The first cached online/offline notice schedules a refresh 3000 ms later; notices arriving
     * in that window are only stored, so several notices lead to one refresh.
     */
    static final         int ONLINE_NOTIFY_DELAY_MS        = 3 * 1000;   // online/offline通知延时
    /**
     * Window in which state changes are collected: the first change posts MSG_DEVICE_STATE_CHANGED
     * 80 ms ahead, and later changes only add their tags to pendingStateChangedTags.
     */
    static final         int STATE_NOTIFY_DELAY_MS         = 80;
    /**
     * Bits kept in refreshFlags; REFRESH_FLAG_ACTIVE makes a second HTTP refresh return at once
     * while one runs, and both bits are cleared together when that task ends or cannot start.
     */
    static final         int REFRESH_FLAG_QUEUED           = (1 << 0);
    static final         int REFRESH_FLAG_ACTIVE           = (1 << 1);

    // devTag -- device
    private final InnerDeviceManager devices = new InnerDeviceManager();
    // devTag -- listener
    private final Map<String, XLinkDeviceStateListener>           localStateListeners                   = new ConcurrentHashMap<>();
    //accept device state change event, 携带的数据需要参考 XDevice.Event 类的定义:)
    private final Set<XLinkDeviceStateListener>                   deviceStateListeners                  = new CopyOnWriteArraySet<>();
    /**
     * Keyed by device id, so a newer notice for the same device replaces the older one;
     * cacheOnlineStateNotify and flushOnlineStateNotifies lock on this map itself.
     */
    private final Map<Integer, EventNotifyHelper.DevicePropChangeNotify> pendingOnlineNotifies = new HashMap<>(32);
    /**
     * A set, so a device that changes several times inside the 80 ms window is notified once;
     * access locks on the set.
     */
    private final Set<String> pendingStateChangedTags       = new HashSet<>();
    /**
     * Null until init; message-posting methods check it and silently do nothing before init.
     */
    protected XHandlerable         handler;
    private   XLinkDataListener    dataListener;
    /**
     * Set in init and cleared in deinit; the state getters and the connection paths dereference it
     * without a check, so they require an initialized manager.
     */
    protected DeviceManageInterceptor interceptor;
    private XLinkEnvironmentChangedListener                       environmentListener;
    private OnDataChangedListener<String, XDevice>                dataChangedListener;
    private XLinkCloudListener                                    cloudListener;
    private XLinkCoreSDK.SimpleListener                           coreSdkListener;
    private DataPointUpdateCallback                               localEventListener;

    /**
     * Returned as the live map by getTicketMap, not as a copy; deinit clears it.
     */
    private  Map<Integer, StringHolder> ticketMap = new HashMap<>();
    private int refreshFlags = 0;
    /**
     * Tags the UDP server condition treats as wanted even when no registry record exists for them.
     */
    private final Set<String> tempRequestConnectDevices   = new CopyOnWriteArraySet<>();
    private DeviceConnectCondition deviceConnectionAction;

    /**
     * Holder idiom: INSTANCE is built when getInstance first reads LazyHolder, and JVM class
     * initialization creates it once without explicit locking.
     */
    private static class LazyHolder {
        private static final XLinkDeviceManager INSTANCE = new XLinkDeviceManager();
    }

    /**
     * Does no wiring; listeners, handler and interceptor are set up only in init.
     */
    private XLinkDeviceManager() { }

    public static XLinkDeviceManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    //外部代码调用
    public synchronized void connectDeviceCloud(XDevice device) {
        if (null == device) {
            return;
        }

        XLog.d(TAG, "connectDeviceCloud: " + device.getDeviceTag());
        XLinkInnerDevice localDevice = getInnerDevice(device.getDeviceTag());
        if (localDevice == null) {
            localDevice = new XLinkInnerDevice(device);
            devices.put(device.getDeviceTag(), localDevice);
        } else {
            // The existing XLinkInnerDevice object stays in the registry and is updated in place,
            // so its session state and reused callbacks are kept.
            localDevice.innerMergeXDevice(device);
        }
        localDevice.addConnectedPolicy(XLinkConnectPolicy.CLOUD_ONLY);

        handleDeviceCloudStateChanged(localDevice.getDeviceTag());
    }

    /**
     * Removes the CLOUD_ONLY policy and reruns the cloud handler, which closes the session if the
     * device no longer requests cloud and its session is open; the record stays registered.
     * Returns false only when no inner device exists under the tag.
     */
    public synchronized boolean disconnectDeviceCloud(@NotNull String devTag) {
        XLinkInnerDevice localDev = getInnerDevice(devTag);
        if (localDev != null) {
            localDev.removeConnectedPolicy(XLinkConnectPolicy.CLOUD_ONLY);
            XLog.d(TAG, "disconnectDeviceCloud: " + devTag);
            handleDeviceCloudStateChanged(devTag);
            return true;
        }
        return false;
    }

    public synchronized boolean disconnectDeviceCloud(XDevice device) {
        if (device == null) {
            return false;
        }
        return disconnectDeviceCloud(device.getDeviceTag());
    }

    /**
     * The interceptor and handler are created first because EnvironmentChangedImpl keeps its own
     * reference to the handler and later calls need the interceptor; the listener objects are then
     * built and registered with the registry, cloud manager, UDP server, core SDK, local MQTT
     * client and environment helper.
     */
    public synchronized void init(XLooperable looper) {
        interceptor = XLinkSDK.getConfig().getInterpcetorProvider().createDeviceManageInterceptor();
        handler = XLinkHandlerHelper.getInstance().getHandlerable(looper);
        handler.setXHandleMsgAction(new HandleAction());
        XLinkHandlerHelper.getInstance().prepareLooperable(handler,handler.getXLooper());

        dataChangedListener = new DeviceChangedListenerImpl();
        cloudListener = new CloudListenerImpl();
        deviceConnectionAction = new DeviceConnectionActionImpl();
        coreSdkListener = new LocalConnectStateImp();
        localEventListener = new LocalEventListenerImpl();
        environmentListener = new EnvironmentChangedImpl(handler);
        //add listener
        devices.registerDataChangedListener(dataChangedListener);
        XLinkCloudConnectionManager.getInstance().addCloudListener(cloudListener);
        XLinkUdpServerManager.getInstance().addDeviceConnectedAction(deviceConnectionAction);
        XLinkCoreSDK.getInstance().addCoreSDKListener(coreSdkListener);
        LocalMQTTClientManager.getInstance().addLocalEventListener(localEventListener);
        XLinkEnvironmentNotifyHelper.getInstance().addEnvironmentChangedListener(environmentListener);
    }

    public synchronized void deinit() {
        XLog.d(TAG, "cleaning XLinkDeviceManager...");
        //release handler first
        handler.releaseXHandler();
        //remove lisenter
        XLinkEnvironmentNotifyHelper.getInstance().removeEnvironmentChangedListener(environmentListener);

        // The data-changed listener is unregistered before the registry is cleared, so
        // DeviceChangedListenerImpl gets no callbacks from the clearing.
        devices.unregisterDataChangedListener(dataChangedListener);
        XLinkCloudConnectionManager.getInstance().removeCloudListener(cloudListener);
        XLinkUdpServerManager.getInstance().removeDeviceConnectedAction(deviceConnectionAction);
        LocalMQTTClientManager.getInstance().removeLocalEventListener(localEventListener);
        //clean listener
        dataChangedListener = null;
        cloudListener = null;
        deviceConnectionAction = null;
        coreSdkListener = null;
        localEventListener = null;
        environmentListener = null;

        // Devices are torn down before the interceptor is released because
        // removeDeviceAndStopConnections calls interceptor.disconnectedDevice for each one.
        closeAllDevices();
        devices.clear();
        this.ticketMap.clear();
        interceptor.release();
        interceptor = null;
    }

    /**
     * Observers join the same registry listener list the manager uses internally, so they hear of
     * the adds and removals made here, including deferred removals.
     */
    public void registerDataObserver(OnDataChangedListener<String, XDevice> observer) {
        devices.registerDataChangedListener(observer);
    }

    public void unregisterDataObserver(OnDataChangedListener<String, XDevice> observer) {
        devices.unregisterDataChangedListener(observer);
    }

    public boolean containsKey(@Nullable String devTag) {
        return devices.containsKey(devTag);
    }

    public @Nullable XDevice getDevice(@Nullable String devTag) {
        return devices.get(devTag);
    }

    /**
     * Returns the tag of the passed device even when no record exists under it; null only for a
     * null device.
     */
    public @Nullable String removeDevice(XDevice device) {
        String result = null;
        if (device != null) {
            result = device.getDeviceTag();
            removeDeviceByDevTag(result);
        }
        return result;
    }

    /**
     * Connections are stopped at once, but the entry leaves the registry 100 ms later via
     * MSG_REMOVE_DEVICE. Since state notifications fire after 80 ms, the queued notification still
     * finds the device and listeners see its final disconnected state before removal.
     */
    public @Nullable XDevice removeDeviceByDevTag(String devTag) {
        XLinkInnerDevice device = getInnerDevice(devTag);
        if (device != null) {
            removeDeviceAndStopConnections(device);
            if (handler != null) {
                XMessageable msg = XLinkHandlerHelper.getInstance().getMessageable(MSG_REMOVE_DEVICE, device.getDeviceTag());
                handler.sendXMessageDelayed(msg, 100);
            }
        }
        return device;
    }

    public void removeDevices(Collection<String> devTags) {
        if (devTags == null) {
            return;
        }

        for (String devTag :devTags) {
            removeDeviceByDevTag(devTag);
        }
    }

    /**
     * 外部默认让设备建立本地连接
     */
    public void registerTempRequestConnectDevice(String deviceTag) {
        if (!StringUtil.isEmpty(deviceTag) && !tempRequestConnectDevices.contains(deviceTag)) {
            tempRequestConnectDevices.add(deviceTag);
        }
    }

    public void unregisterTempRequestConnectDevice(String deviceTag) {
        if (!StringUtil.isEmpty(deviceTag) && tempRequestConnectDevices.contains(deviceTag)) {
            tempRequestConnectDevices.remove(deviceTag);
        }
    }

    /**
     * The interceptor decides the state, and it also receives null for unknown tags, so what an
     * unknown device reports depends on it.
     */
    public @NotNull XDevice.State getDeviceLocalState(String deviceTag) {
        XLinkInnerDevice device = getInnerDevice(deviceTag);
        return interceptor.interceptDeviceLocalState(device);
    }

    public @NotNull XDevice.State getDeviceCloudState(String deviceTag) {
        XLinkInnerDevice device = getInnerDevice(deviceTag);
        return interceptor.interceptDeviceCloudState(device);
    }

    /**
     * Local and cloud states are combined with CONNECTED winning over CONNECTING, which wins over
     * DISCONNECTED; for example local CONNECTING with cloud DISCONNECTED gives CONNECTING, and
     * local DISCONNECTED with cloud CONNECTED gives CONNECTED.
     */
    public @NotNull XDevice.State getDeviceConnectedState(String deviceTag) {
        XDevice.State state;
        XDevice.State localState = getDeviceLocalState(deviceTag);
        XDevice.State cloudState = getDeviceCloudState(deviceTag);
        if (localState == XDevice.State.CONNECTED || cloudState == XDevice.State.CONNECTED) {
            state = XDevice.State.CONNECTED;
        } else if (localState == XDevice.State.CONNECTING || cloudState == XDevice.State.CONNECTING) {
            state = XDevice.State.CONNECTING;
        } else {
            state = XDevice.State.DISCONNECTED;
        }
        return state;
    }

    public boolean isDeviceConnected(String deviceTag) {
        return getDeviceConnectedState(deviceTag) == XDevice.State.CONNECTED;
    }

    public boolean isDeviceCloudConnected(String deviceTag) {
        return getDeviceCloudState(deviceTag) == XDevice.State.CONNECTED;
    }

    public boolean isDeviceLocalConnected(String deviceTag) {
        return getDeviceLocalState(deviceTag) == XDevice.State.CONNECTED;
    }

    /**
     * Returns null for a null or empty tag, an unknown tag, or an entry of another type, which is
     * also logged as an error.
     */
    protected @Nullable XLinkInnerDevice getInnerDevice(@Nullable String devTag) {
        XLinkInnerDevice localDev = null;
        if (!StringUtil.isEmpty(devTag)) {
            XDevice tmpDev = devices.get(devTag);
            if (tmpDev != null) {
                if (tmpDev instanceof XLinkInnerDevice) {
                    localDev = (XLinkInnerDevice) tmpDev;
                } else {
                    XLog.e(TAG, "try get device:" + devTag + ",but get a wrong type device:" + tmpDev.getClass());
                }
            }
        }
        return localDev;
    }

    /**
     * Scans the registry linearly; if several records carry the same MAC, only the first one the
     * filter yields is returned.
     */
    @Deprecated
    public @Nullable XDevice getDeviceFromMacAddress(String macAddress) {
        XDevice result = null;
        if (macAddress != null) {
            result = devices.filterFirstValueByValue(new Filterable<XDevice>() {
                @Override
                public boolean isMatch(XDevice device) {
                    return device != null && macAddress.equals(device.getMacAddress());
                }
            });
        }
        return result;
    }

    public @Nullable XDevice getDeviceFromDeviceId(final int deviceId) {
        return findInnerDeviceById(deviceId);
    }

    /**
     * Linear scan by id; a match that is not an XLinkInnerDevice yields null rather than the plain
     * device.
     */
    private @Nullable XLinkInnerDevice findInnerDeviceById(final int deviceId) {
        XDevice tmp = devices.filterFirstValueByValue(new Filterable<XDevice>() {
            @Override
            public boolean isMatch(XDevice device) {
                return device != null && device.getDeviceId() == deviceId;
            }
        });
        if (tmp != null && XLinkInnerDevice.class.isInstance(tmp)) {
            return (XLinkInnerDevice) tmp;
        } else {
            return null;
        }
    }

    public void setDataListener(XLinkDataListener listener) {
        this.dataListener = listener;
    }
    //监听所有设备的连接状态
    public void addDeviceStateListener(XLinkDeviceStateListener listener) {
        if (listener != null && !this.deviceStateListeners.contains(listener)) {
            deviceStateListeners.add(listener);
        }
    }

    /**
     * Callers get the manager's own mutable map, so their changes are seen here and deinit's clear
     * is seen by them.
     */
    public Map<Integer, StringHolder> getTicketMap() {
        return ticketMap;
    }

    public void removeDeviceStateListener(XLinkDeviceStateListener listener) {
        if (listener != null && this.deviceStateListeners.contains(listener)) {
            deviceStateListeners.remove(listener);
        }
    }
    //外部代码调用
    public synchronized void connectDeviceLocal(XDevice device, XLinkDeviceStateListener listener) {
        if (null == device) {
            return;
        }
        XLog.d(TAG, "connectDeviceLocal: " + device.getDeviceTag());
        String mac = device.getDeviceTag();
        XLinkInnerDevice localDevice = getInnerDevice(mac);
        if (localDevice == null) {
            localDevice = new XLinkInnerDevice(device);
            devices.put(mac, localDevice);
        }
        if (listener != null) {
            localStateListeners.put(mac, listener);
        }
        localDevice.addConnectedPolicy(XLinkConnectPolicy.LOCAL_ONLY);

        handleDeviceLocalStateChanged(mac);
    }

    /**
     * Reruns local handling for a known tag without touching its policy; an unknown tag does
     * nothing.
     */
    public synchronized void connectDeviceLocal(@NotNull String devTag) {
        handleDeviceLocalStateChanged(devTag);
    }

    /**
     * Posts MSG_RETRY_LOCAL_STATE with the given string, which the handler passes to
     * handleDeviceLocalStateChanged as a device tag; the caller here passes a device tag. Nothing
     * is posted before init.
     */
    protected void retryHandleLocalStateChangedLater(@NotNull String productId, int delayTimeMs) {
        if (this.handler != null) {
            XMessageable msg = XLinkHandlerHelper.getInstance().getMessageable(MSG_RETRY_LOCAL_STATE, productId);
            this.handler.sendXMessageDelayed(msg, delayTimeMs);
        }
    }

    /**
     * Marks local DISCONNECTED only if it is not already, to avoid a redundant notification, then
     * drops the client and tells the interceptor. A device that still requests a local connection
     * has its scan re-armed so it reconnects when found again; otherwise any pending connection
     * for its MAC and product is cancelled.
     */
    protected void disconnectDeviceLocalAndWaitingReconnect(@NotNull XLinkInnerDevice localDevice) {
        XLog.d(TAG, "disconnectDeviceLocal: " + localDevice.getDeviceTag());
        if (localDevice.getLocalState() != XDevice.State.DISCONNECTED) {
            changInnerDevState(localDevice, XDevice.State.DISCONNECTED, StateSource.LOCAL);
        }
        XLinkCoreDeviceManager.getInstance().disconnectDevice(localDevice.getDeviceTag());
        interceptor.disconnectedDevice(localDevice.getDeviceTag());
        if (localDevice.isRequestLocalConnection()) {
            XLinkCoreDeviceManager.getInstance().scanWithConnectNewDevice(localDevice.getMacAddress(), localDevice.getProductId());
        } else {
            //disconnect device from lan
            XLinkCoreDeviceManager.getInstance().cancelNewDeviceConnected(localDevice.getMacAddress(), localDevice.getProductId());
        }
    }

    /**
     * The interceptor can claim a tag and run its own local logic; otherwise handleLocalConnection
     * applies the default policy. The result tells whether an action was started, and unknown tags
     * give false.
     */
    protected boolean handleDeviceLocalStateChanged(@NotNull String devTag) {
        XLinkInnerDevice localDevice = getInnerDevice(devTag);
        if (localDevice == null) {
            return false;
        }

        //有一些需要定制的Local连接逻辑，外部可以处理了
        if (interceptor.interceptLocalConnection(devTag)) {
            return interceptor.handleDeviceLocalStateChanged(localDevice);
        } else {
            return handleLocalConnection(localDevice);
        }
    }

    /**
     * Three cases: cloud requested, session not opened and not CONNECTING opens a session if the
     * cloud connection manager is up, otherwise it waits until a later call after the cloud
     * reconnects. Cloud requested with an open or opening session only promotes the state to
     * CONNECTED when isCloudConnected. Cloud not requested closes an open session. Returns true
     * only when it opened or closed one.
     */
    protected boolean handleDeviceCloudStateChanged(@NotNull String devTag) {
        XLinkInnerDevice localDevice = getInnerDevice(devTag);
        if (localDevice == null) {
            return false;
        }
        boolean doSomething = false;
        if (localDevice.isRequestCloudConnection()) {
            if (!localDevice.isCloudSessionOpened() && localDevice.getCloudSessionState() != XDevice.State.CONNECTING) {
                if (XLinkCloudConnectionManager.getInstance().isCloudConnected()) {
                    XLog.d(TAG, devTag + " try open cloud session");
                    openCloudSession(localDevice);
                    doSomething = true;
                } else {
                    // No retry is queued here; after the cloud reconnects, CloudListenerImpl
                    // starts an HTTP refresh whose result calls this method again for devices
                    // whose sessions are not opened.
                    XLog.d(TAG, devTag + " need open cloud session but CM not connected");
                }
            } else {
                if (localDevice.isCloudConnected()) {
                    changInnerDevState(localDevice, XDevice.State.CONNECTED, StateSource.CLOUD);
                }
            }
        } else {
            if (localDevice.isCloudSessionOpened()) {
                closeCloudSession(localDevice);
                doSomething = true;
            }
        }

        return doSomething;
    }

    /**
     * The policy and per-device listener are removed before teardown, so that listener does not
     * receive the resulting DISCONNECTED notice. Whether the teardown rescans or cancels then
     * follows isRequestLocalConnection.
     */
    public synchronized boolean disconnectDeviceLocal(@NotNull String devTag) {
        XLinkInnerDevice localDev = getInnerDevice(devTag);
        if (localDev != null) {
            localDev.removeConnectedPolicy(XLinkConnectPolicy.LOCAL_ONLY);
            XLog.d(TAG, "disconnectDeviceLocal: " + devTag);
            localStateListeners.remove(devTag);
            disconnectDeviceLocalAndWaitingReconnect(localDev);
            return true;
        }
        return false;
    }

    public synchronized boolean disconnectDeviceLocal(XDevice device) {
        if (device == null) {
            return false;
        }
        return disconnectDeviceLocal(device.getDeviceTag());
    }

    // 获取设备的在线状态，没有订阅列表时通过http
    public void refreshAllDeviceOnlineState(List<DeviceApi.SubscribeDevicesResponse.Device> subscribedDevices) {
        // refresh all
        if (this.handler != null) {
            if (subscribedDevices != null && subscribedDevices.size() > 0) {
                XMessageable msg = XLinkHandlerHelper.getInstance().getMessageable(MSG_REFRESH_ONLINE_STATE, subscribedDevices);
                //先清理队列中的请求，只保留最新的请求
                this.handler.removeXMessages(MSG_REFRESH_ONLINE_STATE);
                this.handler.sendXMessageDelayed(msg, REFRESH_DELAY_MS);
            } else {
                XMessageable msg = XLinkHandlerHelper.getInstance().getMessageable(MSG_REFRESH_ONLINE_STATE);
                //先清理队列中的请求，只保留最新的请求
                this.handler.removeXMessages(MSG_REFRESH_ONLINE_STATE);
                this.handler.sendXMessageDelayed(msg, REFRESH_DELAY_MS);
            }
        }
    }

    /**
     * 处理本地连接策略
     */
    private boolean handleLocalConnection(@NotNull XLinkInnerDevice localDev) {
        String devTag = localDev.getDeviceTag();
        // tcp 连接被关闭
        if (!XLinkCoreDeviceManager.getInstance().isDeviceClientConnected(localDev.getDeviceTag())) {
            XLog.d(TAG, "device has not client connected and try scan device to connect handle:" + devTag);
            disconnectDeviceLocalAndWaitingReconnect(localDev);
            return false;
        }
        if (localDev.isRequestLocalConnection()) {
            if (localDev.isLocalConnected() || localDev.getLocalState() == XDevice.State.CONNECTING) {
                XLog.d(TAG, "unhandle device local connection with localState=" + localDev.getLocalState() + ",session opened=" + DeviceHelper.isSessionValid(devTag));
                return false;
            }

            XLog.d(TAG, "device begin local connection:" + devTag);
            // Stored pairing info for the MAC lets the session open directly, so no ticket is
            // needed.
            if (DeviceHelper.isPairingSessionValid(localDev.getDeviceHolder().getMacAddress())) {
                XLog.d(TAG, "device using exist pairing info for opening session");
                changInnerDevState(localDev, XDevice.State.CONNECTING, StateSource.LOCAL);
                interceptor.localOpenSession(localDev);
            } else if (localDev.getDeviceHolder().getSubscriptionSource() > XLinkRestfulEnum.SubscribeSource.UNKNOWN.ordinal()){
                if (!localDev.isCloudConnected()) {
                    if (XLinkCloudConnectionManager.getInstance().isCloudConnected()) {
                        XLog.d(TAG, "device without ticket and waiting cloud connected by delay " + LOCAL_RETRY_DELAY_MS);
                        retryHandleLocalStateChangedLater(devTag, LOCAL_RETRY_DELAY_MS);
                    } else {
                        XLog.d(TAG, "device without ticket and CM disconnect,don't repeat delay try local connect");
                    }
                } else {
                    XLog.d(TAG, "device was subscribed and try get ticket from cloud");
                    changInnerDevState(localDev, XDevice.State.CONNECTING, StateSource.LOCAL);
                    interceptor.localGetCloudTicket(localDev);
                }
            } else {
                XLog.d(TAG, "unknown condition for local connection, disconnected device:" + devTag);
                changInnerDevState(localDev, XDevice.State.DISCONNECTED, StateSource.LOCAL);
                return false;
            }

            // True means the pairing or subscription branch was taken, including the cases where
            // only a retry was queued or nothing was started.
            return true;
        } else {
            changInnerDevState(localDev, XDevice.State.DISCONNECTED, StateSource.LOCAL);
            // disconnect
            if (localDev.isLocalConnected()) {
                XLinkCoreDeviceManager.getInstance().cancelNewDeviceConnected(localDev.getMacAddress(), localDev.getProductId());
                interceptor.localCloseSession(localDev);
                return true;
            }
            return false;
        }
    }

    /**
     * Ignores null notices, ids of zero or below, and calls before init. If any
     * MSG_REFRESH_ONLINE_STATE is already queued, that message will flush this notice too.
     * Example: notices for ids 7 and 9 at 0 s and 1 s give one message at 3 s, whose HTTP refresh
     * ends by flushing both.
     */
    private void cacheOnlineStateNotify(EventNotifyHelper.DevicePropChangeNotify notify) {
        if (notify != null && notify.device_id > 0 && this.handler != null) {
            synchronized (this.pendingOnlineNotifies) {
                this.pendingOnlineNotifies.put(notify.device_id, notify);
            }

            if (this.handler.hasXMessage(MSG_REFRESH_ONLINE_STATE)) {
                return;
            }
            XMessageable msg = XLinkHandlerHelper.getInstance().getMessageable(MSG_REFRESH_ONLINE_STATE);
            this.handler.sendXMessageDelayed(msg, ONLINE_NOTIFY_DELAY_MS);
        }
    }

    /**
     * Builds a synthetic online/offline notice from the device's current cloud state and caches it
     * like a server notice. A device with id 0 cannot be matched by id, so a full HTTP refresh is
     * requested instead. Unknown tags do nothing.
     */
    protected void refreshSingleDeviceOnlineState(final String devTag) {
        XLinkInnerDevice localDev = getInnerDevice(devTag);
        if (localDev != null) {
            if (localDev.getDeviceId() != 0) { //生成PropChangeNotify模拟一次通知
                EventNotifyHelper.DevicePropChangeNotify notify = new EventNotifyHelper.DevicePropChangeNotify();
                notify.device_id = localDev.getDeviceId();
                if (localDev.isCloudConnected()) {
                    notify.type = "online";
                } else {
                    notify.type = "offline";
                }
                XLog.d(TAG, "device online state refreshing " + devTag);
                cacheOnlineStateNotify(notify);
            } else { //重刷所有的设备
                refreshAllDeviceOnlineState(null);
            }
        }
    }

    /**
     * Requests metadata once per distinct product id that has no template yet; the listener is
     * passed to each fetch started, so it gets nothing from this method when every template is
     * present. deviceList must not be null.
     */
    public synchronized void syncDataPointInfo(List<XDevice> deviceList, TaskListener<List<XLinkDataPoint>> listener) {
        // get product id for each device
        Set<String> productIdSet = new HashSet<>();
        for (XDevice device : deviceList) {
            if (!productIdSet.contains(device.getProductId())) {
                productIdSet.add(device.getProductId());
                //check have the template
                if (!XLinkDataPointManager.getInstance().hasTemplate(device.getProductId())) {
                    XLinkDataPointManager.getInstance().getDataPointMetaInfo(device.getProductId(), listener);
                }
            }
        }
    }

    /**
     * The tag is added under the set's lock before the message is scheduled, so the handler run
     * that drains the set includes it.
     */
    protected void notifyDeviceStateChangedBySendMsg(@NotNull String devTag) {
        synchronized (pendingStateChangedTags) {
            pendingStateChangedTags.add(devTag);
        }

        sendDeviceStateChangedMsg();
    }

    /**
     * Only the first change in a window posts a message. For example, device A changing at 0 ms
     * and 30 ms and device B at 50 ms give one message at 80 ms that notifies A and B once each.
     */
    private void sendDeviceStateChangedMsg() {
        if (this.handler != null && !this.handler.hasXMessage(MSG_DEVICE_STATE_CHANGED)) {
            XLog.d(TAG, "refresh device state msg not exit and send state changed msg");
            //合并短时间的状态改变事件
            XMessageable msg = XLinkHandlerHelper.getInstance().getMessageable(MSG_DEVICE_STATE_CHANGED);
            handler.sendXMessageDelayed(msg, STATE_NOTIFY_DELAY_MS);
        } else {
            XLog.d(TAG, "refresh device state msg exit and do nothing");
        }
    }

    /**
     * Listeners get getConnectionState at notification time, not the value at each change, so
     * states that come and go within the 80 ms window are not reported.
     */
    private void notifyDeviceStateListeners(XLinkInnerDevice localDev) {
        XLinkDeviceStateListener localListener = this.localStateListeners.get(localDev.getDeviceTag());
        if (localListener != null) {
            localListener.onDeviceStateChanged(localDev, localDev.getConnectionState());
        }
        if (this.deviceStateListeners.size() == 0) {
            return;
        }
        XLog.d(TAG, "device state changed: device = " + localDev.getDeviceTag() + localDev.getStateDesc());

        for (XLinkDeviceStateListener listener : this.deviceStateListeners) {
            listener.onDeviceStateChanged(localDev, localDev.getConnectionState());
        }
    }

    /**
     * Marks the cloud state CONNECTED straight away; a notification is queued only when the state
     * actually changes.
     */
    protected synchronized void scheduleDeviceCloudOnlinePing(@NotNull XLinkInnerDevice localDevice) {
        markCloudOnline(localDevice);
    }

    /**
     * Marks the cloud state DISCONNECTED straight away; nothing is notified if it already was.
     */
    protected synchronized void unscheduleDeviceCloudOnlinePing(@NotNull XLinkInnerDevice localDevice) {
        markCloudOffline(localDevice);
    }

    //标记云在线
    private void markCloudOnline(@NotNull XLinkInnerDevice localDevice) {

        if (localDevice.getCloudState() != XDevice.State.CONNECTED) {
            XLog.d(TAG, "onPingDeviceSuccess: " + localDevice.getDeviceTag() + ",update device cloud online state: CONNECTED");
            changInnerDevState(localDevice, XDevice.State.CONNECTED, StateSource.CLOUD);
        }
    }

    private void markCloudOffline(@NotNull XLinkInnerDevice localDevice) {

        if (localDevice.getCloudState() != XDevice.State.DISCONNECTED) {
            XLog.d(TAG, "onPingDeviceFail: " + localDevice.getDeviceTag() + ",update device cloud online state: DISCONNECTED");
            changInnerDevState(localDevice, XDevice.State.DISCONNECTED, StateSource.CLOUD);
        }
    }

    public int getLocalRTT(String macAddress) {
        XLinkInnerDevice device = getInnerDevice(macAddress);
        if (device != null) {
            if (device.isLocalConnected()) {
                return Integer.MIN_VALUE;
            }
        }
        return Integer.MAX_VALUE;
    }

    public int getCloudRTT() {
        return XLinkCloudConnectionManager.getInstance().getCloudRTT();
    }


    /**
     * Null state or source is ignored. A CLOUD source updates the cloud session state. A LOCAL
     * source updates the local state and, for CONNECTED, tells the interceptor before storing it.
     * Any source queues a notification even if the value did not change, so callers that want to
     * avoid duplicates check the current state first.
     */
    protected void changInnerDevState(@NotNull XLinkInnerDevice localDev, XDevice.State devConnState, StateSource sourceType) {
        if (devConnState == null || sourceType == null) {
            return;
        }

        if (sourceType == StateSource.CLOUD) {
            localDev.setCloudSessionState(devConnState);
        } else if (sourceType == StateSource.LOCAL) {
            if (devConnState == XDevice.State.CONNECTED) {
                interceptor.connectedDevice(localDev.getDeviceTag());
            }
            localDev.setLocalState(devConnState);
        }
        notifyDeviceStateChangedBySendMsg(localDev.getDeviceTag());
    }

    /**
     * The per-device listener is dropped first so the teardown does not reach it. The policy is
     * set to NONE before the local teardown, which picks between rescanning and cancelling from
     * isRequestLocalConnection. The cloud session is then closed whatever its state, and the
     * stored pairing session for the MAC and the session for the tag are deleted.
     */
    private void removeDeviceAndStopConnections(@NotNull XLinkInnerDevice localDev) {
        XLog.d(TAG, "disconnect device and remove all device status:" + localDev.getDeviceTag());

        localStateListeners.remove(localDev.getDeviceTag());
        localDev.changedConnectedPolicy(XLinkConnectPolicy.NONE);
        disconnectDeviceLocalAndWaitingReconnect(localDev);
        closeCloudSession(localDev);
        XLinkCoreDeviceManager.getInstance().deletePairingSession(localDev.getMacAddress());
        XLinkCoreDeviceManager.getInstance().deleteSession(localDev.getDeviceTag());
    }

    /**
     * Only stops connections; the entries stay in the registry until deinit clears it.
     */
    private void closeAllDevices() {
        this.devices.traverseAllMap(new TraversalAction<String, XDevice>() {
            @Override
            public boolean doAction(@NotNull String key, XDevice value) {
                if (XLinkInnerDevice.class.isInstance(value)) {
                    removeDeviceAndStopConnections((XLinkInnerDevice) value);
                }
                return false;
            }
        });
    }

    /**
     * Applies each cached notice to the device with that id, then notifies; ids no longer in the
     * registry are dropped. A type other than online or offline changes nothing but still queues a
     * notification. The map is emptied under the same lock.
     */
    private void flushOnlineStateNotifies() {
        synchronized (this.pendingOnlineNotifies) {
            if (this.pendingOnlineNotifies.size() > 0) {
                // flush online state notifications
                for (EventNotifyHelper.DevicePropChangeNotify onlineNotify : this.pendingOnlineNotifies.values()) {
                    XLinkInnerDevice device = XLinkDeviceManager.getInstance().findInnerDeviceById
                            (onlineNotify.device_id);

                    if (device != null) {
                        if (onlineNotify.type.equals("online")) {
                            device.setIsOnline(true);
                        } else if (onlineNotify.type.equals("offline")) {
                            device.setIsOnline(false);
                        }
                        notifyDeviceStateChangedBySendMsg(device.getDeviceTag());
                    }
                }

                this.pendingOnlineNotifies.clear();
            }
        }
    }

    /**
     * Each entry is matched by the tag built from its MAC and product id; entries with no registry
     * record are logged and skipped, so this never adds devices. A null list returns before the
     * flush, leaving cached notices for a later refresh.
     */
    private void handleOnlineStateRefreshResult(List<DeviceApi.SubscribeDevicesResponse.Device> devices) {
        List<DeviceApi.SubscribeDevicesResponse.Device> list = devices;
        if (list == null) {
            return;
        }
        XLog.d(TAG, "MSG_REFRESH_DEVICE_ONLINE_STATE refresh complete, device size =  " + list.size());
        for (DeviceApi.SubscribeDevicesResponse.Device dev : list) {
            String deviceTag = DeviceHelper.generateDeviceTag(dev.mac, dev.productId);
            XLinkInnerDevice localDevice = getInnerDevice(deviceTag);
            if (localDevice != null) {
                // remove pending notification of this device
                this.pendingOnlineNotifies.remove(localDevice.getDeviceId());
                DeviceHelper.mergeSubscribedDevice(localDevice, dev);
                localDevice.setIsOnline(dev.isOnline);
                //try open session if need for first time
                if (!localDevice.isCloudSessionOpened()) {
                    XLog.d(TAG, deviceTag + " device cloud session not opened and try open, device online state:" + localDevice.getCloudSessionState());
                    handleDeviceCloudStateChanged(deviceTag);
                } else {
                    notifyDeviceStateChangedBySendMsg(deviceTag);
                }
            } else {
                XLog.w(TAG, "MSG_REFRESH_DEVICE_ONLINE_STATE refreshing unknwon device: " + deviceTag);
            }
        }

        this.flushOnlineStateNotifies();
    }

    /**
     * Only one HTTP refresh runs at a time; a request made while one is active is dropped, not
     * queued. The flags are cleared in both task callbacks and immediately when the SDK is not
     * started, so a later request can run. A cancelled task does not flush cached notices; any
     * other error does.
     */
    private void refreshAllDeviceOnlineStateByHttp() {
        // only refresh once per time
        if ((refreshFlags & REFRESH_FLAG_ACTIVE) > 0) {
            XLog.d(TAG, "refresh device state is doing and ignore this request");
            return;
        }

        refreshFlags |= REFRESH_FLAG_QUEUED;
        refreshFlags |= REFRESH_FLAG_ACTIVE;
        XLinkGetDeviceListTask task =
                XLinkGetDeviceListTask.newBuilder()
                        .setListener(new TaskListenerAdapter<DeviceApi.SubscribeDevicesResponse>() {
                            @Override
                            public void onError(Task<DeviceApi.SubscribeDevicesResponse> task, Throwable error) {
                                XLog.d(TAG, "MSG_REFRESH_DEVICE_ONLINE_STATE refresh fail: " + error);

                                if (!(error instanceof CancellationException)) {
                                    XLinkDeviceManager.getInstance().flushOnlineStateNotifies();
                                }
                                XLinkDeviceManager.getInstance().refreshFlags &= ~REFRESH_FLAG_ACTIVE;
                                XLinkDeviceManager.getInstance().refreshFlags &= ~REFRESH_FLAG_QUEUED;
                            }

                            @Override
                            public void onComplete(Task<DeviceApi.SubscribeDevicesResponse> task, DeviceApi.SubscribeDevicesResponse response) {
                                // A null response list makes handleOnlineStateRefreshResult return
                                // at once, so cached notices are not flushed on this path.
                                handleOnlineStateRefreshResult(response.list);
                                XLinkDeviceManager.getInstance().refreshFlags &= ~REFRESH_FLAG_ACTIVE;
                                XLinkDeviceManager.getInstance().refreshFlags &= ~REFRESH_FLAG_QUEUED;
                            }
                        }).build();

        //start the task when SDK started
        if (XLinkSDK.isStarted()) {
            XLinkSDK.startTask(task);
        } else {
            refreshFlags &= ~REFRESH_FLAG_ACTIVE;
            refreshFlags &= ~REFRESH_FLAG_QUEUED;
        }
    }

    /**
     * Debounces network changes: each change replaces the queued MSG_NETWORK_CHANGED and posts a
     * new one 500 ms later carrying the network type, so only the last type in a burst is handled.
     */
    private static class EnvironmentChangedImpl implements XLinkEnvironmentChangedListener {
        XHandlerable handler;

        public EnvironmentChangedImpl(XHandlerable handler) {
            this.handler = handler;
        }

        @Override
        public void onNetworkChanged(int networkType) {
            if (this.handler != null) {
                XMessageable msg = XLinkHandlerHelper.getInstance().getMessageable(MSG_NETWORK_CHANGED,networkType);
                this.handler.removeXMessages(MSG_NETWORK_CHANGED);
                this.handler.sendXMessageDelayed(msg, REFRESH_DELAY_MS);
            }
        }
    }

    /**
     * Reruns cloud-state handling for every registered tag, which opens cloud sessions that are
     * requested but not yet open when the cloud manager is connected.
     */
    private void handleWifiAvailable() {
        XLog.d(TAG, "network wifi available and changed 2 WIFI,reconnect local devices:" + devices.size());
        devices.traverseAllMap(new TraversalAction<String, XDevice>() {
            @Override
            public boolean doAction(@NotNull String key, XDevice value) {
                handleDeviceCloudStateChanged(key);
                return false;
            }
        });
    }

    /**
     * Local teardown for each inner device; those still requesting a local connection get their
     * scan re-armed so they reconnect once the LAN is back.
     */
    private void handleWifiUnavailable() {
        XLog.d(TAG, "network wifi unavailable and changed NO WIFI");
        //断开所有设备的本地连接并等待重连
        devices.traverseAllMap(new TraversalAction<String, XDevice>() {
            @Override
            public boolean doAction(@NotNull String key, XDevice value) {
                if (XLinkInnerDevice.class.isInstance(value)) {
                    XLinkInnerDevice localDevice = (XLinkInnerDevice) value;
                    disconnectDeviceLocalAndWaitingReconnect(localDevice);
                }
                return false;
            }
        });
    }

    /**
     * Stateless and static, it reaches the manager through getInstance; it returns true for every
     * message id, including ones it does not know.
     */
    private static class HandleAction implements XMsgHandleAction {
        public HandleAction() {
        }

        @Override
        public boolean handleMessage(@NotNull XHandlerable handler, @NotNull XMessageable msg) {
            String devTag;
            XLinkInnerDevice localDev;

            switch (msg.getMsgId()) {
                case MSG_REFRESH_ONLINE_STATE: {
                    // Clears any other queued refresh messages, so a flush and a refresh request
                    // posted close together produce one run.
                    handler.removeXMessages(MSG_REFRESH_ONLINE_STATE);

                    Object object = msg.getObj();
                    if (object == null) {
                        XLog.d(TAG, "refresh all devices' online-state by http");
                        XLinkDeviceManager.getInstance().refreshAllDeviceOnlineStateByHttp();
                    } else if (object instanceof List && CommonUtil.getCollectionValueType(object) == DeviceApi.SubscribeDevicesResponse.Device.class) {
                        XLog.d(TAG, "device online state changed and from subscribed device list,needn't request subscribed device again");
                        List<DeviceApi.SubscribeDevicesResponse.Device> list = (List<DeviceApi.SubscribeDevicesResponse.Device>) object;
                        XLinkDeviceManager.getInstance().handleOnlineStateRefreshResult(list);
                    }
                    break;
                }
                case MSG_DEVICE_STATE_CHANGED: {
                    // The set is drained and cleared under its lock; tags whose device was removed
                    // meanwhile are skipped.
                    synchronized (XLinkDeviceManager.getInstance().pendingStateChangedTags) {
                        for (String tag :XLinkDeviceManager.getInstance().pendingStateChangedTags) {
                            XLinkInnerDevice device = XLinkDeviceManager.getInstance().getInnerDevice(tag);
                            if (device != null) {
                                XLinkDeviceManager.getInstance().notifyDeviceStateListeners(device);
                            }
                        }
                        XLinkDeviceManager.getInstance().pendingStateChangedTags.clear();
                    }
                    break;
                }
                case MSG_NETWORK_CHANGED: {
                    Object object = msg.getObj();
                    if (object != null  && object instanceof Integer) {
                        // The network type from EnvironmentChangedImpl is judged by the
                        // environment helper, not here.
                        int wifiType = (int) object;
                        boolean isAvailable = XLinkEnvironmentNotifyHelper.getInstance().isWifiAvailable(wifiType);
                        XLog.d(TAG, "wifiAvailableState : " + isAvailable);
                        if (isAvailable) {
                            XLinkDeviceManager.getInstance().handleWifiAvailable();
                        } else {
                            XLinkDeviceManager.getInstance().handleWifiUnavailable();
                        }
                    }
                    break;
                }
                case MSG_REMOVE_DEVICE: {
                    // This is where a removed device's entry finally leaves the registry, 100 ms
                    // after its connections were stopped.
                    XLinkDeviceManager.getInstance().devices.removeByKey((String) msg.getObj());
                    break;
                }
                case MSG_RETRY_LOCAL_STATE: {
                    devTag = (String) msg.getObj();
                    // The retry reruns the whole local handling, so every condition is checked
                    // again against the device's state at that time.
                    XLinkDeviceManager.getInstance().handleDeviceLocalStateChanged(devTag);
                    break;
                }
                // Looked up again by tag, so a device removed after the message was posted is
                // skipped.
                case MSG_OPEN_CLOUD_SESSION: {
                    devTag = (String) msg.getObj();
                    localDev = XLinkDeviceManager.getInstance().getInnerDevice(devTag);
                    if (localDev != null) {
                        XLinkDeviceManager.getInstance().openCloudSession(localDev);
                    }
                    break;
                }
                case MSG_CLOSE_CLOUD_SESSION: {
                    devTag = (String) msg.getObj();
                    localDev = XLinkDeviceManager.getInstance().getInnerDevice(devTag);
                    if (localDev != null) {
                        XLinkDeviceManager.getInstance().closeCloudSession(localDev);
                    }
                    break;
                }
                default: {
                    break;
                }

            }

            return true;
        }
    }

    /**
     * Runs only when cloud is requested and no session is open; a device with id 0 is refused with
     * an error log and no state change. CONNECTING is set once, and the per-device callback object
     * is reused with its tag refreshed before each core SDK call.
     */
    private void openCloudSession(@NotNull XLinkInnerDevice localDev) {
        if (localDev.isRequestCloudConnection() && !localDev.isCloudSessionOpened()) {
            String mac = localDev.getDeviceTag();
            if (localDev.getDeviceId() == 0) {
                XLog.e(TAG, "device request connect cloud but id is invalid:" + mac);
                return;
            }

            if (localDev.getCloudSessionState() != XDevice.State.CONNECTING) {
                getInstance().changInnerDevState(localDev, XDevice.State.CONNECTING,
                        StateSource.CLOUD);
            }

            //callback直接复用
            if (localDev.mCloudOpenCallback == null) {
                localDev.mCloudOpenCallback = new CloudOpenSessionCallback();
            }
            localDev.mCloudOpenCallback.setDevTag(mac);

            XLog.d(TAG, "start open cloud session for device:" + mac);
            XLinkCoreSDK.getInstance().openSessionCloud(localDev.getDeviceHolder(), localDev.mCloudOpenCallback);
        }
    }

    /**
     * The cloud state is marked DISCONNECTED before the close is requested, so listeners see it
     * without waiting for the result. This runs whatever the current session state is, and the
     * per-device close callback is reused.
     */
    protected void closeCloudSession(@NotNull XLinkInnerDevice localDev) {
        String devTag = localDev.getDeviceTag();
        XLog.d(TAG, "close cloud session DIRECTLY and changed to DISCONNECTED:" + devTag);
        getInstance().unscheduleDeviceCloudOnlinePing(localDev);
        if (localDev.mCloudCloseCallback == null) {
            localDev.mCloudCloseCallback = new CloudCloseSessionCallback();
        }
        localDev.mCloudCloseCallback.setDevTag(devTag);
        XLog.d(TAG, "start close cloud session for device:" + devTag);
        XLinkCoreSDK.getInstance().closeSessionCloud(localDev.getDeviceHolder(), localDev.mCloudCloseCallback);
    }

    //从云端获取Ticket
    private void getCloudTicket(String devTag) {
        XLinkInnerDevice localDev = getInnerDevice(devTag);
        if (localDev != null) {
            if (localDev.mTicketCallback == null) {
                localDev.mTicketCallback = new GetTicketCloudCallback();
            }
            localDev.mTicketCallback.setDevTag(devTag);
            XLog.d(TAG, "start cloud get ticket for device:" + devTag);
            XLinkCoreSDK.getInstance().getTicketCloud(localDev.getDeviceHolder(), localDev.mTicketCallback);
        }
    }

    private void startPairing(String devTag) {
        XLinkInnerDevice innerDev = getInnerDevice(devTag);
        if (innerDev != null) {
            XLinkCorePairingOpt pairingOption = null;
            if (innerDev.mTicketForPairing != null) {
                pairingOption = new XLinkCorePairingOpt();
                pairingOption.setTicket(innerDev.mTicketForPairing);
            }
            if (innerDev.mPairingCallback == null) {
                innerDev.mPairingCallback = new PairDeviceCallback();
            }
            innerDev.mPairingCallback.setDevTag(devTag);
            XLog.d(TAG, "start pairing for device:" + devTag);
            XLinkCoreSDK.getInstance().pairDevice(innerDev.getDeviceHolder(), pairingOption, innerDev.mPairingCallback);
        }
    }

    private void openLocalSession(String devTag) {
        XLinkInnerDevice innerDev = getInnerDevice(devTag);
        if (innerDev != null) {
            if (innerDev.mOpenCallback == null) {
                innerDev.mOpenCallback = new LocalOpenSessionCallback();
            }
            innerDev.mOpenCallback.setDevTag(devTag);
            XLog.d(TAG, "start open local session for device:" + devTag);
            XLinkCoreSDK.getInstance().openSessionLocal(innerDev.getDeviceHolder(), innerDev.mOpenCallback);
        }
    }

    private void closeLocalSession(String devTag) {
        XLinkInnerDevice innerDev = getInnerDevice(devTag);
        if (innerDev != null) {
            if (innerDev.mCloseCallback == null) {
                innerDev.mCloseCallback = new LocalCloseSessionCallback();
            }
            innerDev.mCloseCallback.setDevTag(devTag);
            XLog.d(TAG, "start close local session for device:" + devTag);
            XLinkCoreSDK.getInstance().closeSessionLocal(innerDev.getDeviceHolder(), innerDev.mCloseCallback);
        }
    }

    /**
     * Registry hooks: added devices get their online state refreshed, removed ones are reported to
     * the interceptor, and batch calls do the same per entry; plain changes are ignored.
     */
    private class DeviceChangedListenerImpl implements OnDataChangedListener<String, XDevice> {

        @Override
        public void onDataAdd(@NotNull String key, XDevice value) {
            refreshSingleDeviceOnlineState(key);
        }

        @Override
        public void onDataRemove(@NotNull String key, XDevice value) {
            interceptor.removeDevice(key);
        }

        @Override
        public void onDataChanged(@NotNull String key, XDevice value) {
            //nothing
        }

        @Override
        public void onDataBatchAdd(@NotNull Collection<Map.Entry<String, XDevice>> values) {
            for (Map.Entry<String,XDevice> entry : values) {
                refreshSingleDeviceOnlineState(entry.getKey());
            }
        }

        @Override
        public void onDataBatchRemove(@NotNull Collection<Map.Entry<String, XDevice>> values) {
            for (Map.Entry<String,XDevice> entry : values) {
                interceptor.removeDevice(entry.getKey());
            }
        }
    }

    /**
     * A CONNECTED cloud triggers an HTTP online-state refresh, which also reopens cloud sessions
     * that are not open. DISCONNECTED closes the cloud session of every inner device, marking each
     * DISCONNECTED. Other states are ignored.
     */
    private static class CloudListenerImpl implements XLinkCloudListener {
        @Override
        public void onCloudStateChanged(CloudConnectionState connectStateCode) {
            XLog.d(TAG, "onCloudStateChanged: " + connectStateCode);
            switch (connectStateCode) {
                case CONNECTED: {
                    //refresh all online state by http
                    getInstance().refreshAllDeviceOnlineState(null);
                    break;
                }
                case DISCONNECTED: {
                    getInstance().devices.traverseAllMap(new TraversalAction<String, XDevice>() {
                        @Override
                        public boolean doAction(@NotNull String key, XDevice value) {
                            if (XLinkInnerDevice.class.isInstance(value)) {
                                //the state will notify to final cunsumer
                                getInstance().closeCloudSession((XLinkInnerDevice) value);
                            }
                            return false;
                        }
                    });
                    break;
                }
            }
        }

        @Override
        public void onEventNotify(EventNotify eventNotify) {
            //获取到通知，立刻更新设备的状态
            if (eventNotify.messageType == 5) {

                final EventNotifyHelper.DevicePropChangeNotify propChangeNotify =
                        EventNotifyHelper.parseDevicePropChangeNotify(eventNotify.payload);

                if (propChangeNotify != null) {
                    XLog.d(TAG, "onEventNotify: " + propChangeNotify);

                    if (propChangeNotify.type.equals("online") ||
                            propChangeNotify.type.equals("offline")) {

                        // cache the online state notify
                        XLinkDeviceManager.getInstance().cacheOnlineStateNotify(propChangeNotify);
                    } else if (propChangeNotify.type.equals("info") ||
                            propChangeNotify.type.equals("prop")) {
                        // 全部属性变化
                        final XDevice.Event type;
                        if (propChangeNotify.type.equals("info")) {
                            type = XDevice.Event.INFO;
                        } else {
                            type = XDevice.Event.PROPERTY;
                        }
                        XLinkDeviceManager.getInstance().devices.traverseFilterMap(new TraversalAction<String, XDevice>() {
                            @Override
                            public boolean doAction(String key, XDevice value) {
                                // The callback returns true for the device whose id matches the
                                // notice and false for the others.
                                if (value.getDeviceId() == propChangeNotify.device_id) {

                                    if (getInstance().deviceStateListeners.size() != 0) {
                                        for (XLinkDeviceStateListener listener : getInstance().deviceStateListeners) {
                                            listener.onDeviceChanged(value, type);
                                        }
                                    }
                                    return true;
                                }
                                return false;
                            }
                        });
                    }
                }
            } else if (eventNotify.messageType == 6) {
                // Message type 6 is parsed as a subscription change. sub 0 removes the matching
                // device; the registry entry leaves only 100 ms later, so the map is not changed
                // during this traversal. sub 1 refreshes its online state. Any sub other than 0 is
                // reported as SUBSCRIBE, so sub 2 gets no removal or refresh but listeners still
                // see SUBSCRIBE.
                final EventNotifyHelper.SubscriptionChangeNotify subChangedNotify =
                        EventNotifyHelper.parseSubscriptionChangeNotify(eventNotify.payload);
                if (subChangedNotify != null) {
                    XLog.d(TAG, "onEventNotify: " + subChangedNotify);
                    XLinkDeviceManager.getInstance().devices.traverseFilterMap(new TraversalAction<String, XDevice>() {
                        @Override
                        public boolean doAction(@NotNull final String key, XDevice value) {
                            if (value.getDeviceId() == subChangedNotify.device_id) {
                                if (subChangedNotify.sub == 0) {
                                    XLog.d(TAG, "device " + value.getDeviceTag() + " was unsubscribed, now remove it");
                                    XLinkDeviceManager.getInstance().removeDevice(value);
                                } else if (subChangedNotify.sub == 1) {
                                    XLinkDeviceManager.getInstance().refreshSingleDeviceOnlineState(value.getDeviceTag());
                                }

                                if (getInstance().deviceStateListeners.size() != 0) {
                                    final XDevice.Event type;
                                    if (subChangedNotify.sub == 0) {
                                        type = XDevice.Event.UNSUBSCRIBE;
                                    } else {
                                        type = XDevice.Event.SUBSCRIBE;
                                    }
                                    for (XLinkDeviceStateListener listener : getInstance().deviceStateListeners) {
                                        listener.onDeviceChanged(value, type);
                                    }
                                }
                                return true;
                            }
                            return false;
                        }
                    });
                }
            }
        }
    }

    // 已管理的设备或临时请求连接的设备，在客户端未连接时需要连接
    private static class DeviceConnectionActionImpl implements DeviceConnectCondition {

        @Override
        public boolean isNeedConnectDevice(@NotNull String macAddress,@NotNull String productId) {
            String deviceTag = DeviceHelper.generateDeviceTag(macAddress, productId);
            XLinkInnerDevice localDevice = getInstance().getInnerDevice(deviceTag);

            boolean isTempRequest = getInstance().tempRequestConnectDevices.contains(deviceTag);
            boolean isEffectiveDevice = (localDevice != null || isTempRequest);
            boolean clientConnected = XLinkCoreDeviceManager.getInstance().isDeviceClientConnected(deviceTag);
            boolean needConnect = isEffectiveDevice  && !clientConnected;
            XLog.d(TAG, deviceTag + " isNeedConnectDevice with innerDev=" + (localDevice != null) + ",tempDeviceConnection=" +  isTempRequest + ",clientConnected=" + clientConnected + ",isNeedConnect=" + needConnect);

            return needConnect;
        }
    }
}
