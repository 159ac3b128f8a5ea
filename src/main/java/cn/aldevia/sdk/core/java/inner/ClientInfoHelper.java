/*
 * Tracks in-flight requests for a local client's device details, one Task per client tag of the
 * form "/ip:port". startObtaining hands the request to the installed ClientInfoInterceptor and
 * records the returned Task. The callback removes the entry and, on success, passes the device to
 * XLinkCoreDeviceManager. On failure the request restarts as long as XLinkLocalMqttBroker still
 * reports the client connected and cancelAll is not running. setInterceptor must be called first,
 * or requests are silently skipped.
 */
package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.java.mqtt.XLinkLocalMqttBroker;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Description : 协助获取客户端的详细信息，比如设备的Mac,Pid
 */
public final class ClientInfoHelper {

    private static final String TAG = "ClientInfoHelper";

    private static class Holder {
        private static final ClientInfoHelper instance = new ClientInfoHelper();
    }

    public static ClientInfoHelper getInstance() {
        return Holder.instance;
    }

    /**
     * Performs the actual fetch; while it is null, startObtaining does nothing.
     */
    private ClientInfoInterceptor interceptor;

    /**
     * True only while cancelAll runs, so a failure callback reached during cancellation does not
     * start a new request.
     */
    private boolean clearing = false;

    /**
     * A key being present means a request is pending for that client; entries are removed here and
     * in ClientInfoCallback, and the map rejects null keys.
     */
    private Map<String, Task> pendingTasks = new ConcurrentHashMap<>();

    private ClientInfoHelper() {

    }

    public void setInterceptor(@NotNull ClientInfoInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * 当前是否在获取该 Client 的信息
     * @param client Client的 ip＋prot，也就是Client的唯一标识符，不能为空 例如："/192.168.1.10:6033"
     * @return Client的标识符非空，且正在被获取时，返回true，其他情况返回false
     */
    boolean isObtaining(String client) {

        // A null or empty tag is never reported as pending.
        if (StringUtil.isEmpty(client)) {
            return false;
        }

        return pendingTasks.containsKey(client);

    }

    /**
     * 开始获取 Client 的信息
     * @param clientTag Client的 ip＋prot，也就是Client的唯一标识符，不能为空 例如："/192.168.1.10:6033"
     */
    void startObtaining(String clientTag) {

        if (clientTag == null || interceptor == null) {
            return;
        }

        // A second call for the same tag overwrites the stored Task without cancelling the earlier
        // one.
        Task task = requestClientInfo(clientTag);

        pendingTasks.put(clientTag, task);

    }

    /**
     * 取消该 Client 的信息获取
     * @param clientTag Client的 ip＋prot，也就是Client的唯一标识符，不能为空 例如："/192.168.1.10:6033"
     */
    void cancelObtaining(String clientTag) {

        // Unknown tags are ignored; a null tag throws, because ConcurrentHashMap.get rejects null
        // keys.
        Task task = pendingTasks.get(clientTag);

        if (task != null) {
            task.cancel();
            pendingTasks.remove(clientTag);
        }

    }

    void cancelAll() {

        clearing = true;

        // The values view is live, so all tasks are cancelled first and the map is cleared only
        // after the loop.
        Collection<Task> tasks = pendingTasks.values();

        for (Task task : tasks) {

            if (task != null) {
                task.cancel();
            }

        }

        pendingTasks.clear();

        clearing = false;

    }

    /**
     * 调用接口，发起获取 Client 信息的请求
     */
    private Task requestClientInfo(@NotNull String clientTag) {

        XLog.d(TAG, "obtain client info for:" + clientTag);

        ClientInfoCallback clientInfoCallback = new ClientInfoCallback(clientTag);

        return interceptor.doObtainClientInfo(clientTag, clientInfoCallback);

    }

    /**
     * 获取信息的结果操作
     */
    private static class ClientInfoCallback implements XLinkCoreSDK.Callback<XLinkCoreDevice> {

        /**
         * Client tag used both to remove the pending entry and to report the result.
         */
        String address;

        ClientInfoCallback(@NotNull String address) {
            this.address = address;
        }

        @Override
        public void onSuccess(XLinkCoreDevice deviceInfo) {

            XLog.d(TAG, "success get [ip:port] = " + address + " \ndeviceInfo = " + deviceInfo);

            // Removed before notifying, so isObtaining already returns false while the device
            // manager handles the result.
            ClientInfoHelper.getInstance().pendingTasks.remove(address);

            XLinkCoreDeviceManager.getInstance().notifyClientInfoObtained(address, deviceInfo);

        }

        @Override
        public void onFail(XLinkCoreException e) {


            // Failures with this error code are only logged: the pending entry stays in the map
            // and no retry starts.
            if (e.getErrorCode() == 400207) {

                XLog.e(TAG, e.toString());

                return;

            }

            // Cleared first so that the retry below stores its new Task under the same tag.
            ClientInfoHelper.getInstance().pendingTasks.remove(address);

            // Retries only while the broker still holds a connection for this client and no
            // cancelAll is in progress, so a connected client that keeps failing is retried after
            // every failure.
            if (XLinkLocalMqttBroker.getInstance().isClientConnected(address) &&
                    !ClientInfoHelper.getInstance().clearing) {

                ClientInfoHelper.getInstance().startObtaining(address);

                XLog.d(TAG, "[ip:port] = " + address + ",client for getting device fail and try restart getting again");

            } else {

                XLog.d(TAG, "[ip:port] = " + address + ",client not exist and do nothing");

                ClientInfoHelper.getInstance().cancelObtaining(address);

            }

        }

    }

}
