/*
 * Fetches client information for a gateway address by building an
 * XLinkGatewayLocalGetClientInfoTask, starting it through XLinkSDK and returning that task.
 * Results reach the optional callback: on completion the device goes to onSuccess, and on error
 * the throwable is wrapped by XLinkErrorCodeHelper before onFail.
 */
package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalGetClientInfoTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import org.jetbrains.annotations.NotNull;

public class XLinkGatewayClientInfoInterceptor implements ClientInfoInterceptor {
    @Override
    public Task doObtainClientInfo(@NotNull String addrInfo, XLinkCoreSDK.Callback<XLinkCoreDevice> callback) {
        XLinkGatewayLocalGetClientInfoTask task = XLinkGatewayLocalGetClientInfoTask.newBuilder()
                .setClientAddress(addrInfo)
                .setListener(new TaskListenerAdapter<XLinkCoreDevice>() {
                    @Override
                    public void onComplete(Task<XLinkCoreDevice> task, XLinkCoreDevice device) {
                        // A null callback is allowed; the outcome is then dropped.
                        if (callback != null) {
                            callback.onSuccess(device);
                        }
                    }

                    @Override
                    public void onError(Task<XLinkCoreDevice> task, Throwable throwable) {
                        if (callback != null) {
                            // Errors are converted so the callback always receives the core SDK's
                            // exception form instead of the raw throwable.
                            callback.onFail(XLinkErrorCodeHelper.wrapXLinkCoreException(throwable));
                        }
                    }
                })
                .build();
        // The task is handed to XLinkSDK.startTask before being returned to the caller.
        XLinkSDK.startTask(task);
        return task;
    }
}
