package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.XLinkInterceptor;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;

import org.jetbrains.annotations.NotNull;

/**
 * Description : 获取客户端详细信息的拦截器
 */
public interface ClientInfoInterceptor extends XLinkInterceptor {


    /**
     * 获取客户端的详细信息
     * @param clientTag Client的 ip＋prot，也就是Client的唯一标识符 例如："/192.168.1.223:37696"
     * @param callback 获取结果的回调
     * @return 包装的 Task 对象
     */
    Task doObtainClientInfo(@NotNull String clientTag, XLinkCoreSDK.Callback<XLinkCoreDevice> callback);

}
