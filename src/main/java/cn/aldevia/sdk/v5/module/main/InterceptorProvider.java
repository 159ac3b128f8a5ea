package cn.aldevia.sdk.v5.module.main;

import cn.aldevia.sdk.core.XLinkInterceptor;
import cn.aldevia.sdk.core.error.ErrorCodeInterceptor;
import cn.aldevia.sdk.core.java.inner.ClientInfoInterceptor;
import cn.aldevia.sdk.core.java.inner.DeviceClientInterceptor;
import cn.aldevia.sdk.core.java.inner.SessionActionInterceptor;
import cn.aldevia.sdk.core.java.mqtt.CloudDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.LocalDataInterceptor;
import cn.aldevia.sdk.core.protocol.ProtocolInterceptor;
import cn.aldevia.sdk.v5.manager.DeviceManageInterceptor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * 获得各个模块对应的拦截器的提供者
 *
 * SDK默认会由 {@link XLinkCoreInterceptorProvider}提供
 */
public interface InterceptorProvider extends XLinkInterceptor {

    /**
     * 本地数据拦截器
     *
     * @return 本地数据拦截器列表
     * @see LocalDataInterceptor 具体定义
     */
    @NotNull
    Collection<LocalDataInterceptor> createLocalDataInterceptor();

    /**
     * 云端数据拦截器
     *
     * @return 云端数据拦截器列表
     * @see CloudDataInterceptor 具体定义
     */
    @NotNull
    Collection<CloudDataInterceptor> createCloudDataInterceptor();

    /**
     * 设备管理拦截器
     *
     * @return 设备管理拦截器
     */
    @NotNull
    DeviceManageInterceptor createDeviceManageInterceptor();

    /**
     * session action拦截器
     *
     * @return session action拦截器
     * @see SessionActionInterceptor 具体定义
     */
    @NotNull
    SessionActionInterceptor createLocalSessionInterpcetor();

    /**
     * 设备连接拦截器
     *
     * @return 设备连接拦截器
     * @see DeviceClientInterceptor 具体定义
     */
    @NotNull
    DeviceClientInterceptor createDeviceClientInterceptor();

    /**
     * 客户端连接拦截器
     *
     * @return 客户端连接拦截器
     * @see ClientInfoInterceptor 具体定义
     */
    @NotNull
    ClientInfoInterceptor createClientInfoInterceptor();

    /**
     * 协议编码/解码拦截器
     *
     * @return 协议编码/解码拦截器
     * @see ProtocolInterceptor 具体定义
     */
    @NotNull
    ProtocolInterceptor createProtocolInterceptor();

    /**
     * Error Code 拦截器列表
     *
     * @return Error Code 拦截器列表
     * @see ErrorCodeInterceptor 具体定义
     */
    @NotNull
    Collection<ErrorCodeInterceptor> createErrorCodeInterceptor();

}
