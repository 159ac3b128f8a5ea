/*
 * Static facade over one lazily created instance that holds the config and two flags, initialized
 * and started. init must succeed once first. It stores the config, copies its values into the
 * task, REST-API and core configs, registers the error-code and protocol interceptors, and
 * installs loggers. start initializes the user, device, data-point and cloud managers, the REST
 * client, two named task queues and the config's listeners, and may reconnect to the cloud with a
 * stored auth string. stop tears these down. Most public operations do nothing unless the SDK is
 * started.
 */
package cn.aldevia.sdk.v5.module.main;

import cn.aldevia.restful.Logger;
import cn.aldevia.restful.XLinkApiConfig;
import cn.aldevia.restful.XLinkAuthProvider;
import cn.aldevia.restful.XLinkPluginAuthProvider;
import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.crash.CrashHandler;
import cn.aldevia.sdk.common.crash.CrashInfoProviderable;
import cn.aldevia.sdk.common.handler.XLinkHandlerHelper;
import cn.aldevia.sdk.common.http.HttpConfig;
import cn.aldevia.sdk.core.XLinkCoreConfig;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.error.ErrorCodeInterceptor;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.protocol.ProtocolInterceptor;
import cn.aldevia.sdk.core.protocol.ProtocolManager;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;
import cn.aldevia.sdk.task.TaskLogger;
import cn.aldevia.sdk.task.TaskQueue;
import cn.aldevia.sdk.task.TaskQueueManager;
import cn.aldevia.sdk.task.exector.SerialTaskExecutor;
import cn.aldevia.sdk.v5.manager.XLinkCloudConnectionManager;
import cn.aldevia.sdk.v5.manager.XLinkDataPointManager;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.manager.XLinkUser;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;
import cn.aldevia.sdk.v5.model.XDevice;

import java.util.Collection;

import org.eclipse.paho.mqttsn.gateway.utils.GatewayLogger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>对外接口类，所有对外接口均为静态方法，所有SDK接口均在此类暴露</p>
 * <p>该类接口可以分为以下几类：</p>
 * <p>第一类：SDK创建初始化接口提供SDK基础的框架与配置，可以忽略</p>
 * <p>第二类：启动/停止SDK接口，可以被多次调用，只有启动了SDK才会正常执行SDK功能</p>
 * <p>第三类：连接/断开本地设备，启动/停止任务</p>
 *
 */

public class XLinkSDK {

    private static final String TAG = "XLinkSDK";

    private XLinkConfig mXLinkConfig;
    /**
     * Set only at the very end of a successful init; start throws IllegalStateException while it
     * is false.
     */
    private boolean mInitialized = false;
    /**
     * Set by start and cleared by stop; connectLocal, disconnectLocal, startTask, stopTask,
     * connectCloud and disconnectCloud all return without acting while it is false.
     */
    private boolean mStarted = false;

    private XLinkSDK() {
    }

    private static XLinkSDK getInstance() {
        return LazyHolder.instance;
    }

    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call, so the
     * instance is created lazily and exactly once without explicit locking.
     */
    private static class LazyHolder {
        private static final XLinkSDK instance = new XLinkSDK();
    }

    /**
     * Returns null until init has stored a config.
     */
    public static XLinkConfig getConfig() {
        return getInstance().mXLinkConfig;
    }

    /** 初始化SDK信息，该方法只需要调用一次.
     * @param config XLinkConfig参数对象，由用户创建
     * @throws IllegalArgumentException  当参数错误的时候抛出该异常
     */
    public static synchronized void init(XLinkConfig config) {
        // The duplicate check runs before the null check, so once initialized, even init(null)
        // only logs and returns without throwing.
        if(getInstance().mInitialized) {
            XLog.e(TAG, "XLinkSDK should be initialized just once");
            return;
        }

        if(config == null) {
            throw new IllegalArgumentException("XLinkConfig has not been set");
        }

        getInstance().mXLinkConfig = config;
        /*XLog*/
        XLog.init(config.getLogConfig());

        initAllConfigs(config);

        final Collection<ErrorCodeInterceptor> interceptors = config.getInterpcetorProvider().createErrorCodeInterceptor();
        for(ErrorCodeInterceptor interceptor : interceptors) {
            XLinkErrorCodeHelper.registerErrorCodeInterceptor(interceptor);
        }

        final ProtocolInterceptor protocolInterceptor = config.getInterpcetorProvider().createProtocolInterceptor();
        ProtocolManager.getInstance().init(protocolInterceptor);

        /*HttpConfig*/
        HttpConfig.setDefaultConfig(config.getHttpConfig());
        TaskLogger.setLoggerImpl(new TaskLoggerImpl());
        Logger.setLoggerImpl(new RestfulLoggerImpl());
        GatewayLogger.setLogLevel(config.isEnableGatewayDebug() ? 1 : 3);
        // The flag is set last, so if any earlier step throws, mInitialized stays false and init
        // can be called again.
        getInstance().mInitialized = true;
    }

    /** 反初始化，会先停止SDK
     */
    private static synchronized void deinit() {
        stop();
        HttpConfig.setDefaultConfig(null);
        XLinkCoreSDK.getInstance().deinit();
        ProtocolManager.getInstance().deinit();
        TaskLogger.setLoggerImpl(null);
        getInstance().mInitialized = false;
        XLog.d(TAG, "XLinkSDK deinit! JFULL.6.0.8.20");
        XLog.stopLog();
    }

    /** 启动SDK，需要在init接口调用成功之后调用
     *  该接口可以被多次调用，已启动时忽略
     *  @throws IllegalStateException  未初始化的时候，调用该方法会抛出异常
     */
    public static synchronized void start() {
        // Throws before touching anything if init has not completed; after a successful start, a
        // repeated call only logs.
        getInstance().checkInitialized();
        if(getInstance().mStarted) {
            XLog.d(TAG, "XLinkSDK has been started,ignore this");
            return;
        }

        XLog.startLog();

        XLog.d(TAG, "XLinkSDK starting... with version: JFULL.6.0.8.20");
        final XLinkConfig config = getInstance().mXLinkConfig;
        // Managers are set up before the REST client and the listeners. The user manager is passed
        // to XLinkRestful as both the auth provider and the plugin-auth provider, and listeners
        // are attached only to managers that are already initialized.
        getInstance().initManager(config);

        final XLinkUserManager userManager = XLinkUserManager.getInstance();
        getInstance().initRestful(config, userManager, userManager);
        getInstance().initInnerQueue();

        getInstance().initListeners(config);

        if(config.isAutoDumpCrash()) {
            final CrashInfoProviderable crashInfoProviderable = config.getCrashInfoProviderable();
            // stop resets the default handler to null under the same isAutoDumpCrash check.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(crashInfoProviderable));
        }

        // Set before the token check below because disconnectCloud and the instance connectCloud
        // both return early while mStarted is false; setting it later would skip the reconnect.
        getInstance().mStarted = true;

        // A non-empty auth string already held by the user manager triggers a reconnect only when
        // the config asks to connect after authorization. Any existing connection is dropped
        // first, and connectCloud(true) marks the authorization as finished.
        if (!StringUtil.isEmpty(userManager.getAuthString())) {
            XLog.d(TAG, "load previous accessToken");
            if (config.isConnectCloudAfterAuthorizationFinished()) {
                disconnectCloud();
                getInstance().connectCloud(true);
            }
        }

        XLog.d(TAG, "XLinkSDK start! JFULL.6.0.8.20");
    }

    /** 停止SDK，该接口可以被多次调用.
     *  该方法会停止任务队列，断开云端连接等
     */
    public static synchronized void stop() {
        // Returns early when not started, so extra stop calls only log.
        if(!getInstance().mStarted) {
            XLog.d(TAG, "sdk has not started and needn't stop sdk");
            return;
        }
        XLog.d(TAG, "try stop SDK: JFULL.6.0.8.20");
        final XLinkConfig config = getConfig();
        if(config.isAutoDumpCrash()) {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }

        // Cloud disconnect runs while mStarted is still true, because disconnectCloud ignores the
        // call otherwise; mStarted is cleared only after all teardown steps.
        disconnectCloud();
        getInstance().deinitListeners(config);
        getInstance().deinitManager();
        getInstance().deinitInnerQueue();
        getInstance().deinitRestful();

        getInstance().mStarted = false;
        XLog.d(TAG, "XLinkSDK stopped! JFULL.6.0.8.20");
    }

    /** 注销并退出，相当于logout+stop
     */
    public static void logoutAndStop() {
        // This method is not synchronized itself: logout always runs first, even if the SDK was
        // never started, and then the synchronized stop runs.
        XLinkUserManager.getInstance().logout();
        stop();
    }

    public static boolean isStarted() {
        return getInstance().mStarted;
    }

    public static boolean isInitialized() {
        return getInstance().mInitialized;
    }

    /** 本地连接设备.
     * @param device 需要连接的设备
     */
    public static void connectLocal(XDevice device) {
        if(getInstance().mStarted) {
            // The second argument to connectDeviceLocal is always null here.
            getDeviceManager().connectDeviceLocal(device, null);
        }
    }

    /** 断开本地连接
     * @param device 连接登录的设备
     */
    public static void disconnectLocal(XDevice device) {
        if(getInstance().mStarted) {
            getDeviceManager().disconnectDeviceLocal(device);
        }
    }

    /** 启动一个任务
     * @param task 使用者创建的任务
     */
    public static void startTask(Task task) {
        if(getInstance().mStarted) {
            if(task != null) {
                // Submits to the queue registered under this name in initInnerQueue; the mStarted
                // guard means start has already created that queue.
                TaskQueueManager.getInstance().submitTask("QUEUE_INNER_TASK_QUEUE", task);
            } else {
                XLog.e(TAG, "illegalArgument startTask with a null task");
            }
        }
    }

    /** 停止一个任务
     * @param task 需要停止的任务
     */
    public static void stopTask(Task task) {
        if(getInstance().mStarted) {
            if(task != null) {
                // Cancels the task directly instead of going through the queue manager; a null
                // task is ignored without logging, unlike in startTask.
                task.cancel();
            }
        }
    }

    /** 连接云端
     *
     */
    public static void connectCloud() {
        if(getInstance().mStarted) {
            // Passes false for isAuthFinished; start is the only caller that passes true, after
            // finding a stored auth string.
            getInstance().connectCloud(false);
        }
    }

    /** 断开和云端的连接
     *
     */
    public static void disconnectCloud() {
        if(getInstance().mStarted) {
            final XLinkCloudConnectionManager connectionManager = XLinkCloudConnectionManager.getInstance();
            connectionManager.disconnect();
        }
    }

    /** 获取当前用户
     * @return 返回空或者包含用户信息的实例对象
     */
    @Nullable
    public static XLinkUser getUser() {
        return XLinkUserManager.getInstance().getUser();
    }

    /** 获取设备管理类，默认返回单例对象
     * @return 返回{@link XLinkDeviceManager}实例
     */
    public static XLinkDeviceManager getDeviceManager() {
        return XLinkDeviceManager.getInstance();
    }

    /** 获取用户管理类，默认返回单例对象
     * @return 返回{@link XLinkUserManager}实例
     */
    public static XLinkUserManager getUserManager() {
        return XLinkUserManager.getInstance();
    }

    public static XLinkDataPointManager getDataPointManager() {
        return XLinkDataPointManager.getInstance();
    }

    /** 打开关闭网关调试
     * @param isOpen true打开，false关闭
     */
    @Deprecated
    public static void debugGateway(boolean isOpen) {
        // Changes, at runtime, the same core flag that initAllConfigs fills from
        // isEnableGatewayDebug.
        XLinkCoreConfig.getInstance().setEnableLog(isOpen);
    }

    /** 打开关闭MQTT的调试
     * @param isOpen true打开，false关闭
     */
    @Deprecated
    public static void debugMQTT(boolean isOpen) {
        // Changes the same core flag that initAllConfigs fills from isEnableMqttDebug.
        XLinkCoreConfig.getInstance().setEnableLocal(isOpen);
    }

    public static void debugEncryption(boolean isOpen) {
        XLinkCoreSDK.debugEncryption(isOpen);
    }

    private static void initAllConfigs(@NotNull XLinkConfig config) {
        // Mutates the objects returned by TaskConfig.defaultConfig, XLinkApiConfig.defaultConfig
        // and the XLinkCoreConfig instance rather than building new ones; it runs only from init,
        // before the initialized flag is set.
        final TaskConfig taskConfig = TaskConfig.defaultConfig();
        final XLinkApiConfig xLinkApiConfig = XLinkApiConfig.defaultConfig();

        taskConfig.setTaskTimeout(config.getTaskTimeout());
        taskConfig.setTaskDependenceTimeout(config.getTaskDependenceTimeout());
        taskConfig.setTaskExecutor(config.getTaskExecutor());

        xLinkApiConfig.setServerUrl(config.getApiServerUrl());
        xLinkApiConfig.setServerPort(config.getApiServerPort());
        xLinkApiConfig.setPluginIds(config.getPluginIdMap());

        XLinkCoreConfig.getInstance()
                .setEnableCloud(config.isNotifyAllUpdateEvent())
                .setEnableLocal(config.isEnableMqttDebug())
                .setEnableLog(config.isEnableGatewayDebug())
                .setSsl(config.isEnableSSL())
                .setSslFactoryProvider(config.getSSLFactoryProviderable())
                .setEnableHttpTunnel(config.isEnableHttpTunnel())
                .setResource(config.getAuthResource())
                .setAppKey(config.getSSLTrustStoreFileName())
                .setAppSecret(config.getSSLTrustStroePassword())
                .setHost(config.getServerAddress())
                .setPort(config.getServerPort());
    }

    private XLinkSDK initListeners(@NotNull XLinkConfig config) {
        // The same data listener goes to both the device manager and the data-point manager;
        // deinitListeners sets both back to null.
        XLinkDeviceManager.getInstance().addDeviceStateListener(config.getDeviceStateListener());
        XLinkDeviceManager.getInstance().setDataListener(config.getDataListener());
        XLinkDataPointManager.getInstance().setDataListener(config.getDataListener());
        XLinkCloudConnectionManager.getInstance().addCloudListener(config.getXLinkCloudListener());
        return this;
    }

    private XLinkSDK initManager(@NotNull XLinkConfig config) {
        final XLinkUserManager manager = XLinkUserManager.getInstance();
        manager.init();
        manager.setUserManagerListener(config.getUserListener());
        manager.setUser(config.getXLinkUser());

        XLinkCoreSDK.getInstance().init();
        XLinkCoreSDK.getInstance().start();

        Logger.setLoggerImpl(new RestfulLoggerImpl());
        // The device and data-point managers are both bound to the main looper supplied by
        // XLinkHandlerHelper.
        XLinkDeviceManager.getInstance().init(XLinkHandlerHelper.getInstance().getMainLooperable());
        XLinkDataPointManager.getInstance().init(XLinkHandlerHelper.getInstance().getMainLooperable());
        XLinkCloudConnectionManager.getInstance().init();

        return this;
    }

    private XLinkSDK initRestful(@NotNull XLinkConfig config
            , @NotNull XLinkAuthProvider authProvider
            , @NotNull XLinkPluginAuthProvider pluginAuth) {

        // If XLinkRestful is already initialized, its earlier settings are kept and these
        // arguments, including the auth providers, are ignored.
        if (!XLinkRestful.isInitialized()) {
            XLinkRestful.init(config.getXLinkApiConfig().getServerHost()
                    , authProvider
                    , pluginAuth
                    , config.getNeworkClientProcessor()
                    , config.isDebug());
        }
        return this;
    }

    private XLinkSDK initInnerQueue() {
        // Two queues are registered by name: the default-config queue receives startTask
        // submissions, and the second queue runs on a SerialTaskExecutor.
        TaskQueue taskQueue = TaskQueueManager.getInstance().createTaskQueueWithDefaultConfig();
        TaskQueueManager.getInstance().start("QUEUE_INNER_TASK_QUEUE", taskQueue);
        TaskQueue taskQueue2 = new TaskQueue(new SerialTaskExecutor(), false);
        TaskQueueManager.getInstance().start("QUEUE_INNER_SERIAL_TASK_QUEUE", taskQueue2);
        return this;
    }

    private XLinkSDK deinitListeners(@NotNull XLinkConfig config) {
        // Removes the device-state listener that initListeners added; it relies on the config
        // returning the same listener instance both times.
        XLinkDeviceManager.getInstance().removeDeviceStateListener(config.getDeviceStateListener());
        XLinkDeviceManager.getInstance().setDataListener(null);
        XLinkDataPointManager.getInstance().setDataListener(null);
        return this;
    }

    private XLinkSDK deinitManager() {
        // Teardown runs cloud, data-point, device, then core stop, which is the reverse of the
        // setup order in initManager.
        XLinkCloudConnectionManager.getInstance().deinit();
        XLinkDataPointManager.getInstance().deinit();
        XLinkDeviceManager.getInstance().deinit();
        XLinkCoreSDK.getInstance().stop();
        return this;
    }

    private XLinkSDK deinitRestful() {
        XLinkRestful.isInitialized();
        return this;
    }

    private XLinkSDK deinitInnerQueue() {
        TaskQueueManager.getInstance().stopAll(false);
        return this;
    }

    private void connectCloud(boolean isAuthFinished) {
        if(getInstance().mStarted) {
            // Without a non-empty auth string, no connection is attempted and only an error is
            // logged; this check applies to both the public call and the reconnect in start.
            if(StringUtil.isEmpty(XLinkUserManager.getInstance().getAuthString())) {
                XLog.e(TAG, "startCloudConnection: authorize is null");
                return;
            }
            final XLinkCloudConnectionManager connectionManager = XLinkCloudConnectionManager.getInstance();
            connectionManager.connectCloud(isAuthFinished);
        }
    }

    private void checkInitialized() {
        if(!getInstance().mInitialized) {
            throw new IllegalStateException("XLinkSDK has not been initialized");
        }
    }

    public static String getVersion() {
        // The version comes from ProtocolManager, which init sets up with the protocol
        // interceptor; start is not required.
        return ProtocolManager.getInstance().getSDKVersion();
    }
}
