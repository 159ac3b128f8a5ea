/*
 * Implements the core SDK interface as one process-wide instance. It starts the local and cloud
 * messaging services, turns each device request into a queued task or an MQTT subscribe,
 * unsubscribe or publish call, and reports each outcome through the callback stored at init. init
 * must run before the request methods, because it creates the task queues, the delay scheduler and
 * the callback; deinit stops them and clears the callback. Outcomes are reported only while both
 * mCallback and mClient (set by createXlinkMQTTClient) are non-null, and every report carries
 * mClient's instance id rather than the instanceId argument. Cloud sessions that open successfully
 * are recorded in cloudSessionDeviceTags, so a device id can be mapped back to its tag.
 */
package cn.aldevia.sdk.core.java;

import cn.aldevia.sdk.common.SimpleEventBus;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreCallback;
import cn.aldevia.sdk.core.XLinkCoreSDKInterface;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.cloud.XLinkCloudGetTask;
import cn.aldevia.sdk.core.java.cloud.XLinkCloudGetTicketTask;
import cn.aldevia.sdk.core.java.cloud.XLinkCloudSetTask;
import cn.aldevia.sdk.core.java.cloud.XLinkCoreSubscribeCombineTask;
import cn.aldevia.sdk.core.java.inner.ClientNotifyListener;
import cn.aldevia.sdk.core.java.inner.DeviceClientInterceptor;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.inner.SessionActionInterceptor;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.java.local.XLinkLocalGetClientInfoTask;
import cn.aldevia.sdk.core.java.local.XLinkLocalGetTask;
import cn.aldevia.sdk.core.java.local.XLinkLocalGetTicketTask;
import cn.aldevia.sdk.core.java.local.XLinkLocalOpenSessionTask;
import cn.aldevia.sdk.core.java.local.XLinkLocalPairingCombineTask;
import cn.aldevia.sdk.core.java.local.XLinkLocalSetTask;
import cn.aldevia.sdk.core.java.mqtt.CloudDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.CloudMQTTClientManager;
import cn.aldevia.sdk.core.java.mqtt.LocalDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.LocalMQTTClientManager;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.MqttClientInterface;
import cn.aldevia.sdk.core.java.mqtt.PublishListener;
import cn.aldevia.sdk.core.java.mqtt.XLinkCoreDataDispatcher;
import cn.aldevia.sdk.core.java.mqtt.XLinkLocalMqttBroker;
import cn.aldevia.sdk.core.java.mqtt.XLinkMqttManager;
import cn.aldevia.sdk.core.java.xlinkpro.XLinkUdpServerManager;
import cn.aldevia.sdk.core.model.XLinkCoreApp;
import cn.aldevia.sdk.core.model.XLinkCoreCloudSessionState;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreDeviceInfo;
import cn.aldevia.sdk.core.model.XLinkCoreLocalSessionState;
import cn.aldevia.sdk.core.model.XLinkCoreMQTTMessage;
import cn.aldevia.sdk.core.model.XLinkCoreOpenLocalSessionResult;
import cn.aldevia.sdk.core.model.XLinkCoreOption;
import cn.aldevia.sdk.core.model.XLinkCorePairingEvent;
import cn.aldevia.sdk.core.model.XLinkCorePairingOpt;
import cn.aldevia.sdk.core.model.XLinkCorePairingResult;
import cn.aldevia.sdk.core.model.XLinkCoreStartOpt;
import cn.aldevia.sdk.core.model.XLinkCoreSubscribeResult;
import cn.aldevia.sdk.core.model.XLinkCoreXLinkMQTTClient;
import cn.aldevia.sdk.core.util.XLinkAdvertiser;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListener;
import cn.aldevia.sdk.task.TaskQueue;
import cn.aldevia.sdk.task.TaskQueueManager;
import cn.aldevia.sdk.task.exector.SerialTaskExecutor;
import cn.aldevia.sdk.v5.module.main.XLinkConfig;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Core SDK 的 Java 实现
 */
public class XLinkCoreSDKInterfaceJavaImpl implements XLinkCoreSDKInterface {

    private static final String LOG_TAG = "CoreSDKInterfaceJava";

    private static final int DEFAULT_TIMEOUT_MS = 30 * 1000;

    /**
     * Names under which initTaskQueues registers the two inner queues with TaskQueueManager and
     * under which deinit stops them; the two places must use the same names or deinit would not
     * reach the running queues.
     */
    public static final String INNER_TASK_QUEUE_NAME = "QUEUE_INNER_TASK_QUEUE";
    public static final String INNER_SERIAL_TASK_QUEUE_NAME = "QUEUE_INNER_SERIAL_TASK_QUEUE";
    /**
     * Maps device id to device tag for each device whose cloud-session subscribe succeeded.
     * Entries are added by addDeviceTag and removed by removeDeviceTag, each holding this map's
     * lock, and looked up by getCloudOpenSessionDeviceTag.
     */
    protected final Map<Integer, String> cloudSessionDeviceTags = new HashMap<>();
    /**
     * Kept as one instance so that the object added with addMqttMsgListener in init is the same
     * one removed in deinit.
     */
    private final PublishListener localMsgListener = new LocalMsgListenerImpl();
    /**
     * Kept as one instance for the same reason: deinit removes exactly the listener that init
     * added to XLinkCoreDeviceManager.
     */
    private final ClientNotifyListener clientDeviceListener = new ClientDeviceHandler();
    /**
     * Queue with the default configuration, used for device-info, pairing, local open-session,
     * ticket and cloud-subscribe tasks.
     */
    private TaskQueue innerTaskQueue;
    /**
     * Queue built on a SerialTaskExecutor and used for the local and cloud data-point set and get
     * tasks, keeping those apart from the default queue.
     */
    private TaskQueue innerSerialTaskQueue;
    /**
     * Taken from the init option and set to null in deinit, after which every pending task outcome
     * and delayed report is dropped by the null checks.
     */
    protected XLinkCoreCallback mCallback;
    /**
     * The client last built by createXlinkMQTTClient; each call replaces it, so reports use the
     * instance id of the most recent client.
     */
    protected XLinkCoreXLinkMQTTClient mClient;

    /**
     * Used only by localCloseSession to delay its closed report; created in init and shut down in
     * deinit.
     */
    private ScheduledExecutorService scheduler;

    /**
     * Private so that the single instance comes from LazyHolder; gateway logging is therefore set
     * up once, when that instance is built.
     */
    private XLinkCoreSDKInterfaceJavaImpl() {
        XLinkMqttManager.getInstance().setupGatewayLogging();
    }

    /**
     * Holder idiom: the JVM initialises INSTANCE the first time getInstance touches this class,
     * exactly once, under class-initialisation locking.
     */
    private static class LazyHolder {
        private static final XLinkCoreSDKInterfaceJavaImpl INSTANCE = new XLinkCoreSDKInterfaceJavaImpl();
    }

    public static XLinkCoreSDKInterfaceJavaImpl getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Wires the SDK up in a fixed order and returns requestId unchanged. It stores the callback,
     * creates the queues, and registers the device listener before XLinkCoreDeviceManager.init
     * runs. It starts XLinkMqttManager before the local broker, which is given that manager's
     * local gateway. It then starts the local MQTT client, the UDP server and the advertiser,
     * registers every data interceptor, and creates the scheduler. opt must be non-null; a null
     * callback inside it simply leaves reporting disabled.
     */
    @Override
    public int init(XLinkCoreOption opt, int requestId) {
        XLog.d(LOG_TAG, "init");
        mCallback = opt.getCallback();
        initTaskQueues();
        XLinkCoreDeviceManager.getInstance().addClientDeviceListener(clientDeviceListener);
        XLinkMqttManager.getInstance().startService();
        // The broker reads its gateway from XLinkMqttManager, so startService on the line above
        // has to run first.
        XLinkLocalMqttBroker.getInstance().start(XLinkMqttManager.getInstance().getLocalGateway());
        XLinkConfig config = XLinkSDK.getConfig();
        // Interceptors come from the provider in the global XLinkSDK config; the device manager is
        // initialised with the device-client and local-session ones.
        DeviceClientInterceptor deviceClientInterceptor = config.getInterpcetorProvider().createDeviceClientInterceptor();
        SessionActionInterceptor localSessionInterpcetor = config.getInterpcetorProvider().createLocalSessionInterpcetor();
        XLinkCoreDeviceManager.getInstance().init(deviceClientInterceptor, localSessionInterpcetor);
        // The local MQTT client is initialised, started and then given localMsgListener, which
        // hands every published local message to XLinkCoreDataDispatcher.
        LocalMQTTClientManager.getInstance().init();
        LocalMQTTClientManager.getInstance().start();
        LocalMQTTClientManager.getInstance().addMqttMsgListener(localMsgListener);
        XLinkUdpServerManager.getInstance().start();
        XLinkAdvertiser.getInstance().startBroadcast();

        // 注册数据拦截器
        Collection<LocalDataInterceptor> localDataInterceptors = config.getInterpcetorProvider().createLocalDataInterceptor();
        Collection<CloudDataInterceptor> cloudDataInterceptors = config.getInterpcetorProvider().createCloudDataInterceptor();
        for (LocalDataInterceptor interceptor : localDataInterceptors) {
            XLinkCoreDataDispatcher.getInstance().registerLocalDataInterceptor(interceptor);
        }
        for (CloudDataInterceptor interceptor : cloudDataInterceptors) {
            XLinkCoreDataDispatcher.getInstance().registerCloudDataInterceptor(interceptor);
        }

        // A scheduled pool created here and shut down in deinit; localCloseSession uses it to post
        // its delayed report.
        scheduler = Executors.newScheduledThreadPool(0);
        return requestId;
    }

    /**
     * Undoes init and returns requestId unchanged. It stops both named queues, detaches the
     * listeners, stops the MQTT service, broker, device manager, local client, UDP server and
     * advertiser, and unregisters all interceptors. It then clears the callback and shuts down the
     * scheduler. The queue, client and scheduler fields keep their old references until the next
     * init replaces them.
     */
    @Override
    public int deinit(int requestId) {
        XLog.d(LOG_TAG, "deinit");

        // Queues are stopped by the names used in initTaskQueues; tasks still finishing afterwards
        // find mCallback null once the line below runs, and report nothing.
        TaskQueueManager.getInstance().stop(INNER_TASK_QUEUE_NAME);
        TaskQueueManager.getInstance().stop(INNER_SERIAL_TASK_QUEUE_NAME);
        XLinkCoreDeviceManager.getInstance().removeClientDeviceListener(clientDeviceListener);
        XLinkMqttManager.getInstance().stopService();
        XLinkLocalMqttBroker.getInstance().stop();
        XLinkCoreDeviceManager.getInstance().deinit();
        LocalMQTTClientManager.getInstance().removeMqttMsgListener(localMsgListener);
        LocalMQTTClientManager.getInstance().deinit();
        XLinkUdpServerManager.getInstance().stop();
        XLinkAdvertiser.getInstance().stopBroadcast();

        //反注册数据拦截器
        XLinkCoreDataDispatcher.getInstance().unregisterAllInterceptors();

        // Cleared before the scheduler shuts down. ScheduledThreadPoolExecutor by default still
        // runs delayed tasks already queued at shutdown, and such a close report then sees a null
        // callback and is dropped.
        mCallback = null;
        // Guards the case of deinit being called without a prior init, when no scheduler exists.
        if (scheduler != null) {
            scheduler.shutdown();
        }
        return requestId;
    }

    /**
     * Builds fresh queue objects on every call and registers each under its fixed name, so each
     * init replaces the queue fields with new queues.
     */
    private void initTaskQueues() {
        innerTaskQueue = TaskQueueManager.getInstance().createTaskQueueWithDefaultConfig();
        TaskQueueManager.getInstance().start(INNER_TASK_QUEUE_NAME, innerTaskQueue);

        innerSerialTaskQueue = new TaskQueue(new SerialTaskExecutor(), false);
        TaskQueueManager.getInstance().start(INNER_SERIAL_TASK_QUEUE_NAME, innerSerialTaskQueue);
    }

    /**
     * Builds the client description used in reports; nothing here connects to a server. The app id
     * is parsed from the username: "1001" gives app id 1001, an empty username gives 0, and a
     * non-numeric username makes Integer.parseInt throw NumberFormatException. The URL comes from
     * buildHostUrl, and the client id, type 0 and keep-alive value 60 are fixed. The new client
     * replaces mClient, and the instanceId argument is stored on it as the id used in every later
     * report.
     */
    @Override
    public XLinkCoreXLinkMQTTClient createXlinkMQTTClient(XLinkCoreStartOpt opt, int instanceId) {
        XLog.d(LOG_TAG, "create MQTTClient Instance:" + "X:APP;A:4;V:2;");
        XLinkCoreApp mApp = new XLinkCoreApp();
        // The empty check runs first so an empty username becomes 0 instead of reaching parseInt,
        // which would throw on it.
        mApp.setAppId(StringUtil.isEmpty(opt.getUsername()) ? 0 : Integer.parseInt(opt.getUsername()));
        mClient = new XLinkCoreXLinkMQTTClient();
        mClient.setHostUrl(buildHostUrl(opt.isEnableSSL(), opt.getHost(), opt.getPort()));
        mClient.setUsername(opt.getUsername());
        mClient.setPassword(opt.getPassword());
        mClient.setClientId("X:APP;A:4;V:2;");
        mClient.setInstanceId(instanceId);
        mClient.setType(0);
        mClient.setKeepAlive((short) 60);
        mClient.setApp(mApp);

        return mClient;
    }

    /**
     * Marks the current mClient as dealloced, whatever instanceId is passed. mClient itself stays
     * set, so reports still go out with its id. createXlinkMQTTClient must have run first, or
     * mClient is null and this call throws.
     */
    @Override
    public int destoryXlinkMQTTClient(int instanceId, int requestId) {
        XLog.d(LOG_TAG, "destory MQTTClient Instance:" + instanceId);
        mClient.setDealloced(true);
        return requestId;
    }

    /**
     * Asks the device manager for a single advertise broadcast and returns requestId at once; no
     * callback follows.
     */
    @Override
    public int localAdvertise(int instanceId, int requestId) {
        XLog.d(LOG_TAG, "broadcast advertise");
        XLinkCoreDeviceManager.getInstance().broadcastAdvertiseOnce();
        return requestId;
    }

    /**
     * Queues a 5000-timeout client-info request for the device at localId on the default queue and
     * returns the task, so the caller can hold or track it. An empty localId returns null with
     * nothing submitted and no callback. Success reports the fetched device with a null error;
     * failure reports a null device with the throwable; both pass the address read back from the
     * task.
     */
    @Override
    public Task localGetDeviceInfo(int instanceId, int requestId, final String localId) {
        if (StringUtil.isEmpty(localId)) {
            return null;
        }
        XLog.d(LOG_TAG, "start getting client info ");
        Task getClientInfoTask = XLinkLocalGetClientInfoTask.newBuilder()
                .setClientAddress(localId)
                .setTimeout(5000)
                .setListener(new TaskListener<XLinkCoreDevice>() {
                    @Override
                    public void onStart(Task<XLinkCoreDevice> task) {

                    }

                    @Override
                    public void onError(Task<XLinkCoreDevice> task, Throwable throwable) {
                        // The listener is typed on the generic Task, so it casts back to the
                        // concrete task to read the address it was built with.
                        XLinkLocalGetClientInfoTask localGetClientInfoTask = (XLinkLocalGetClientInfoTask) task;
                        XLog.d(LOG_TAG, "get client info fail:" + localGetClientInfoTask.getClientAddress() + " -> " + throwable);
                        if (mCallback != null && mClient != null) {
                            mCallback.onGetDeviceInfo(mClient.getInstanceId(), requestId, localGetClientInfoTask.getClientAddress(), null, throwable);
                        }
                    }

                    @Override
                    public void onComplete(Task<XLinkCoreDevice> task, XLinkCoreDevice deviceInfo) {
                        XLinkLocalGetClientInfoTask localGetClientInfoTask = (XLinkLocalGetClientInfoTask) task;
                        XLog.d(LOG_TAG, "get client info success:" + localGetClientInfoTask.getClientAddress());
                        XLog.d(LOG_TAG, "device info:" + deviceInfo);
                        if (mCallback != null && mClient != null) {
                            XLinkCoreDeviceInfo info = new XLinkCoreDeviceInfo();
                            info.setBound(deviceInfo.isBound());
                            info.setProtocolVersion(deviceInfo.getProtocolVersion());
                            info.setMac(deviceInfo.getMac());
                            info.setPid(deviceInfo.getProductId());
                            // The device passed on is the XLinkCoreDevice delivered to onComplete,
                            // with a null error; the failure path above passes null and the
                            // throwable instead.
                            mCallback.onGetDeviceInfo(mClient.getInstanceId(), requestId, localGetClientInfoTask.getClientAddress(), deviceInfo, null);
                        }
                    }

                    @Override
                    public void onRetry(Task<XLinkCoreDevice> task, XLinkCoreDevice deviceInfo) {

                    }
                })
                .build();

        innerTaskQueue.submit(getClientInfoTask);
        return getClientInfoTask;
    }

    /**
     * Queues a combined pairing task on the default queue, built from the device plus the ticket
     * and pin code in opt, and returns it. Failure reports PAIRING_EVENT_PAIRING_FAIL with a
     * result wrapping the error code that XLinkErrorCodeHelper derives from the throwable. Success
     * reports PAIRING_EVENT_BOUND with the task's own result. Both reports use the device read
     * back from the task.
     */
    @Override
    public Task localPair(int instanceId, int requestId, final XLinkCoreDevice deviceInfo, XLinkCorePairingOpt opt) {
        Task pairingTask = XLinkLocalPairingCombineTask.newBuilder()
                .setCoreDevice(deviceInfo)
                .setTicket(opt.getTicket())
                .setPinCode(opt.getPinCode())
                .setListener(new TaskListener<XLinkCorePairingResult>() {
                    @Override
                    public void onStart(Task<XLinkCorePairingResult> task) {

                    }

                    @Override
                    public void onError(Task<XLinkCorePairingResult> task, Throwable throwable) {
                        XLinkLocalPairingCombineTask localPairingTask = (XLinkLocalPairingCombineTask) task;
                        XLog.d(LOG_TAG, "pair device fail:" + localPairingTask.getCoreDevice().getDeviceTag() + " -> " + throwable);
                        if (mCallback != null && mClient != null) {
                            mCallback.onPairing(mClient.getInstanceId(), requestId, XLinkCorePairingEvent.PAIRING_EVENT_PAIRING_FAIL, localPairingTask.getCoreDevice(),
                                    new XLinkCorePairingResult(XLinkErrorCodeHelper.getErrorCodeFromException(throwable)));
                        }
                    }

                    @Override
                    public void onComplete(Task<XLinkCorePairingResult> task, XLinkCorePairingResult result) {
                        XLinkLocalPairingCombineTask localPairingTask = (XLinkLocalPairingCombineTask) task;
                        XLog.d(LOG_TAG, "pair device success:" + localPairingTask.getCoreDevice().getDeviceTag());
                        if (mCallback != null && mClient != null) {
                            mCallback.onPairing(mClient.getInstanceId(), requestId, XLinkCorePairingEvent.PAIRING_EVENT_BOUND, localPairingTask.getCoreDevice(), result);
                        }
                    }

                    @Override
                    public void onRetry(Task<XLinkCorePairingResult> task, XLinkCorePairingResult result) {

                    }
                }).build();
        innerTaskQueue.submit(pairingTask);
        return pairingTask;
    }

    /**
     * Unpairing here is the local session close: it runs localCloseSession with the same
     * requestId, so the caller receives that method's SESSION_STATE_CLOSED report about 100 ms
     * later. Returns 0.
     */
    @Override
    public int localUnpair(int instanceId, int requestId, final XLinkCoreDevice coreDevice) {
        localCloseSession(instanceId, requestId, coreDevice);
        return 0;
    }

    /**
     * Requires the device's client connection to be live, looked up by device tag. If it is not,
     * the method logs the MAC, returns null and sends no callback. Otherwise it queues an
     * open-session task on the default queue and returns it. Success reports SESSION_STATE_OPEN
     * with the task result; failure reports SESSION_STATE_CLOSED with a null result and the
     * throwable.
     */
    @Override
    public Task localOpenSession(int instanceId, int requestId, final XLinkCoreDevice device) {
        if (!XLinkCoreDeviceManager.getInstance().isDeviceClientConnected(device.getDeviceTag())) {
            XLog.d(LOG_TAG, "start local open session but client is not connected :" + device.getMacAddress());
            return null;
        }

        XLog.d(LOG_TAG, "start local open session:" + device.getDeviceTag());
        Task openSessionTask = XLinkLocalOpenSessionTask.newBuilder()
                .setCoreDevice(device)
                .setListener(new TaskListener<XLinkCoreOpenLocalSessionResult>() {
                    @Override
                    public void onStart(Task<XLinkCoreOpenLocalSessionResult> task) {

                    }

                    @Override
                    public void onError(Task<XLinkCoreOpenLocalSessionResult> task, Throwable throwable) {
                        XLog.d(LOG_TAG, "local open session fail:" + device.getDeviceTag() + " -> " + throwable);
                        if (mCallback != null && mClient != null) {
                            mCallback.onLocalSessionStateChanged(mClient.getInstanceId(), requestId, XLinkCoreLocalSessionState.SESSION_STATE_CLOSED, null, throwable);
                        }
                    }

                    @Override
                    public void onComplete(final Task<XLinkCoreOpenLocalSessionResult> task, final XLinkCoreOpenLocalSessionResult result) {
                        XLog.d(LOG_TAG, "local open session success:" + device.getDeviceTag());
                        if (mCallback != null && mClient != null) {
                            mCallback.onLocalSessionStateChanged(mClient.getInstanceId(), requestId, XLinkCoreLocalSessionState.SESSION_STATE_OPEN, result, null);
                        }
                    }

                    @Override
                    public void onRetry(Task<XLinkCoreOpenLocalSessionResult> task, XLinkCoreOpenLocalSessionResult result) {

                    }
                })
                .build();

        innerTaskQueue.submit(openSessionTask);
        return openSessionTask;
    }

    /**
     * Closes synchronously and reports asynchronously. It posts "local_session_closed" on the
     * event bus, then looks up the session id before deleteSession so the report can still carry
     * it, and disconnects the device whether or not a session existed. The SESSION_STATE_CLOSED
     * report is delayed 100 ms on the scheduler. If the scheduler is null (before init) or shut
     * down (after deinit), no report is sent at all. Returns 0.
     */
    @Override
    public int localCloseSession(int instanceId, final int requestId, final XLinkCoreDevice device) {
        postEvent("local_session_closed", device);
        String sessionId = DeviceHelper.getSessionId(device.getDeviceTag());
        final XLinkCoreOpenLocalSessionResult result = new XLinkCoreOpenLocalSessionResult();
        // With an empty session id the result carries no id and no delete is attempted, but the
        // disconnect below still runs.
        if (!StringUtil.isEmpty(sessionId)) {
            result.setSessionId(sessionId);
            XLinkCoreDeviceManager.getInstance().deleteSession(device.getDeviceTag());
        }
        XLinkCoreDeviceManager.getInstance().disconnectDevice(device.getDeviceTag());

        // schedule a 100ms task
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null && mClient != null) {
                        mCallback.onLocalSessionStateChanged(mClient.getInstanceId(), requestId, XLinkCoreLocalSessionState.SESSION_STATE_CLOSED, result, null);
                    }
                }
            }, 100, TimeUnit.MILLISECONDS);
        }
        XLog.d(LOG_TAG, "local close session success:" + device.getDeviceTag());
        return 0;
    }

    /**
     * Queues a local data-point write on the serial queue and returns 0, not the task. Success
     * reports error code 0; failure reports the code XLinkErrorCodeHelper derives from the
     * throwable. Both reports pass the device read back from the task, not the updated device
     * delivered to onComplete.
     */
    @Override
    public int localSetDataPoint(int instanceId, int requestId, final XLinkCoreDevice device, List<XLinkCoreDataPoint> dps) {
        Task task = XLinkLocalSetTask.newBuilder()
                .setDataPoints(dps)
                .setCoreDevice(device)
                .setListener(new TaskListener<XLinkCoreDevice>() {
                    @Override
                    public void onStart(Task<XLinkCoreDevice> task) {

                    }

                    @Override
                    public void onError(Task<XLinkCoreDevice> task, Throwable throwable) {
                        XLog.d(LOG_TAG, "local set datapoint fail:" + device.getDeviceTag() + " -> " + throwable);
                        if (mCallback != null && mClient != null) {
                            mCallback.onSetDataPointLocal(mClient.getInstanceId(), requestId, XLinkErrorCodeHelper.getErrorCodeFromException(throwable),
                                    ((XLinkLocalSetTask) task).getCoreDevice());
                        }
                    }

                    @Override
                    public void onComplete(Task<XLinkCoreDevice> task, XLinkCoreDevice updatedCoreDevice) {
                        XLog.d(LOG_TAG, "local set datapoint success:" + device.getDeviceTag());
                        if (mCallback != null && mClient != null) {
                            mCallback.onSetDataPointLocal(mClient.getInstanceId(), requestId, 0, ((XLinkLocalSetTask) task).getCoreDevice());
                        }
                    }

                    @Override
                    public void onRetry(Task<XLinkCoreDevice> task, XLinkCoreDevice updatedCoreDevice) {

                    }
                }).build();

        innerSerialTaskQueue.submit(task);
        return 0;
    }

    /**
     * Queues a local data-point read on the serial queue and returns 0. Success reports code 0
     * with the read list. Failure reports the derived error code with a null list. Both use the
     * task's device.
     */
    @Override
    public int localGetDataPoint(int instanceId, int requestId, XLinkCoreDevice device) {
        Task task = XLinkLocalGetTask.newBuilder().setCoreDevice(device)
                .setListener(new TaskListener<List<XLinkCoreDataPoint>>() {
                    @Override
                    public void onStart(Task<List<XLinkCoreDataPoint>> task) {

                    }

                    @Override
                    public void onError(Task<List<XLinkCoreDataPoint>> task, Throwable throwable) {
                        XLog.d(LOG_TAG, "local get datapoint fail:" + device.getDeviceTag() + " -> " + throwable);
                        if (mCallback != null && mClient != null) {
                            mCallback.onGetDataPointLocal(mClient.getInstanceId(), requestId, XLinkErrorCodeHelper
                                            .getErrorCodeFromException(throwable), ((XLinkLocalGetTask) task).getCoreDevice(),
                                    null);
                        }
                    }

                    @Override
                    public void onComplete(Task<List<XLinkCoreDataPoint>> task, List<XLinkCoreDataPoint> dataPoints) {
                        XLog.d(LOG_TAG, "local get datapoint success:" + device.getDeviceTag());
                        if (mCallback != null && mClient != null) {
                            mCallback.onGetDataPointLocal(mClient.getInstanceId(), requestId, 0, ((XLinkLocalGetTask) task)
                                    .getCoreDevice(), dataPoints);
                        }
                    }

                    @Override
                    public void onRetry(Task<List<XLinkCoreDataPoint>> task, List<XLinkCoreDataPoint> dataPoints) {

                    }
                }).build();

        innerSerialTaskQueue.submit(task);
        return 0;
    }

    /**
     * Queues a local ticket request on the default queue and returns 0. Reports go to
     * onLocalGetTicket with the device ahead of requestId. Success passes the ticket bytes and a
     * null error; failure passes a null ticket and the raw throwable rather than an error code.
     */
    @Override
    public int localGetTicket(int instanceId, int requestId, final XLinkCoreDevice coreDevice) {
        XLog.d(LOG_TAG, "start local get ticket :" + coreDevice.getDeviceId());
        Task task = XLinkLocalGetTicketTask.newBuilder()
                .setCoreDevice(coreDevice)
                .setListener(new TaskListener<byte[]>() {
                    @Override
                    public void onStart(Task<byte[]> task) {

                    }

                    @Override
                    public void onError(Task<byte[]> task, Throwable throwable) {
                        XLog.d(LOG_TAG, "local get ticket fail:" + coreDevice.getDeviceTag() + " -> " + throwable);
                        if (mCallback != null && mClient != null) {
                            mCallback.onLocalGetTicket(mClient.getInstanceId(), coreDevice, requestId, null, throwable);
                        }
                    }

                    @Override
                    public void onComplete(Task<byte[]> task, byte[] ticket) {
                        XLog.d(LOG_TAG, "local get ticket success:" + coreDevice.getDeviceTag());
                        if (mCallback != null && mClient != null) {
                            mCallback.onLocalGetTicket(mClient.getInstanceId(), coreDevice, requestId, ticket, null);
                        }
                    }

                    @Override
                    public void onRetry(Task<byte[]> task, byte[] ticket) {

                    }
                })
                .build();
        innerTaskQueue.submit(task);
        return 0;
    }

    /**
     * Opens a cloud session by subscribing at AT_LEAST_ONCE to the topics the device manager
     * derives from the device id. A device id of 0 returns 400406, and a cloud client that
     * isCMCloudConnected reports as disconnected returns 400314; neither case sends a callback.
     * Otherwise it returns 0, meaning only that the subscribe was issued; SubscribedCallbackImpl
     * records the tag and reports OPEN or OPEN_FAIL later.
     */
    @Override
    public int cloudOpenSession(int instanceId, int requestId, final XLinkCoreDevice device) {
        if (device.getDeviceId() == 0) {
            return 400406;
        }

        if (!CloudMQTTClientManager.getInstance().isCMCloudConnected()) {
            return 400314;
        }

        XLog.d(LOG_TAG, "start cloud open session: " + device.getDeviceTag());
        List<String> topics = XLinkCoreDeviceManager.getInstance().getDevicesIdTopics(Collections.singletonList(device));
        // toArray is given an array of exactly topics.size(), so the topics are copied into it.
        // requestId fills the constructor slot named instanceId and is later passed on as the
        // report's second argument.
        CloudMQTTClientManager.getInstance().subscribedTopics(topics.toArray(new String[topics.size()]), MQTTQoS.AT_LEAST_ONCE, new SubscribedCallbackImpl(device, requestId));
        return 0;
    }

    /**
     * Closes a cloud session by unsubscribing the device-id topics, with UnsubscribedCallbackImpl
     * reporting CLOSED or CLOSE_FAIL later. A device id of 0 returns 400406 without doing
     * anything. The map entry is removed and "cloud_session_closed" is posted before the
     * unsubscribe is issued, so both happen even if the unsubscribe later fails. There is no
     * connection check here, unlike cloudOpenSession.
     */
    @Override
    public int cloudCloseSession(int instanceId, int requestId, final XLinkCoreDevice device) {
        if (device.getDeviceId() == 0) {
            return 400406;
        }
        removeDeviceTag(device);
        postEvent("cloud_session_closed", device);
        List<String> topics = XLinkCoreDeviceManager.getInstance().getDevicesIdTopics(Collections.singletonList(device));
        CloudMQTTClientManager.getInstance().unsubscribedTopics(topics.toArray(new String[topics.size()]), new UnsubscribedCallbackImpl(device, requestId));
        return 0;
    }

    /**
     * Queues a combined subscribe task for the device and ticket on the default queue, with a
     * dependence timeout of 60 * 1000 = 60000, and returns the task. Reports pass the device id: 0
     * and a null error on success, or the derived error code and the throwable on failure.
     */
    @Override
    public Task cloudSubscribeDevice(int instanceId, int requestId, final byte[] ticket, final XLinkCoreDevice coreDevice) {
        XLog.d(LOG_TAG, "start cloud subscribe device ");
        Task task = XLinkCoreSubscribeCombineTask.newBuilder()
                .setCoreDevice(coreDevice)
                .setTicket(ticket)
                .setDependenceTimeout(60 * 1000)
                .setListener(new TaskListener<XLinkCoreSubscribeResult>() {
                    @Override
                    public void onStart(Task<XLinkCoreSubscribeResult> task) {

                    }

                    @Override
                    public void onError(Task<XLinkCoreSubscribeResult> task, Throwable throwable) {
                        XLog.d(LOG_TAG, "subscribe device fail:" + coreDevice.getDeviceTag() + " -> " + throwable);
                        if (mCallback != null && mClient != null) {
                            mCallback.onSubscribeDevice(mClient.getInstanceId(), requestId, XLinkErrorCodeHelper
                                    .getErrorCodeFromException(throwable), coreDevice.getDeviceId(), throwable);
                        }
                    }

                    @Override
                    public void onComplete(Task<XLinkCoreSubscribeResult> task, XLinkCoreSubscribeResult result) {
                        XLog.d(LOG_TAG, "subscribe device success:" + coreDevice.getDeviceTag());
                        if (mCallback != null && mClient != null) {
                            mCallback.onSubscribeDevice(mClient.getInstanceId(), requestId, 0, coreDevice.getDeviceId(), null);
                        }
                    }

                    @Override
                    public void onRetry(Task<XLinkCoreSubscribeResult> task, XLinkCoreSubscribeResult result) {

                    }
                }).build();

        innerTaskQueue.submit(task);
        return task;
    }

    /**
     * Queues a cloud data-point write on the serial queue and returns 0. onSetDataPointCloud takes
     * the device before requestId. Success reports the updated device delivered by the task with
     * code 0; failure reports the device passed in with the derived error code.
     */
    @Override
    public int cloudSetDataPoint(int instanceId, int requestId, final XLinkCoreDevice device, List<XLinkCoreDataPoint> dps) {
        XLog.d(LOG_TAG, "start cloud set datapoint ");
        Task task = XLinkCloudSetTask.newBuilder()
                .setDataPoints(dps)
                .setCoreDevice(device)
                .setListener(new TaskListener<XLinkCoreDevice>() {
                    @Override
                    public void onStart(Task<XLinkCoreDevice> task) {

                    }

                    @Override
                    public void onError(Task<XLinkCoreDevice> task, Throwable throwable) {
                        XLog.d(LOG_TAG, "cloud set datapoint fail:" + device.getDeviceTag() + " -> " + throwable);
                        if (mCallback != null && mClient != null) {
                            mCallback.onSetDataPointCloud(mClient.getInstanceId(), device, requestId, XLinkErrorCodeHelper.getErrorCodeFromException(throwable));
                        }
                    }

                    @Override
                    public void onComplete(Task<XLinkCoreDevice> task, XLinkCoreDevice updatedCoreDevice) {
                        XLog.d(LOG_TAG, "cloud set datapoint success:" + device.getDeviceTag());
                        if (mCallback != null && mClient != null) {
                            mCallback.onSetDataPointCloud(mClient.getInstanceId(), updatedCoreDevice, requestId, 0);
                        }
                    }

                    @Override
                    public void onRetry(Task<XLinkCoreDevice> task, XLinkCoreDevice updatedCoreDevice) {

                    }
                })
                .build();

        innerSerialTaskQueue.submit(task);
        return 0;
    }

    /**
     * Queues a cloud data-point read on the serial queue and returns 0. Both reports use the
     * device passed in. Success gives code 0 and the list; failure gives the derived error code
     * and a null list.
     */
    @Override
    public int cloudGetDataPoint(int instanceId, int requestId, final XLinkCoreDevice device) {
        XLog.d(LOG_TAG, "start cloud get datapoint ");
        Task task = XLinkCloudGetTask.newBuilder()
                .setCoreDevice(device)
                .setListener(new TaskListener<List<XLinkCoreDataPoint>>() {
                    @Override
                    public void onStart(Task<List<XLinkCoreDataPoint>> task) {

                    }

                    @Override
                    public void onError(Task<List<XLinkCoreDataPoint>> task, Throwable throwable) {
                        XLog.d(LOG_TAG, "cloud get datapoint fail:" + device.getDeviceTag() + " -> " + throwable);
                        if (mCallback != null && mClient != null) {
                            mCallback.onGetDataPointCloud(mClient.getInstanceId(), device, requestId, XLinkErrorCodeHelper
                                    .getErrorCodeFromException
                                            (throwable), null);
                        }
                    }

                    @Override
                    public void onComplete(Task<List<XLinkCoreDataPoint>> task, List<XLinkCoreDataPoint> dataPoints) {
                        XLog.d(LOG_TAG, "cloud get datapoint success:" + device.getDeviceTag());
                        if (mCallback != null && mClient != null) {
                            mCallback.onGetDataPointCloud(mClient.getInstanceId(), device, requestId, 0, dataPoints);
                        }
                    }

                    @Override
                    public void onRetry(Task<List<XLinkCoreDataPoint>> task, List<XLinkCoreDataPoint> dataPoints) {

                    }
                }).build();

        innerSerialTaskQueue.submit(task);
        return 0;
    }

    /**
     * Queues a cloud ticket request on the default queue and returns 0. Unlike localGetTicket,
     * failure reports a derived error code with a null ticket, and success reports code 0 with the
     * ticket bytes.
     */
    @Override
    public int cloudGetTicket(int instanceId, int requestId, final XLinkCoreDevice coreDevice) {
        XLog.d(LOG_TAG, "start cloud get ticket :" + coreDevice.getDeviceId());
        Task task = XLinkCloudGetTicketTask.newBuilder()
                .setCoreDevice(coreDevice)
                .setListener(new TaskListener<byte[]>() {
                    @Override
                    public void onStart(Task<byte[]> task) {

                    }

                    @Override
                    public void onError(Task<byte[]> task, Throwable throwable) {
                        XLog.d(LOG_TAG, "cloud get ticket fail:" + coreDevice.getDeviceTag() + " -> " + throwable);
                        if (mCallback != null && mClient != null) {
                            mCallback.onCloudGetTicket(mClient.getInstanceId(), coreDevice, requestId, XLinkErrorCodeHelper
                                    .getErrorCodeFromException(throwable), null);
                        }
                    }

                    @Override
                    public void onComplete(Task<byte[]> task, byte[] ticket) {
                        XLog.d(LOG_TAG, "cloud get ticket success:" + coreDevice.getDeviceTag());
                        if (mCallback != null && mClient != null) {
                            mCallback.onCloudGetTicket(mClient.getInstanceId(), coreDevice, requestId, 0, ticket);
                        }
                    }

                    @Override
                    public void onRetry(Task<byte[]> task, byte[] ticket) {

                    }
                })
                .build();
        innerTaskQueue.submit(task);
        return 0;
    }

    /**
     * Subscribes one raw topic, converting the integer qos with MQTTQoS.fromIntValue. It returns
     * 400314 when the cloud client is not connected. The outcome is only logged by
     * SimpleSubscribedCallbackImpl, and no callback is made.
     */
    @Override
    public int mqttTopicSubscribe(int instanceId, int requestId, final String topic, int qos) {
        if (!CloudMQTTClientManager.getInstance().isCMCloudConnected()) {
            return 400314;
        }
        CloudMQTTClientManager.getInstance().subscribedTopics(new String[]{topic}, MQTTQoS.fromIntValue(qos), new SimpleSubscribedCallbackImpl(topic));
        return 0;
    }

    /**
     * Unsubscribes one raw topic without a connection check and returns 0; the outcome is only
     * logged.
     */
    @Override
    public int mqttTopicUnsubscribe(int instanceId, int requestId, final String topic) {
        CloudMQTTClientManager.getInstance().unsubscribedTopics(new String[]{topic}, new SimpleUnsubscribedCallbackImpl(topic));
        return 0;
    }

    /**
     * Publishes the message's topic, payload, qos and retain flag to the cloud client, returning
     * 400314 when it is not connected. Success or failure is only logged; no callback reports it.
     */
    @Override
    public int mqttTopicPublish(int instanceId, int requestId, XLinkCoreMQTTMessage msg) {
        if (!CloudMQTTClientManager.getInstance().isCMCloudConnected()) {
            return 400314;
        }
        CloudMQTTClientManager.getInstance().publish(msg.getTopic(), msg.getPayload(), MQTTQoS.fromIntValue(msg.getQos()), msg.isRetain(), new SimplePublishCallbackImpl(msg.getTopic()));
        return 0;
    }


    /**
     * Posts the device on SimpleEventBus under the given topic; the session-close methods use
     * "local_session_closed" and "cloud_session_closed".
     */
    private void postEvent(String topic, XLinkCoreDevice device) {
        SimpleEventBus.getInstance().post(topic, device);
    }

    private String buildHostUrl(boolean isEnableSSL, String host, int port) {
        String url;
        if (isEnableSSL) {
            url = "ssl://" + host + ":" + port;
        } else {
            url = "tcp://" + host + ":" + port;
        }
        return url;
    }

    /**
     * Records the tag under the device id while holding the map's lock; a second successful open
     * for the same id replaces the earlier tag.
     */
    private void addDeviceTag(@NotNull XLinkCoreDevice device) {
        int deviceId = device.getDeviceId();
        String deviceTag = device.getDeviceTag();
        synchronized (cloudSessionDeviceTags) {
            cloudSessionDeviceTags.put(deviceId, deviceTag);
        }
    }

    /**
     * Drops the entry for the device id while holding the map's lock; an id with no entry leaves
     * the map unchanged.
     */
    private void removeDeviceTag(@NotNull XLinkCoreDevice device) {
        int deviceId = device.getDeviceId();
        synchronized (cloudSessionDeviceTags) {
            cloudSessionDeviceTags.remove(deviceId);
        }
    }


    /**
     * Returns the client from the latest createXlinkMQTTClient, or null if none has been created.
     */
    public XLinkCoreXLinkMQTTClient getClientInstance() {
        return mClient;
    }


    /**
     * Forwards each local publish to the dispatcher as topic plus payload; the isClean flag is not
     * passed on.
     */
    private static class LocalMsgListenerImpl implements PublishListener {
        @Override
        public void onRecvPublishMsg(int isClean, String topic, byte[] msg) {
            XLinkCoreDataDispatcher.getInstance().handleDataFromLocalDevice(topic, msg);
        }
    }

    /**
     * Relays device-manager notifications to onDeviceInfoChanged under the current client's id:
     * true when a client appears, false when it is lost.
     */
    private class ClientDeviceHandler implements ClientNotifyListener {
        @Override
        public void onClientNotifyObtained(@NotNull String clientTag, @NotNull final XLinkCoreDevice device) {
            if (mCallback != null && mClient != null) {
                mCallback.onDeviceInfoChanged(mClient.getInstanceId(), clientTag, device, true);
            }
        }

        @Override
        public void onClientNotifyLost(@NotNull String clientTag, final XLinkCoreDevice device) {
            if (mCallback != null && mClient != null) {
                mCallback.onDeviceInfoChanged(mClient.getInstanceId(), clientTag, device, false);
            }
        }
    }

    /**
     * Completes cloudOpenSession. Because this class is static, it reads mCallback and mClient
     * through getInstance when the subscribe finishes rather than capturing them, so a deinit in
     * between turns the report into a warning log. The field named instanceId holds the requestId
     * passed by cloudOpenSession and is forwarded as the report's second argument.
     */
    private static class SubscribedCallbackImpl implements MqttClientInterface.SubscribeCallback {
        XLinkCoreDevice device;
        int instanceId;

        SubscribedCallbackImpl(XLinkCoreDevice device, int instanceId) {
            this.device = device;
            this.instanceId = instanceId;
        }

        @Override
        public void onSuccess() {
            XLinkCoreCallback callback = XLinkCoreSDKInterfaceJavaImpl.getInstance().mCallback;
            XLinkCoreXLinkMQTTClient client = XLinkCoreSDKInterfaceJavaImpl.getInstance().mClient;
            // The tag is recorded before the callback check, so the map gains the entry even when
            // no report can be sent.
            XLinkCoreSDKInterfaceJavaImpl.getInstance().addDeviceTag(device);
            XLog.d(LOG_TAG, device.getDeviceTag() + " cloud open session success");
            if (callback != null && client != null) {
                // Reports SESSION_STATE_OPEN with code 0; the failure path reports
                // SESSION_STATE_OPEN_FAIL with code 0 too, leaving the throwable only in the log.
                callback.onCloudSessionStateChanged(client.getInstanceId(), instanceId, XLinkCoreCloudSessionState.SESSION_STATE_OPEN, 0, device);
            } else {
                XLog.w(LOG_TAG, "cloudOpenSession: mInjectedCallback is null");
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            XLinkCoreCallback callback = XLinkCoreSDKInterfaceJavaImpl.getInstance().mCallback;
            XLinkCoreXLinkMQTTClient client = XLinkCoreSDKInterfaceJavaImpl.getInstance().mClient;
            XLog.d(LOG_TAG, device.getDeviceTag() + " cloud open session fail:" + throwable.getMessage());
            if (callback != null && client != null) {
                callback.onCloudSessionStateChanged(client.getInstanceId(), instanceId, XLinkCoreCloudSessionState.SESSION_STATE_OPEN_FAIL, 0, device);
            } else {
                XLog.w(LOG_TAG, "cloudOpenSession: mInjectedCallback is null");
            }
        }
    }

    /**
     * Completes cloudCloseSession, reading callback and client through getInstance at completion,
     * as SubscribedCallbackImpl does. It does not touch the tag map, because cloudCloseSession
     * removed the entry before unsubscribing. Its instanceId field likewise carries the caller's
     * requestId.
     */
    private static class UnsubscribedCallbackImpl implements MqttClientInterface.UnsubscribeCallback {
        XLinkCoreDevice device;
        int instanceId;

        UnsubscribedCallbackImpl(XLinkCoreDevice device, int instanceId) {
            this.device = device;
            this.instanceId = instanceId;
        }

        @Override
        public void onSuccess() {
            XLog.d(LOG_TAG, "cloud close session success");
            XLinkCoreCallback callback = XLinkCoreSDKInterfaceJavaImpl.getInstance().mCallback;
            XLinkCoreXLinkMQTTClient client = XLinkCoreSDKInterfaceJavaImpl.getInstance().mClient;
            if (callback != null && client != null) {
                // Success reports SESSION_STATE_CLOSED with code 0; failure reports
                // SESSION_STATE_CLOSE_FAIL with code 0, and only the log shows the throwable.
                callback.onCloudSessionStateChanged(client.getInstanceId(), instanceId, XLinkCoreCloudSessionState
                        .SESSION_STATE_CLOSED, 0, device);
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            XLog.d(LOG_TAG, "cloud close session fail:" + throwable);
            XLinkCoreCallback callback = XLinkCoreSDKInterfaceJavaImpl.getInstance().mCallback;
            XLinkCoreXLinkMQTTClient client = XLinkCoreSDKInterfaceJavaImpl.getInstance().mClient;
            if (callback != null && client != null) {
                callback.onCloudSessionStateChanged(client.getInstanceId(), instanceId, XLinkCoreCloudSessionState
                        .SESSION_STATE_CLOSE_FAIL, 0, device);
            }
        }
    }

    /**
     * Used by mqttTopicPublish; only logs the outcome by topic, and the failure path does not log
     * the throwable.
     */
    private static class SimplePublishCallbackImpl implements MqttClientInterface.PublishCallback {
        String topic;

        SimplePublishCallbackImpl(String topic) {
            this.topic = topic;
        }

        @Override
        public void onSuccess() {
            XLog.d(LOG_TAG, "cloud publish topic [" + topic + "] success");
        }

        @Override
        public void onFailure(Throwable throwable) {
            XLog.d(LOG_TAG, "cloud publish topic [" + topic + "] fail");
        }
    }

    /**
     * Used by mqttTopicSubscribe; only logs the outcome by topic, and sends nothing to the
     * callback.
     */
    private static class SimpleSubscribedCallbackImpl implements MqttClientInterface.SubscribeCallback {
        String topic;

        SimpleSubscribedCallbackImpl(String topic) {
            this.topic = topic;
        }

        @Override
        public void onSuccess() {
            XLog.d(LOG_TAG, "cloud subscribed topic [" + topic + "] success");
        }

        @Override
        public void onFailure(Throwable throwable) {
            XLog.d(LOG_TAG, "cloud subscribed topic [" + topic + "] fail");
        }
    }

    /**
     * Used by mqttTopicUnsubscribe; only logs the outcome by topic, and sends nothing to the
     * callback.
     */
    private static class SimpleUnsubscribedCallbackImpl implements MqttClientInterface.UnsubscribeCallback {
        String topic;

        SimpleUnsubscribedCallbackImpl(String topic) {
            this.topic = topic;
        }

        @Override
        public void onSuccess() {
            XLog.d(LOG_TAG, "cloud unsubscribed topic [" + topic + "] success");
        }

        @Override
        public void onFailure(Throwable throwable) {
            XLog.d(LOG_TAG, "cloud unsubscribed topic [" + topic + "] fail");
        }
    }


    /**
     * Returns the tag recorded when the device's cloud session opened, or null when the id has no
     * entry, either because it never opened or because cloudCloseSession already removed it.
     */
    @Nullable
    public String getCloudOpenSessionDeviceTag(int deviceId) {
        return cloudSessionDeviceTags.get(deviceId);
    }
}
