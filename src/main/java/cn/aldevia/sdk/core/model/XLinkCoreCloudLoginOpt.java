/*
 * Gathers the options used to log in to a cloud session: user id, auth string, auth resource, an
 * SSL factory provider and an HTTP tunnel flag. Each value is held exactly as set, with no checks;
 * unset references stay null and the user id stays 0.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.core.java.SSLFactoryProviderable;

/**
 * <p>
 * 仅仅连接本地ServerConnection会话使用
 * </p>
 */
public class XLinkCoreCloudLoginOpt {

    private int mUserId;

    private String mAuth;

    private String mAuthResource;

    private SSLFactoryProviderable mSSLFactoryProvider;

    /**
     * Off unless setEnableHTTPTunnel(true) is called.
     */
    private boolean mEnableHTTPTunnel = false;

    public String getAuthResource() {
        return mAuthResource;
    }

    public void setAuthResource(String auth) {
        this.mAuthResource = auth;
    }

    /**
     *
     * @return UserId
     */
    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    /**
     *
     * @return mAuth
     */
    public String getAuth() {
        return mAuth;
    }

    public void setAuth(String auth) {
        this.mAuth = auth;
    }

    /**
     * 设置SSLFactory提供者接口
     * @param provider SSLFactory提供者
     */
    public void setSSLFactoryProvider(SSLFactoryProviderable provider) {
        mSSLFactoryProvider = provider;
    }

    public SSLFactoryProviderable getSSLFactoryProvider() {
        return mSSLFactoryProvider;
    }

    /**
     * 设置primary是否使用HTTP隧道
     * 默认为false
     * @param enable
     */
    public void setEnableHTTPTunnel(boolean enable) {
        mEnableHTTPTunnel = enable;
    }

    public boolean isEnableHTTPTunnel() {
        return mEnableHTTPTunnel;
    }
}
