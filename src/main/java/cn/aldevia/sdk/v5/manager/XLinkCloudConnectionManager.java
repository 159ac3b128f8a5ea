/*
 * Keeps the app's MQTT link to the cloud through the shared CloudMQTTClientManager, optionally
 * checking the user's access token first. connectCloud records the login state in a
 * LoginParamsHolder and, when asked, runs an XLinkCheckAccessTokenTask. Only when that check
 * succeeds does it register its two nested listeners and start the client; disconnect reverses
 * this and clears the retry flags. State changes from the client go first to the listener in the
 * SDK config and then to every registered XLinkCloudListener. Data and events go to an
 * XLinkCloudDataDispatcher bound to the main looper. connectCloud and disconnect are synchronized,
 * and they share the holder's fields with the token-check callbacks.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.restful.api.app.UserApi;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.handler.XLinkHandlerHelper;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.mqtt.CloudMQTTClientManager;
import cn.aldevia.sdk.core.java.mqtt.CloudDataListener;
import cn.aldevia.sdk.core.java.mqtt.CloudStateListener;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreEventNotify;
import cn.aldevia.sdk.core.model.XLinkCoreSysEvent;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.listener.XLinkCloudListener;
import cn.aldevia.sdk.v5.model.EventNotify;
import cn.aldevia.sdk.v5.module.http.XLinkCheckAccessTokenTask;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jetbrains.annotations.Nullable;

/**
 * 维护和服务端的连接功能
 */

public class XLinkCloudConnectionManager {
    private static final String TAG = "XLinkCloudConnectionManager";

    /**
     * Passed to setDependenceTimeout for every access-token check task; 15 * 1000 = 15000.
     */
    public final static int TIMEOUT_CHECK_TOKEN_EXPIRED = 15 * 1000;

    /**
     * Login and retry state that connectCloud, disconnect and the token-check callbacks all read
     * and write.
     */
    private final LoginParamsHolder mParamsHolder;
    /**
     * A copy-on-write set, so the fan-out loops iterate a snapshot and a listener may add or
     * remove listeners from inside a callback.
     */
    private final Set<XLinkCloudListener> mCloudListeners;
    /**
     * Created once per manager and handed to CloudMQTTClientManager in innerConnect; disconnect
     * removes these same instances, so they must not be replaced between calls.
     */
    private final CMCloudEventListenerImpl mCMEventListenerImpl;
    private final CloudStateListener mCMStateListenerImpl;

    /**
     * The nested state listener and the token-check callbacks reach the manager through this, so
     * they act on the holder's instance, not on one built with the public constructor.
     */
    public static XLinkCloudConnectionManager getInstance() {
        return XLinkCloudConnectionManager.LazyHolder.instance;
    }

    public XLinkCloudConnectionManager() {
        mParamsHolder = new LoginParamsHolder();
        mCloudListeners = new CopyOnWriteArraySet<>();
        mCMEventListenerImpl = new CMCloudEventListenerImpl();
        mCMStateListenerImpl = new CMCloudStateListenerImpl();
    }

    private static class LazyHolder {
        private final static XLinkCloudConnectionManager instance = new XLinkCloudConnectionManager();
    }

    /**
     * 主动和云端断开链接
     */
    public synchronized void disconnect() {
        XLog.d(TAG, "disconnect cloud connection");
        // Both flags are cleared first so that a token-check onError still running sees reconnect
        // as false and does not schedule another check.
        mParamsHolder.connectEnabled = false;
        mParamsHolder.reconnect = false;
        mParamsHolder.cancelCheckTask();
        CloudMQTTClientManager.getInstance().removeCMCloudStateListener(mCMStateListenerImpl);
        CloudMQTTClientManager.getInstance().removeCMEventListener(mCMEventListenerImpl);
        CloudMQTTClientManager.getInstance().stop();
    }

    /**
     * 获取云端连接的RTT
     */
    public int getCloudRTT() {
        return CloudMQTTClientManager.getInstance().getRTTs();
    }

    /**
     * 尝试立即重连云端
     */
    public void retryCloudConnectionImmediately() {
        CloudMQTTClientManager.getInstance().retryConnectionImmediately();
    }

    /**
     * 云端链接是否已经建立
     */
    public boolean isCloudConnected() {
        return CloudMQTTClientManager.getInstance().isCMCloudConnected();
    }

    /**
     * 获取和云端链接的链接状态
     */
    public CloudConnectionState getConnectionState() {
        return CloudMQTTClientManager.getInstance().getCMConnectionState();
    }

    /**
     * Null and already-registered listeners are ignored.
     */
    public void addCloudListener(XLinkCloudListener observer) {
        if (observer != null && !mCloudListeners.contains(observer))
            mCloudListeners.add(observer);

    }

    /**
     * Null or unknown listeners are ignored.
     */
    public void removeCloudListener(XLinkCloudListener observer) {
        if (observer != null && mCloudListeners.contains(observer))
            mCloudListeners.remove(observer);
    }

    public void init() {
        CloudMQTTClientManager.getInstance().init();
    }

    public void deinit() {
        CloudMQTTClientManager.getInstance().deinit();
    }

    /**
     * 连接云端
     */
    public synchronized void connectCloud(boolean isCheckToken) {
        // A connection needs a positive uid, a non-empty auth string and a non-empty access token;
        // otherwise the call only logs, leaving the flags and any running check untouched.
        if (isInvalidUserInfo()) {
            XLog.e(TAG, "user info is invalid before CM connection checking");
        } else {
            // With isCheckToken, the token is validated by a task first and the client starts only
            // from onComplete; without it, the client starts at once and no retry is armed.
            if (isCheckToken) {
                // A running check for the same token is kept and this call returns; a running
                // check for an older token is cancelled and replaced. Example: a check started
                // with token A, the user now holds B, so A's task is cancelled and a new one for B
                // is built.
                if (mParamsHolder.checkTask != null &&
                        mParamsHolder.checkTask.getState() == Task.State.RUNNING) {
                    String currentToken = XLinkUserManager.getInstance().getAccessToken();
                    if (StringUtil.equals(mParamsHolder.accessToken, currentToken)) {
                        XLog.d(TAG, "token is the same and be checking..., token: " + currentToken);
                        return;
                    }
                    mParamsHolder.cancelCheckTask();
                    mParamsHolder.accessToken = null;
                }
                XLog.d(TAG, "begin a new token checking...");
                // Setting reconnect to true arms the retry path in onError; accessToken records
                // which token this check validates, so onError can tell whether the user's token
                // changed in the meantime.
                mParamsHolder.reconnect = true;
                mParamsHolder.connectEnabled = true;
                mParamsHolder.accessToken = XLinkUserManager.getInstance().getAccessToken();
                // setDependenceTimeout returns a wider builder type, hence the cast back before
                // setListener.
                mParamsHolder.checkTask = ((XLinkCheckAccessTokenTask.Builder) XLinkCheckAccessTokenTask.newBuilder()
                        .setDependenceTimeout(TIMEOUT_CHECK_TOKEN_EXPIRED))
                        .setListener(new TaskListenerAdapter<UserApi.UserInfoResponse>() {
                            @Override
                            public void onError(Task<UserApi.UserInfoResponse> task, Throwable throwable) {
                                XLog.d(TAG, "checking token onError: " + throwable.toString());
                                // Cleared before any retry, so the nested connectCloud call does
                                // not find this finished task and return early; a check that
                                // has replaced this one stays.
                                if (mParamsHolder.checkTask == task) {
                                    mParamsHolder.checkTask = null;
                                }
                                String currentAccessToken = XLinkUserManager.getInstance().getAccessToken();
                                int errCode = XLinkErrorCodeHelper.getErrorCodeFromException(throwable);
                                boolean retry = false;
                                // The token changed since the check began: with connectEnabled, a
                                // fresh connectCloud runs for the new token, otherwise the retry
                                // flag decides. Example: a check for A fails while the user now
                                // has B and connectEnabled is true, so connectCloud(reconnect)
                                // starts a check for B.
                                if (!StringUtil.equals(mParamsHolder.accessToken, currentAccessToken)) {
                                    XLog.d(TAG, "token for CM cloud login is invalid but new token is different");
                                    if (mParamsHolder.connectEnabled)   {
                                        getInstance().connectCloud(mParamsHolder.reconnect);
                                    } else {
                                        retry = true;
                                    }
                                } else {
                                    // Same token: these two error codes are treated as an expired
                                    // token and handed to reauthorization with no retry; any other
                                    // error is retried.
                                    if (errCode == 4031021
                                            || errCode == 4001010) {
                                        XLog.e(TAG, "token expired");
                                        XLog.e(TAG, "user need to reauthorization: ");
                                        XLinkUserManager.getInstance().onReauthorization();
                                    } else {
                                        retry = true;
                                    }
                                }
                                // Retries only while reconnect is still true, so a disconnect in
                                // between ends the loop; the 3000 ms sleep blocks the callback's
                                // thread before the new check starts.
                                if (retry && mParamsHolder.reconnect) {
                                    XLog.d(TAG, "retry checking token");
                                    try {
                                        Thread.sleep(3000L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    getInstance().connectCloud(true);
                                }
                            }

                            @Override
                            public void onComplete(Task<UserApi.UserInfoResponse> task, UserApi.UserInfoResponse result) {
                                XLog.d(TAG, "token is valid, now connect cloud");
                                // The client is started first, then checkTask is cleared so the
                                // next connectCloud(true) builds a fresh check.
                                innerConnect();
                                mParamsHolder.checkTask = null;
                            }
                        })
                        .build();
                XLinkSDK.startTask(mParamsHolder.checkTask);
            } else {
                // The direct path cancels any pending check and sets reconnect to false, which
                // disarms the retry branch in a check's onError.
                mParamsHolder.cancelCheckTask();
                mParamsHolder.reconnect = false;
                mParamsHolder.connectEnabled = true;
                mParamsHolder.accessToken = XLinkUserManager.getInstance().getAccessToken();
                innerConnect();
            }
        }
    }

    /**
     * Registers both listeners and starts the shared client; the return value is always 0, and
     * connectCloud ignores it.
     */
    private int innerConnect() {
        CloudMQTTClientManager.getInstance().addCMCloudStateListener(mCMStateListenerImpl);
        CloudMQTTClientManager.getInstance().addCMEventListener(mCMEventListenerImpl);
        CloudMQTTClientManager.getInstance().start();
        return 0;
    }

    /**
     * Example: a uid of 0 or an empty access token makes this true whatever the other values are.
     */
    private boolean isInvalidUserInfo() {
        int uid = XLinkUserManager.getInstance().getUid();
        String authString = XLinkUserManager.getInstance().getAuthString();
        String accessToken = XLinkUserManager.getInstance().getAccessToken();
        return uid <= 0 || StringUtil.isEmpty(authString) || StringUtil.isEmpty(accessToken);
    }

    /**
     * Runs on the dispatcher's handler after an event notify has been converted, and delivers it
     * to each registered listener.
     */
    void handleEventNotify(EventNotify notify) {
        for (XLinkCloudListener listener : mCloudListeners) {
            listener.onEventNotify(notify);
        }
    }

    /**
     * Shared by connectCloud, disconnect and the token-check callbacks; checkTask is null whenever
     * no check is pending.
     */
    private static class LoginParamsHolder {
        Task checkTask;
        String accessToken;
        boolean reconnect;
        boolean connectEnabled;
        /**
         * When no check exists, this only resets the field to null.
         */
        void cancelCheckTask() {
            if (checkTask != null) checkTask.cancel();
            checkTask = null;
        }
    }

    /**
     * The config listener is optional and receives every state change before the registered
     * listeners do.
     */
    private void notifyConfigCloudListenerCallback(CloudConnectionState state) {
        XLinkCloudListener listener = XLinkSDK.getConfig().getXLinkCloudListener();
        if (listener != null) {
            listener.onCloudStateChanged(state);
        }
    }

    private void notifyConnectionStateChanged(CloudConnectionState connectionState, int errorCode) {
        notifyConfigCloudListenerCallback(connectionState);
        synchronized (mCloudListeners){
            for(XLinkCloudListener listener : mCloudListeners){
                listener.onCloudStateChanged(connectionState);
            }
        }
    }

    private static class CMCloudStateListenerImpl implements CloudStateListener {

        @Override
        public void onCMStateChanged(CloudConnectionState state, Throwable throwable) {
            // Only CONNECTED, CONNECTING and DISCONNECTED are forwarded, each with error code 0;
            // any other state is dropped.
            int errorCode = 0;
            switch (state) {
                case CONNECTED: {
                    XLinkCloudConnectionManager.getInstance().notifyConnectionStateChanged(CloudConnectionState.CONNECTED, errorCode);
                    break;
                }
                case CONNECTING: {
                    XLinkCloudConnectionManager.getInstance().notifyConnectionStateChanged(CloudConnectionState.CONNECTING, errorCode);
                    break;
                }
                case DISCONNECTED: {
                    XLinkCloudConnectionManager.getInstance().notifyConnectionStateChanged(CloudConnectionState.DISCONNECTED, errorCode);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Event notifies are posted to the dispatcher's looper, while system events and data points
     * are handled on the client's calling thread.
     */
    private static class CMCloudEventListenerImpl implements CloudDataListener{

        final XLinkCloudDataDispatcher dispatcher;

     /**
      * The dispatcher is bound to the main looperable, so EventNotify delivery to listeners
      * happens there.
      */
     public CMCloudEventListenerImpl(){
         dispatcher = new XLinkCloudDataDispatcher(XLinkHandlerHelper.getInstance().getMainLooperable());
     }

        @Override
        public void onEventNotify(XLinkCoreEventNotify notify) {
            dispatcher.dispatchEventNotify(notify);
        }

        @Override
        public void onSysEvent(XLinkCoreSysEvent sysEvent) {
         dispatcher.dispatchSysEvent(sysEvent);
        }

        @Override
        public void onDataPointUpdateCloud(int messageType, @Nullable String devUid, List<XLinkCoreDataPoint> datapoints) {
            dispatcher.handleCloudDataPoints(messageType,devUid,datapoints);
        }
    }
}
