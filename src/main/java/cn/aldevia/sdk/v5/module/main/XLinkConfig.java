/*
 * Holds SDK-wide settings as a read-only view over a builder. BaseBuilder collects values with
 * defaults and fluent setters, build() hands the builder itself to XLinkConfig, and each getter
 * reads the builder field on every call. Because the builder reference is stored rather than
 * copied, setter calls made on that builder after build() still show through the getters.
 * updateConfig swaps in another config's builder and reruns the crash-dump check that the
 * constructor applies. Subclass builders reuse the setters through the self type B and the built
 * type C.
 */
package cn.aldevia.sdk.v5.module.main;

import cn.aldevia.restful.NetworkClientProcessor;
import cn.aldevia.restful.XLinkApiConfig;
import cn.aldevia.restful.api.plugin.PluginTypeEnum;
import cn.aldevia.sdk.common.BaseLog;
import cn.aldevia.sdk.common.crash.CrashInfoProviderable;
import cn.aldevia.sdk.common.http.HttpConfig;
import cn.aldevia.sdk.core.java.SSLFactoryProviderable;
import cn.aldevia.sdk.task.TaskConfig;
import cn.aldevia.sdk.task.TaskExecutor;
import cn.aldevia.sdk.v5.internal.ProtocolConfig;
import cn.aldevia.sdk.v5.listener.XLinkCloudListener;
import cn.aldevia.sdk.v5.listener.XLinkDataListener;
import cn.aldevia.sdk.v5.listener.XLinkDeviceStateListener;
import cn.aldevia.sdk.v5.listener.XLinkUserListener;
import cn.aldevia.sdk.v5.manager.XLinkDataPointPolicy;
import cn.aldevia.sdk.v5.manager.XLinkSendDataPolicy;
import cn.aldevia.sdk.v5.manager.XLinkUser;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XLinkConfig {

    /**
     * The single source of every getter's value. Replacing it through updateConfig changes what
     * every holder of this config instance reads.
     */
    protected BaseBuilder mBuilder;

    /**
     * 默认的配置
     *
     * @return config
     */
    public static XLinkConfig defaultConfig() {
        // Each call creates a new Builder, so the mutable defaults, such as the plugin map and
        // user, are not shared between configs made this way.
        return XLinkConfig.newBuilder().build();
    }


    protected XLinkConfig(BaseBuilder builder) {
        mBuilder = builder;
        setBaseConfig(builder);
    }

    /**
     * Requires a provider whenever automatic crash dumping is on. With autoDumpCrash true and a
     * null provider this throws, while false with a null provider passes.
     */
    private void setBaseConfig(BaseBuilder builder) {
        if (builder == null) return;
        if (builder.autoDumpCrash && builder.crashInfoProviderable == null) {
            throw new IllegalArgumentException("when 'setAutoDumpCrash(true)','setCrashInfoProviderable(obj)' the params can not be null");
        }
    }

    public XLinkConfig updateConfig(XLinkConfig newConfig) {
        // A null argument leaves the current builder in place. Otherwise the other config's
        // builder is shared, not copied, and checked again, so one with crash dumping but no
        // provider throws here.
        if (newConfig != null) {
            mBuilder = newConfig.mBuilder;
            setBaseConfig(mBuilder);
        }
        return this;
    }

    /**
     * 是否通知所有的数据点更新
     *
     * @return true - 更新所有点
     */
    public boolean isNotifyAllUpdateEvent() {
        return mBuilder.notifyAllUpdateEvent;
    }

    /**
     * 是否为调试模式
     *
     * @return true - 调试模式
     */
    public boolean isDebug() {
        return mBuilder.debug;
    }

    /**
     * 是否使用java http
     *
     * @return true - 使用
     */
    public boolean isUseJavaHttp() {
        return mBuilder.useJavaHttp;
    }

    /**
     * 获取API服务器的地址
     *
     * @return 地址
     */
    public String getApiServerUrl() {
        return mBuilder.apiServerUrl;
    }

    /** 获取API服务器的端口
     *
     * @return 端口
     */
    public int getApiServerPort() {
        return mBuilder.apiServerPort;
    }

    /** 获取要使用的插件的id map
     * <br/>
     * 即 {@link cn.aldevia.restful.api.plugin.PluginTypeEnum} 和 pluginId的对应关系
     *
     *
     * @return Map<PluginTypeEnum, String>
     */
    public Map<PluginTypeEnum, String> getPluginIdMap() {
        return mBuilder.pluginIdMap;
    }

    /**
     * 获取Task的超时时间
     *
     * @return 单位毫秒
     */
    public int getTaskTimeout() {
        return mBuilder.taskTimeout;
    }

    /**
     * 获取跟依赖的Task的超时时间
     *
     * @return 单位毫秒
     */
    public int getTaskDependenceTimeout() {
        return mBuilder.taskDependenceTimeout;
    }

    /**
     * 获取Task分派的执行器
     *
     * @see {@link TaskExecutor}
     */
    public TaskExecutor getTaskExecutor() {
        return mBuilder.taskExecutor;
    }

    /**
     * Client 获取云端协议连接联接是否启用SSL
     *
     * @return true - 启用
     */
    public boolean isEnableSSL() {
        return mBuilder.enableSSL;
    }

    /**
     * 获取SSLFactoryProviderable
     *
     * @return 获取SSLFactoryProviderable
     */
    public SSLFactoryProviderable getSSLFactoryProviderable() {
        return mBuilder.sslFactoryProvider;
    }

    /**
     * 是否启用http tunnel
     *
     * @return true - 启用
     */
    public boolean isEnableHttpTunnel() {
        return mBuilder.enableHttpTunnel;
    }

    /**
     * 获取鉴权的授权信息
     *
     * @return 授权信息
     */
    public String getAuthResource() {
        return mBuilder.authResource;
    }

    /**
     * 获取SSL trustStore的文件名
     *
     * @return 文件名
     */
    public String getSSLTrustStoreFileName() {
        return mBuilder.sslTrustStoreFileName;
    }

    /**
     * 获取SSL trustStore的文件的密码
     *
     * @return 密码
     */
    public String getSSLTrustStroePassword() {
        return mBuilder.sslTrustStrePassword;
    }

    /**
     * 获取连接服务器地址
     *
     * @return 地址
     */
    public String getServerAddress() {
        return mBuilder.serverAddress;
    }

    /**
     * 获取连接服务器端口
     *
     * @return 端口
     */
    public int getServerPort() {
        return mBuilder.serverPort;
    }

    /**
     * 是否启用网关调试
     *
     * @return true - 启用
     */
    public boolean isEnableGatewayDebug() {
        return mBuilder.enableGatewayDebug;
    }

    /**
     * 是否启用Mqtt的日志调试开关
     *
     * @return true - 启用
     */
    public boolean isEnableMqttDebug() {
        return mBuilder.enableMqttDebug;
    }

    /**
     * 获取Http的相关配置
     *
     * @return {@link HttpConfig}
     */
    public HttpConfig getHttpConfig() {
        return mBuilder.httpConfig;
    }

    /**
     * 获取日志配置
     *
     * @return {@link cn.aldevia.sdk.common.BaseLog}
     */
    public BaseLog.Config getLogConfig() {
        return mBuilder.logConfig;
    }

    /**
     * 是否自动Crash处理
     *
     * @return true - 自动处理
     */
    public boolean isAutoDumpCrash() {
        return mBuilder.autoDumpCrash;
    }

    /**
     * 获取{@link NetworkClientProcessor}
     *
     * @return {@link NetworkClientProcessor}
     */
    public NetworkClientProcessor getNeworkClientProcessor() {
        return mBuilder.networkClientProcessor;
    }

    /**
     * 获取{@link CrashInfoProviderable}
     *
     * @return {@link CrashInfoProviderable}
     */
    public CrashInfoProviderable getCrashInfoProviderable() {
        return mBuilder.crashInfoProviderable;
    }

    /**
     * 获取{@link cn.aldevia.sdk.task.TaskConfig}
     *
     * @return {@link cn.aldevia.sdk.task.TaskConfig}
     */
    @NotNull
    public TaskConfig getTaskConfig() {
        // Returns TaskConfig.defaultConfig() on each call, so no builder setting affects the
        // result.
        return TaskConfig.defaultConfig();
    }

    /**
     * 获取{@link XLinkApiConfig}
     *
     * @return {@link XLinkApiConfig}
     */
    @NotNull
    public XLinkApiConfig getXLinkApiConfig() {
        // Returns XLinkApiConfig.defaultConfig() on each call, independent of the builder's api
        // server values.
        return XLinkApiConfig.defaultConfig();
    }

    /**
     * 获取{@link XLinkCloudListener}
     *
     * @return {@link XLinkCloudListener}
     */
    public XLinkCloudListener getXLinkCloudListener() {
        return mBuilder.cloudListener;
    }

    /**
     * 获取{@link XLinkUserListener}
     *
     * @return {@link XLinkUserListener}
     */
    public XLinkUserListener getUserListener() {
        return mBuilder.userListener;
    }

    /**
     * 授权成功之后，是否自动连接云端协议
     *
     * @return true - 自动连接
     */
    public boolean isConnectCloudAfterAuthorizationFinished() {
        return mBuilder.connectCloudAfterAuthorizationFinished;
    }

    /**
     * 获取发送数据的策略
     *
     * @return {@link XLinkSendDataPolicy}
     */
    public XLinkSendDataPolicy getSendDataPolicy() {
        return mBuilder.sendDataPolicy;
    }

    /**
     * 获取点更新策略
     *
     * @return {@link XLinkDataPointPolicy}
     */
    public XLinkDataPointPolicy getDataPointPolicy() {
        return mBuilder.dataPointPolicy;
    }

    /**
     * 获取XLinkDataListener 监听
     *
     * @return {@link XLinkDataListener}
     */
    public XLinkDataListener getDataListener() {
        return mBuilder.dataListener;
    }

    /**
     * 获取XLinkDeviceStateListener 监听
     *
     * @return {@link XLinkDeviceStateListener}
     */
    public XLinkDeviceStateListener getDeviceStateListener() {
        return mBuilder.deviceStateListener;
    }

    /**
     * 获取拦截器的提供者
     *
     * @return {@link InterceptorProvider}
     */
    @NotNull
    public InterceptorProvider getInterpcetorProvider() {
        // Non-null as long as the builder received a non-null provider at construction, because
        // withBuilder never replaces it.
        return mBuilder.interceptorProvider;
    }

    /**
     * 获取默认的用户信息
     *
     * @return {@link XLinkUser}
     */
    public XLinkUser getXLinkUser() {
        return mBuilder.xLinkUser;
    }


    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * B is the concrete builder that each setter returns through an unchecked cast of this, and C
     * is the type build() produces. A subclass must use its own type as B, or the cast results
     * fail when used.
     */
    public static abstract class BaseBuilder<B, C> {

        private boolean notifyAllUpdateEvent = false;
        private boolean debug = false;
        private boolean useJavaHttp = false;
        private BaseLog.Config logConfig = new BaseLog.Config();
        private boolean autoDumpCrash = false;
        private CrashInfoProviderable crashInfoProviderable = null;
        private boolean connectCloudAfterAuthorizationFinished = true;


        private String serverAddress = "mqtt.aldevia.cn";
        private int serverPort = 1884;

        private String apiServerUrl = "https://api2.aldevia.cn";
        private int apiServerPort = 443;

        private boolean enableGatewayDebug = false;
        private boolean enableMqttDebug = false;

        private boolean enableSSL = true;
        private boolean enableHttpTunnel = false;

        private String sslTrustStoreFileName = "";
        private String sslTrustStrePassword = "";
        /**
         * Both task timeouts start at 15 * 1000 = 15000 ms.
         */
        private int taskTimeout = 15 * 1000;
        private int taskDependenceTimeout = 15 * 1000;
        /**
         * Read once from the task library's default config when the builder is created.
         */
        private TaskExecutor taskExecutor = TaskConfig.defaultConfig().getTaskExecutor();

        /**
         * Each builder starts with its own empty XLinkUser, and setXLinkUser ignores null to keep
         * one in place.
         */
        private XLinkUser xLinkUser = new XLinkUser();
        private XLinkSendDataPolicy sendDataPolicy = XLinkSendDataPolicy.AUTO;
        private XLinkDataPointPolicy dataPointPolicy = XLinkDataPointPolicy.NOTIFY_ALL;
        /**
         * A mutable map filled by setPluginId and returned as is by getPluginIdMap, so callers of
         * the getter can change the stored entries.
         */
        private Map<PluginTypeEnum, String> pluginIdMap = new HashMap<>();

        private XLinkCloudListener cloudListener;
        private XLinkDataListener dataListener;
        private XLinkDeviceStateListener deviceStateListener;
        private XLinkUserListener userListener;

        /**
         * httpConfig, authResource and networkClientProcessor have no default, so their getters
         * return null until set.
         */
        private HttpConfig httpConfig;
        private String authResource;
        private NetworkClientProcessor networkClientProcessor;

        private SSLFactoryProviderable sslFactoryProvider;


        /**
         * Fixed at construction. It is the only field that withBuilder does not copy.
         */
        private InterceptorProvider interceptorProvider;

        protected BaseBuilder(@NotNull InterceptorProvider interceptorProvider) {
            this.interceptorProvider = interceptorProvider;
        }

        /**
         * Copies every setting from another builder except the interceptor provider, so a subclass
         * builder can take another's values while keeping its own provider. Objects such as the
         * plugin map, user and listeners are shared after the copy, so setPluginId on either
         * builder changes both. A null argument leaves every field unchanged.
         */
        public B withBuilder(BaseBuilder builder) {
            if (builder != null){
                notifyAllUpdateEvent = builder.notifyAllUpdateEvent;
                debug = builder.debug;
                useJavaHttp = builder.useJavaHttp;
                httpConfig = builder.httpConfig;
                logConfig = builder.logConfig;
                autoDumpCrash = builder.autoDumpCrash;
                crashInfoProviderable = builder.crashInfoProviderable;
                connectCloudAfterAuthorizationFinished = builder.connectCloudAfterAuthorizationFinished;
                authResource = builder.authResource;
                serverAddress = builder.serverAddress;
                serverPort = builder.serverPort;
                apiServerUrl = builder.apiServerUrl;
                apiServerPort = builder.apiServerPort;
                networkClientProcessor = builder.networkClientProcessor;
                enableGatewayDebug = builder.enableGatewayDebug;
                enableMqttDebug = builder.enableMqttDebug;
                enableSSL = builder.enableSSL;
                enableHttpTunnel = builder.enableHttpTunnel;
                sslTrustStoreFileName = builder.sslTrustStoreFileName;
                sslTrustStrePassword = builder.sslTrustStrePassword;
                sslFactoryProvider = builder.sslFactoryProvider;

                taskTimeout = builder.taskTimeout;
                taskDependenceTimeout = builder.taskDependenceTimeout;
                this.taskExecutor = builder.taskExecutor;
                this.cloudListener = builder.cloudListener;
                this.userListener = builder.userListener;
                this.xLinkUser = builder.xLinkUser;
                this.sendDataPolicy = builder.sendDataPolicy;
                this.deviceStateListener = builder.deviceStateListener;
                this.dataListener = builder.dataListener;
                this.dataPointPolicy = builder.dataPointPolicy;
                this.pluginIdMap = builder.pluginIdMap;
            }

            return (B) this;
        }


        /**
         * Lets a builder start from an existing config's values; a null config changes nothing.
         */
        public B withXlinkConfig(XLinkConfig config) {
            if (config != null) {
                withBuilder(config.mBuilder);
            }
            return (B) this;
        }

        public B setIsNotifyAllUpdateEvent(boolean notifyAllUpdateEvent) {
            this.notifyAllUpdateEvent = notifyAllUpdateEvent;
            return (B) this;
        }

        public B setDebug(boolean debug) {
            this.debug = debug;
            return (B) this;
        }

        public B setIsUseJavaHttp(boolean useJavaHttp) {
            this.useJavaHttp = useJavaHttp;
            return (B) this;
        }

        public B setHttpConfig(HttpConfig httpConfig) {
            this.httpConfig = httpConfig;
            return (B) this;
        }

        public B setLogConfig(BaseLog.Config config) {
            this.logConfig = config;
            return (B) this;
        }

        public B setAutoDumpCrash(boolean autoDumpCrash) {
            this.autoDumpCrash = autoDumpCrash;
            return (B) this;
        }

        public B setCrashInfoProviderable(CrashInfoProviderable provider) {
            this.crashInfoProviderable = provider;
            return (B) this;
        }

        /**
         * Address and port are replaced together, and no range check is applied to the port here.
         */
        public B setCloudServer(String address, int port) {
            this.serverAddress = address;
            this.serverPort = port;
            return (B) this;
        }

        public B setApiServer(String apiServerUrl, int apiServerPort) {
            this.apiServerUrl = apiServerUrl;
            this.apiServerPort = apiServerPort;
            return (B) this;
        }

        /**
         * 设置网络客户端处理器
         * @param processor 网络客户端处理器
         * @return
         */
        public B setNetworkClientProcessor(NetworkClientProcessor processor){
            this.networkClientProcessor = processor;
            return (B) this;
        }

        /**
         * 设置鉴权的授权信息
         * @param authRes
         * @return
         */
        public B setAuthResource(String authRes) {
            // Accepts null or up to 16 characters. A 16-character string is stored, while a
            // 17-character one throws before the field changes.
            if (authRes != null && authRes.length() > 16) {
                throw new RuntimeException("auth resource length can not be greater than 16");
            }
            this.authResource = authRes;

            return (B) this;
        }

        public B setEnableSSL(boolean enableSSL) {
            this.enableSSL = enableSSL;
            if (this.enableSSL && this.serverPort == 1884) {
                this.serverPort = 1884;
            }
            return (B) this;
        }

        /**
         * 设置SSLFactory
         *
         * @param sslFactoryProvider
         * @return
         */
        public B setSSLFactoryProvider(SSLFactoryProviderable sslFactoryProvider) {
            this.sslFactoryProvider = sslFactoryProvider;
            return (B) this;
        }

        /**
         * 设置Cloud 监听 {@link XLinkCloudListener}
         * @param listener
         * @return 本身
         */
        public B setXLinkCloudListener(XLinkCloudListener listener) {
            this.cloudListener = listener;
            return (B) this;
        }

        /**
         * 设置数据监听 {@link XLinkDataListener}
         * @param listener
         * @return
         */
        public B setDataListener(XLinkDataListener listener) {
            this.dataListener = listener;
            return (B) this;
        }

        /**
         * 设置授权成功之后，自动连接到云端
         * @param connectCloudAfterAuthorizationFinished
         * @return
         */
        public B setConnectCloudAfterAuthorizationFinished(boolean connectCloudAfterAuthorizationFinished) {
            this.connectCloudAfterAuthorizationFinished = connectCloudAfterAuthorizationFinished;
            return (B) this;
        }

        /**
         * 设置用户监听 {@link XLinkUserListener}
         * @param listener
         * @return
         */
        public B setUserListener(XLinkUserListener listener) {
            this.userListener = listener;
            return (B) this;
        }

        /**
         * 设置发送数据的策略 {@link XLinkSendDataPolicy}
         * @param policy
         * @return
         */
        public B setSendDataPolicy(XLinkSendDataPolicy policy) {
            // A null argument keeps the previous policy, AUTO by default, so this setter never
            // makes getSendDataPolicy return null.
            if (policy != null) {
                this.sendDataPolicy = policy;
            }
            return (B) this;
        }

        /**
         * 设置设备状态监听 {@link XLinkDeviceStateListener}
         * @param listener
         * @return
         */
        public B setDeviceStateListener(XLinkDeviceStateListener listener) {
            this.deviceStateListener = listener;
            return (B) this;
        }


        /**
         * 添加默认的用户信息
         * @param user
         */
        public B setXLinkUser(XLinkUser user) {
            if (user != null) {
                this.xLinkUser = user;
            }

            return (B) this;
        }

        /**
         * 设置要更新的Point点的策略
         *
         * @param policy
         * @return
         */
        public B setDataPointPolicy(XLinkDataPointPolicy policy) {
            // Unlike setSendDataPolicy, a null argument is stored as given.
            this.dataPointPolicy = policy;
            return (B) this;
        }

        /**
         * 设置是否启用网关调试
         *
         * @param debug true - 启用
         * @return
         */
        public B setDebugGateway(boolean debug) {
            this.enableGatewayDebug = debug;
            return (B) this;
        }

        /**
         * 设置是否启用Mqtt的日志调试开关
         *
         * @param debug true - 开启日志
         * @return
         */
        public B setDebugMqtt(boolean debug) {
            this.enableMqttDebug = debug;
            return (B) this;
        }

        /** 设置要使用的插件的id map
         * <br/>
         * 即 {@link cn.aldevia.restful.api.plugin.PluginTypeEnum} 和 pluginId的对应关系
         *
         * @param pluginType 插件的类型
         * @param pluginId  插件id
         * @return
         */
        public B setPluginId(PluginTypeEnum pluginType, String pluginId) {
            if (pluginType != null) {
                // A null type is skipped, a repeated type replaces the earlier id, and a null id
                // is stored as the value.
                this.pluginIdMap.put(pluginType, pluginId);
            }

            return (B) this;
        }

        @NotNull
        public abstract C build();
    }

    public static class Builder extends BaseBuilder<Builder, XLinkConfig> {
        public Builder() {
            // Every Builder gets a new XLinkCoreInterceptorProvider, so configs built from it use
            // the core interceptors.
            super (new XLinkCoreInterceptorProvider());
        }

        @Override
        @NotNull
        public XLinkConfig build() {
            // The config keeps this builder itself, so reusing the builder and calling its setters
            // afterwards also changes configs already built from it.
            return new XLinkConfig(this);
        }
    }

    /**
     * 获取协议相关的配置信息
     * @return ProtocolConfig
     * @deprecated 已经弃用
     */
    @Nullable
    @Deprecated
    public ProtocolConfig getProtocolConfig() {
        // Returns null on every call.
        return null;
    }

}
