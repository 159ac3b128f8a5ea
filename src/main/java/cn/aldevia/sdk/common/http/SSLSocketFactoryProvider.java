/*
 * Supplies an optional SSLSocketFactory for HTTP connections; returning null signals that none
 * should be initialized.
 */
package cn.aldevia.sdk.common.http;

import javax.net.ssl.SSLSocketFactory;

import org.jetbrains.annotations.Nullable;

public interface SSLSocketFactoryProvider {
    /**
     * 返回SSLSocketFactory
     * <p>返回null表示不初始化SSLSocketFactory</p>
     *
     * @return
     */
    @Nullable
    SSLSocketFactory getSSLSocketFactory();
}
