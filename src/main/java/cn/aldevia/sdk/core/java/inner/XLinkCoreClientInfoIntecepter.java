/*
 * Default ClientInfoInterceptor that forwards each request to XLinkCoreSDK.obtainClientInfo. It
 * passes the client tag and callback through unchanged and returns the SDK's Task, which
 * ClientInfoHelper keeps for later cancellation.
 */
package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;

import org.jetbrains.annotations.NotNull;

/**
 * 获取客户端的详细信息 默认实现
 */

public class XLinkCoreClientInfoIntecepter implements ClientInfoInterceptor {

    @Override
    public Task doObtainClientInfo(@NotNull String ipAndPortStr, XLinkCoreSDK.Callback<XLinkCoreDevice> callback) {

        return XLinkCoreSDK.getInstance().obtainClientInfo(ipAndPortStr, callback);

    }

}
