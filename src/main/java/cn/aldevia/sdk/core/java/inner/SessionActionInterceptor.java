package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.core.XLinkInterceptor;

import org.jetbrains.annotations.Nullable;

/**
 * Name:SessionActionInterceptor
 * func: 会话相关的功能拦截器，比如产生会话，删除会话
 */

public interface SessionActionInterceptor extends XLinkInterceptor {

    /**
     * 通过设备信息产生会话
     *
     * @param deviceInfo 设备Info
     * @return 可读会话
     */
    @Nullable
    SessionReadable generateSession(@Nullable String deviceInfo);

    /**
     * 通过设备信息获取可读会话对象
     * @param deviceInfo 设备信息
     * @return 可读会话
     */
    @Nullable
    SessionReadable getReadableSession(@Nullable String deviceInfo);

    /**
     * 更新会话
     * @param deviceInfo 设备信息
     * @param sessionId 会话ID
     * @param sessionSecretKey 会话密钥
     * @return true表示更新成功， false 失败
     */
    boolean updateSession(@Nullable String deviceInfo, @Nullable String sessionId, @Nullable byte[] sessionSecretKey);

    /**
     * 删除会话
     * @param deviceInfo 设备信息
     * @return true 删除成功
     */
    boolean deleteSession(@Nullable String deviceInfo);

}
