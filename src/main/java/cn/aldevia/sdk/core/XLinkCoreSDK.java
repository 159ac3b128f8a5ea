/*
 * Singleton front end over a core SDK implementation and the one MQTT client it creates in start.
 * Each request method takes a fresh message id from a shared counter, parks the caller's Callback
 * in a map under that id, and passes the id to the core; the anonymous core callback later matches
 * the reply by client instance id and message id, removes the callback and completes it.
 * Registered listeners receive device connection and session state broadcasts. The expected order
 * is init, then start, then requests, then stop and deinit; init also builds a daemon message loop
 * whose action passes each message along a chain of registered actions.
 */
package cn.aldevia.sdk.core;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.handler.XHandlerable;
import cn.aldevia.sdk.common.handler.XLinkHandlerHelper;
import cn.aldevia.sdk.common.handler.XLooperable;
import cn.aldevia.sdk.common.handler.XMessageable;
import cn.aldevia.sdk.common.handler.XMsgHandleAction;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.XLinkCoreSDKInterfaceJavaImpl;
import cn.aldevia.sdk.core.java.encrypt.DataCipher;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.model.XLinkCoreCloudSessionState;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreLocalConnectionState;
import cn.aldevia.sdk.core.model.XLinkCoreLocalSessionState;
import cn.aldevia.sdk.core.model.XLinkCoreOpenLocalSessionResult;
import cn.aldevia.sdk.core.model.XLinkCoreOption;
import cn.aldevia.sdk.core.model.XLinkCorePairingEvent;
import cn.aldevia.sdk.core.model.XLinkCorePairingOpt;
import cn.aldevia.sdk.core.model.XLinkCorePairingResult;
import cn.aldevia.sdk.core.model.XLinkCoreStartOpt;
import cn.aldevia.sdk.core.model.XLinkCoreXLinkMQTTClient;
import cn.aldevia.sdk.core.util.Advertiser;
import cn.aldevia.sdk.task.Task;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.paho.mqttsn.gateway.utils.GatewayLogger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XLinkCoreSDK {

    private static final String TAG = "XLinkCoreSDK";

    /**
     * Copy-on-write, so the core callback can iterate listeners while other threads add or remove
     * them, without a ConcurrentModificationException.
     */
    private List<Listener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Set true only as the last step of start and false in stop; checkIfSdkStarted reads it to
     * gate every request method.
     */
    private boolean mStarted = false;

    /**
     * Assigned by init and cleared by deinit; start does nothing while it is null.
     */
    private XLinkCoreSDKInterface mCoreImpl;

    /**
     * Created in start and nulled in stop; its instance id is sent with every request, and the
     * core callback compares against it to drop events from other client instances.
     */
    private XLinkCoreXLinkMQTTClient mXLinkCoreXLinkMQTTClient;

    /**
     * Pending request callbacks keyed by message id. takeCallback removes each entry once its
     * reply arrives, and stop removes all of them at once.
     */
    private Map<Integer, Callback> mCallbackMap = new ConcurrentHashMap<>();

    /**
     * The initial 100000 is replaced on every start: start sets it to 1, so core init gets id 2,
     * client creation gets 3, and requests number from 4 upward.
     */
    private AtomicInteger mMsgId = new AtomicInteger(100000);

    /**
     * Private so the only instance is the one LazyHolder creates.
     */
    private XLinkCoreSDK(){
        super();
    }

    /**
     * Holder-class idiom: the instance is built on first call, and JVM class initialisation
     * guarantees it is built once even under concurrent first calls.
     */
    public static XLinkCoreSDK getInstance(){
        return XLinkCoreSDK.LazyHolder.instance;
    }

    /**
     * Receives every reply and event from the core. Most handlers follow one pattern: ignore the
     * event unless its instance id matches the current client, take and remove the pending
     * callback for msgId, then call onSuccess or onFail from the reported code.
     */
    private XLinkCoreCallback mCoreCallback = new XLinkCoreCallback() {
        @Override
        public void onPairing(int instanceId, int msgId, XLinkCorePairingEvent event, XLinkCoreDevice device, XLinkCorePairingResult result) {
            // A non-zero code from the helper decides failure, but the exception carries the raw
            // result.getResult() rather than the translated code.
            if (instanceId == mXLinkCoreXLinkMQTTClient.getInstanceId()) {
                int errorCode = XLinkErrorCodeHelper.getResultCodeFromCode(result.getResult());
                Callback callback = takeCallback(msgId);
                if (callback != null) {
                    if (errorCode != 0) {
                        callback.onFail(new XLinkCoreException("pairing fail", result.getResult()));
                    } else {
                        callback.onSuccess(result);
                    }
                }
            }
        }

        @Override
        public void onLocalSessionStateChanged(int instanceId, int msgId, XLinkCoreLocalSessionState state, XLinkCoreOpenLocalSessionResult result, Throwable error) {
            // A non-null error is cast to XLinkCoreException, so the core must report local
            // session errors as that type. Success passes the open-session result even for a close
            // request.
            if(instanceId == mXLinkCoreXLinkMQTTClient.getInstanceId()){
                Callback callback = takeCallback(msgId);
                if (callback != null) {
                    if (error != null) {
                        callback.onFail((XLinkCoreException) error);
                    } else {
                        callback.onSuccess(result);
                    }
                }
                // Listeners are told separately from the callback, even when no callback was
                // pending. This happens only when a result exists and its session id maps to a
                // non-empty device tag in the device manager.
                if (result != null) {
                    String tag = XLinkCoreDeviceManager.getInstance().getDeviceTagBySessionId(result.getSessionId());
                    if (!StringUtil.isEmpty(tag) ){
                        if (null != mListeners && mListeners.size() != 0) {
                            for (Listener l : mListeners) {
                                if (l != null) {
                                    l.onDeviceLocalSessionStateChanged(state, tag);
                                }
                            }
                        }
                        if (state == XLinkCoreLocalSessionState.SESSION_STATE_CLOSED) {
                            XLog.d(TAG, "local session closed device: " + tag);
                        }
                    }

                }
            }
        }

        @Override
        public void onCloudSessionStateChanged(int instanceId, int msgId, XLinkCoreCloudSessionState state, int error, XLinkCoreDevice device) {
            if(instanceId == mXLinkCoreXLinkMQTTClient.getInstanceId()){
                // Only the open and open-fail states complete an open request, and only closed and
                // close-fail complete a close request. Any other state leaves the pending entry in
                // the map. Failures use the fixed code 400101 because this callback's int error is
                // not forwarded.
                if (state == XLinkCoreCloudSessionState.SESSION_STATE_OPEN || state == XLinkCoreCloudSessionState.SESSION_STATE_OPEN_FAIL) {
                    Callback callback = takeCallback(msgId);
                    if (callback != null) {
                        if (state == XLinkCoreCloudSessionState.SESSION_STATE_OPEN) {
                            callback.onSuccess(device);
                        } else {
                            callback.onFail(new XLinkCoreException("open cloud device session fail", 400101));
                        }
                    }
                } else if (state == XLinkCoreCloudSessionState.SESSION_STATE_CLOSED || state == XLinkCoreCloudSessionState.SESSION_STATE_CLOSE_FAIL) {
                    Callback callback = takeCallback(msgId);
                    if (callback != null) {
                        if (state == XLinkCoreCloudSessionState.SESSION_STATE_CLOSED) {
                            callback.onSuccess(device);
                        } else {
                            callback.onFail(new XLinkCoreException("close cloud device session fail", 400101));
                        }
                    }
                }

                // The broadcast goes out for every cloud session state, including those that
                // completed no callback, as long as a device is present.
                if (device != null) {
                    if (null != mListeners && mListeners.size() != 0) {
                        for (Listener l : mListeners) {
                            if (l != null) {
                                l.onDeviceCloudSessionStateChanged(state, device);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onDeviceInfoChanged(int instanceId, String mac, XLinkCoreDevice device, boolean checkSign) {
            // Unlike the other handlers, this one has no instance id check. A checkSign of true
            // maps to CONNECTED, and anything else maps to DISCONNECTED.
            XLinkCoreLocalConnectionState connectionState = checkSign ?
                    XLinkCoreLocalConnectionState.CONNECTED : XLinkCoreLocalConnectionState.DISCONNECTED;

            notifyDeviceLocalConnectedStateChanged(connectionState, device);
        }

        @Override
        public void onSubscribeDevice(int instanceId, int msgId, int resultCode, int topicId, Throwable error) {
            // Success delivers the topic id. Any non-zero resultCode fails with the supplied
            // Throwable, cast to XLinkCoreException.
            if(instanceId == mXLinkCoreXLinkMQTTClient.getInstanceId()){
                Callback callback = takeCallback(msgId);
                if (callback != null) {
                    if (resultCode == 0) {
                        callback.onSuccess(topicId);
                    } else {
                        callback.onFail((XLinkCoreException) error);
                    }
                }
            }
        }

        @Override
        public void onSetDataPointLocal(int instanceId, int msgId, int resultCode, XLinkCoreDevice device) {
            // On success the callback gets the device rather than the data points that were
            // written.
            if(instanceId == mXLinkCoreXLinkMQTTClient.getInstanceId()){
                Callback callback = takeCallback(msgId);
                if (callback != null) {
                    if (resultCode != 0) {
                        callback.onFail(new XLinkCoreException("set datapoint local fail", resultCode));
                    } else {
                        callback.onSuccess(device);
                    }
                }
            }
        }

        @Override
        public void onGetDataPointLocal(int instanceId, int msgId, int resultCode, XLinkCoreDevice device, List<XLinkCoreDataPoint> list) {
            // On success the callback gets the list the device reported. A non-zero resultCode
            // becomes the exception's code.
            if(instanceId == mXLinkCoreXLinkMQTTClient.getInstanceId()){
                Callback callback = takeCallback(msgId);
                if (callback != null) {
                    if (resultCode != 0) {
                        callback.onFail(new XLinkCoreException("get datapoint local fail", resultCode));
                    } else {
                        callback.onSuccess(list);
                    }
                }
            }
        }

        @Override
        public void onLocalGetTicket(int instanceId, XLinkCoreDevice device, int msgId, byte[] ticket, Throwable error) {
            // Success or failure is decided by whether error is present, not by the ticket bytes;
            // a null ticket with no error still counts as success.
            if(instanceId == mXLinkCoreXLinkMQTTClient.getInstanceId()){
                Callback callback = takeCallback(msgId);
                if (callback != null) {
                    if (error != null) {
                        callback.onFail((XLinkCoreException) error);
                    } else {
                        callback.onSuccess(ticket);
                    }
                }
            }
        }

        @Override
        public void onSetDataPointCloud(int instanceId, XLinkCoreDevice device, int msgId, int resultCode) {
            // Mirrors the local set handler: a non-zero resultCode fails with that code, and
            // otherwise the device is returned.
            if(instanceId == mXLinkCoreXLinkMQTTClient.getInstanceId()){
                Callback callback = takeCallback(msgId);
                if (callback != null) {
                    if (resultCode != 0) {
                        callback.onFail(new XLinkCoreException("set datapoint cloud fail", resultCode));
                    } else {
                        callback.onSuccess(device);
                    }
                }
            }
        }

        @Override
        public void onGetDataPointCloud(int instanceId, XLinkCoreDevice device, int msgId, int resultCode, List<XLinkCoreDataPoint> list) {
            // The cloud counterpart of onGetDataPointLocal. The list goes to the callback only
            // when resultCode is 0.
            if(instanceId == mXLinkCoreXLinkMQTTClient.getInstanceId()){
                Callback callback = takeCallback(msgId);
                if (callback != null) {
                    if (resultCode != 0) {
                        callback.onFail(new XLinkCoreException("get datapoint cloud fail", resultCode));
                    } else {
                        callback.onSuccess(list);
                    }
                }
            }
        }


        @Override
        public void onCloudGetTicket(int instanceId, XLinkCoreDevice device, int msgId, int resultCode, byte[] ticket) {
            // Success is decided by resultCode alone, and the ticket bytes are handed over as
            // given.
            if(instanceId == mXLinkCoreXLinkMQTTClient.getInstanceId()){
                Callback callback = takeCallback(msgId);
                if (callback != null) {
                    if (resultCode != 0) {
                        callback.onFail(new XLinkCoreException("get ticket cloud fail", resultCode));
                    } else {
                        callback.onSuccess(ticket);
                    }
                }
            }
        }

        @Override
        public void onGetDeviceInfo(int instanceId, int msgId, String mac, XLinkCoreDevice device, Throwable error) {
            // Success is decided by whether device is present, not by error. When device is null,
            // the helper wraps error into an XLinkCoreException.
            if(instanceId == mXLinkCoreXLinkMQTTClient.getInstanceId()){
                Callback callback = takeCallback(msgId);
                if (callback != null) {
                    if (device != null) {
                        callback.onSuccess(device);
                    } else {
                        callback.onFail(XLinkErrorCodeHelper.wrapXLinkCoreException(error));
                    }
                }
            }
        }

        // Gets and then removes the entry, so each id completes at most once. It returns null and
        // logs a warning when the request passed no callback, when stop already cleared the map,
        // or when a second reply arrives for the same id.
        private Callback takeCallback(int msgId) {
            Callback callback = mCallbackMap.get(msgId);
            if (callback == null) {
                XLog.w(TAG, "callback for msgId[" + msgId + "] is null");
            }
            mCallbackMap.remove(msgId);
            return callback;
        }
    };

    /**
     * Selects the Java core implementation and builds a separate looper and handler for daemon
     * messages. It then installs the fan-out action on that handler. This must run before start,
     * which returns early while the core implementation is null.
     */
    public synchronized void init() {
        mCoreImpl = XLinkCoreSDKInterfaceJavaImpl.getInstance();
        
        XLooperable independentLooperable = XLinkHandlerHelper.getInstance().newIndependentLooperable();
        mDaemonHandler = XLinkHandlerHelper.getInstance().getHandlerable(independentLooperable);
        XLinkHandlerHelper.getInstance().prepareLooperable(mDaemonHandler, independentLooperable);
        mDaemonHandleAction = new DaemonHandleActionImpl();
        mDaemonHandler.setXHandleMsgAction(mDaemonHandleAction);

        // Gateway logging is set to level 1 when the config enables logs and to level 3 otherwise.
        GatewayLogger.setLogLevel(XLinkCoreConfig.getInstance().getEnableLog() ? 1 : 3);
    }

    /**
     * Expects a prior init, because it dereferences the daemon handler and action. The looper is
     * quit before the action is detached and cleared, so no message is dispatched to a
     * half-cleared chain. This clears only the core reference and does not call stop.
     */
    public synchronized void deinit() {
        mCoreImpl = null;

        mDaemonHandler.getXLooper().quitXLooper();
        mDaemonHandler.setXHandleMsgAction(null);
        mDaemonHandleAction.clear();
        mDaemonHandler.releaseXHandler();

        mDaemonHandler = null;
        mDaemonHandleAction = null;
    }


    /**
     * Returns silently if already started or if init has not run. Otherwise it copies host,
     * resource, port and SSL from the global config into the start options.
     */
    public synchronized void start() {
        if(mStarted){
            return;
        }

        if(mCoreImpl == null){
            return;
        }

        String host = XLinkCoreConfig.getInstance().getHost();
        String resource = XLinkCoreConfig.getInstance().getResource();
        int port = XLinkCoreConfig.getInstance().getPort();
        boolean ssl = XLinkCoreConfig.getInstance().getSsl();

        //init core sdk start options
        XLinkCoreStartOpt startOpt = new XLinkCoreStartOpt();
        startOpt.setAuthorResource(resource);
        startOpt.setEnableSSL(ssl);
        startOpt.setHost(host);
        startOpt.setPort(port);

        //init core sdk interface
        XLinkCoreOption options = new XLinkCoreOption();
        // mCoreCallback is installed here, so every later core reply goes to the matching logic
        // above.
        options.setCallback(mCoreCallback);
        // The counter is reset before use, so the ids sent to core init and to client creation are
        // 2 and 3 on every start.
        mMsgId.set(1);
        mCoreImpl.init(options, mMsgId.incrementAndGet());

        //create xlink core mqtt client
        mXLinkCoreXLinkMQTTClient = mCoreImpl.createXlinkMQTTClient(startOpt, mMsgId.incrementAndGet());

        // Set only after the client exists, so a request that passes checkIfSdkStarted on this
        // thread finds a non-null client.
        mStarted = true;
        XLog.d(TAG,"XLinkCoreSDK started");
    }

    /**
     * Releases scheduled advertising, clears pending callbacks and listeners, then de-initialises
     * the core. It next destroys the client by its instance id before dropping the reference. Each
     * step uses a new message id.
     */
    public synchronized void stop() {
        if(!mStarted){
            return;
        }
        Advertiser.getInstance().release();
        // Callbacks cleared here are never invoked, so callers waiting on them receive neither
        // success nor failure.
        mCallbackMap.clear();
        mListeners.clear();
        mCoreImpl.deinit(mMsgId.incrementAndGet());
        mCoreImpl.destoryXlinkMQTTClient(mXLinkCoreXLinkMQTTClient.getInstanceId(), mMsgId.incrementAndGet());
        mXLinkCoreXLinkMQTTClient = null;
        mStarted = false;
        XLog.d(TAG,"XLinkCoreSDK stopped");
    }

    /**
     * Non-null only between init and deinit. The daemon methods below do nothing, or return false,
     * outside that window.
     */
    private XHandlerable mDaemonHandler;
    private DaemonHandleActionImpl mDaemonHandleAction;

    /**
     * Queued on the daemon looper and passed to the registered action chain once the delay has
     * elapsed. Before init, or after deinit, the message is silently dropped.
     */
    public void postDaemonMessage(@NotNull final XMessageable message, long delayMillis) {
        if (mDaemonHandler != null) mDaemonHandler.sendXMessageDelayed(message, delayMillis);
    }

    /**
     * Returns false when the daemon handler does not exist, the same result as when no message
     * with that id is queued.
     */
    public boolean containsDaemonMessage(int msgId) {
        if (mDaemonHandler != null) return mDaemonHandler.hasXMessage(msgId);
        return false;
    }

    public void removeDaemonMessage(int msgId) {
        if (mDaemonHandler != null) mDaemonHandler.removeXMessages(msgId);
    }

    /**
     * The return value tells the caller whether registration happened. It is false before init or
     * after deinit.
     */
    public boolean addDaemonHandleAction(@NotNull XMsgHandleAction daemonHandleAction) {
        if (mDaemonHandleAction != null) {
            mDaemonHandleAction.addHandleAction(daemonHandleAction);
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the daemon action does not exist or the action was never added.
     */
    public void removeDaemonHandleAction(@NotNull XMsgHandleAction daemonHandleAction) {
        if (mDaemonHandleAction != null) mDaemonHandleAction.removeHandleAction(daemonHandleAction);
    }

    /**
     * Sends one local advertisement through the core on the current client. It returns false and
     * logs when not started.
     */
    public boolean broadcastAdvertisement(){
        if(mCoreImpl != null && mStarted){
            mCoreImpl.localAdvertise(mXLinkCoreXLinkMQTTClient.getInstanceId(), mMsgId.incrementAndGet());
            return true;
        }else{
            XLog.e(TAG,"XLinkCoreSDKInterface is not started or coreImpl is null and can't broadcast");
            return false;
        }

    }

    /**
     * Repeating advertisement is delegated to the shared Advertiser. It is acquired only when the
     * core exists and the SDK is started; otherwise the call only logs.
     */
    public void scheduleAdvertise(){
        if(mCoreImpl != null){
            if(mStarted) {
                Advertiser.getInstance().acquire();
            } else {
                XLog.e(TAG, "can't schedule Advertise broadcast");
            }
        }else{
            XLog.e(TAG,"can't schedule Advertise broadcast");
        }
    }

    /**
     * Works even when not started. Stop also releases the Advertiser.
     */
    public void unscheduledAdvertise() {
        Advertiser.getInstance().release();
    }

    /**
     * Task-returning variant of the request pattern. The callback is registered before dispatch so
     * that a reply arriving during the core call still finds it. A null Task means the core did
     * not dispatch, and the callback fails immediately with 400101.
     */
    public Task obtainClientInfo(String mac, Callback<XLinkCoreDevice> callback) {
        if (!checkIfSdkStarted(callback)) {
            return null;
        }
        Task task = null;
        int msgId = mMsgId.incrementAndGet();
        if(callback != null){
            mCallbackMap.put(msgId, callback);
        }
        task = mCoreImpl.localGetDeviceInfo(mXLinkCoreXLinkMQTTClient.getInstanceId(), msgId, mac);
        if(task == null){
            if(callback != null) callback.onFail(new XLinkCoreException("pair fail", 400101));
        }
        return task;
    }

    /**
     * The outcome arrives through onPairing under this msgId. A null Task triggers the immediate
     * 400101 failure.
     */
    public Task pairDevice(XLinkCoreDevice device, XLinkCorePairingOpt pairingOpt, Callback<XLinkCorePairingResult> callback) {
        if (!checkIfSdkStarted(callback)) {
            return null;
        }
        Task task = null;
        int msgId = mMsgId.incrementAndGet();
        if(callback != null){
            mCallbackMap.put(msgId, callback);
        }
        task = mCoreImpl.localPair(mXLinkCoreXLinkMQTTClient.getInstanceId(), msgId, device, pairingOpt);
        if(task == null){
            if(callback != null) callback.onFail(new XLinkCoreException("pair fail", 400101));
        }
        return task;
    }

    /**
     * Int-returning variant: only a positive code from the core fails the callback at once with
     * that code. Zero or negative means the request was dispatched, and onPairing completes it.
     */
    public void unpairDevice(XLinkCoreDevice device, Callback<XLinkCorePairingResult> callback){
        if (!checkIfSdkStarted(callback)) {
            return;
        }
        int errorCode;
        int msgId = mMsgId.incrementAndGet();
        if(callback != null){
            mCallbackMap.put(msgId, callback);
        }
        errorCode = mCoreImpl.localUnpair(mXLinkCoreXLinkMQTTClient.getInstanceId(), msgId, device);
        if(errorCode > 0){
            if(callback != null) callback.onFail(new XLinkCoreException("unpair fail", errorCode));
        }
    }


    /**
     * Completed by onLocalSessionStateChanged, which also informs listeners once the session id
     * maps to a device tag.
     */
    public Task openSessionLocal(XLinkCoreDevice device, Callback<XLinkCoreOpenLocalSessionResult> callback) {
        if (!checkIfSdkStarted(callback)) {
            return null;
        }
        Task task = null;
        int msgId = mMsgId.incrementAndGet();
        if(callback != null){
            mCallbackMap.put(msgId, callback);
        }
        task = mCoreImpl.localOpenSession(mXLinkCoreXLinkMQTTClient.getInstanceId(), msgId, device);
        if(task == null){
            if(callback != null) callback.onFail(new XLinkCoreException("open session fail", 400101));
        }
        return task;
    }

    /**
     * Shares onLocalSessionStateChanged with opening, so the callback type is the open-session
     * result.
     */
    public void closeSessionLocal(XLinkCoreDevice device, Callback<XLinkCoreOpenLocalSessionResult> callback){
        if (!checkIfSdkStarted(callback)) {
            return;
        }
        int errorCode;
        int msgId = mMsgId.incrementAndGet();
        if(callback != null){
            mCallbackMap.put(msgId, callback);
        }
        errorCode = mCoreImpl.localCloseSession(mXLinkCoreXLinkMQTTClient.getInstanceId(), msgId, device);
        if(errorCode > 0){
            if(callback != null) callback.onFail(new XLinkCoreException("close local session fail", errorCode));
        }
    }

    /**
     * A positive core code fails at once. Otherwise onSetDataPointLocal later returns the device.
     */
    public void setDataPointLocal(XLinkCoreDevice device, List<XLinkCoreDataPoint> datapoints, Callback<XLinkCoreDevice> callback) {
        if (!checkIfSdkStarted(callback)) {
            return;
        }
        int errorCode;
        int msgId = mMsgId.incrementAndGet();
        if(callback != null){
            mCallbackMap.put(msgId, callback);
        }
        errorCode = mCoreImpl.localSetDataPoint(mXLinkCoreXLinkMQTTClient.getInstanceId(), msgId, device, datapoints);
        if(errorCode > 0){
            if(callback != null) callback.onFail(new XLinkCoreException("set datapoint local fail", errorCode));
        }
    }

    /**
     * Data points arrive asynchronously through onGetDataPointLocal. A positive code from the
     * immediate core call fails without waiting.
     */
    public void getDataPointLocal(XLinkCoreDevice device, Callback<List<XLinkCoreDataPoint>> callback) {
        if (!checkIfSdkStarted(callback)) {
            return;
        }
        int errorCode;
        int msgId = mMsgId.incrementAndGet();
        if(callback != null){
            mCallbackMap.put(msgId, callback);
        }
        errorCode = mCoreImpl.localGetDataPoint(mXLinkCoreXLinkMQTTClient.getInstanceId(), msgId, device);
        if(errorCode > 0){
            if(callback != null) callback.onFail(new XLinkCoreException("get datapoint local fail", errorCode));
        }
    }

    /**
     * Ticket bytes arrive through onLocalGetTicket. A positive immediate code fails with that
     * code.
     */
    public void getTicketLocal(XLinkCoreDevice device, Callback<byte[]> callback){
        if (!checkIfSdkStarted(callback)) {
            return;
        }
        int errorCode;
        int msgId = mMsgId.incrementAndGet();
        if(callback != null){
            mCallbackMap.put(msgId, callback);
        }
        errorCode = mCoreImpl.localGetTicket(mXLinkCoreXLinkMQTTClient.getInstanceId(), msgId, device);
        if(errorCode > 0){
            if(callback != null) callback.onFail(new XLinkCoreException("get ticket local fail", errorCode));
        }
    }

    /**
     * Completed only when the core reports the open or open-fail state for this msgId.
     */
    public void openSessionCloud(XLinkCoreDevice device, Callback<XLinkCoreDevice> callback) {
        if (!checkIfSdkStarted(callback)) {
            return;
        }
        int errorCode;
        int msgId = mMsgId.incrementAndGet();
        if(callback != null){
            mCallbackMap.put(msgId, callback);
        }
        errorCode = mCoreImpl.cloudOpenSession(mXLinkCoreXLinkMQTTClient.getInstanceId(), msgId, device);
        if(errorCode > 0){
            if(callback != null) callback.onFail(new XLinkCoreException("open cloud session fail", errorCode));
        }
    }

    /**
     * Completed only when the core reports the closed or close-fail state for this msgId.
     */
    public void closeSessionCloud(XLinkCoreDevice device, Callback<XLinkCoreDevice> callback){
        if (!checkIfSdkStarted(callback)) {
            return;
        }
        int errorCode;
        int msgId = mMsgId.incrementAndGet();
        if(callback != null){
            mCallbackMap.put(msgId, callback);
        }
        errorCode = mCoreImpl.cloudCloseSession(mXLinkCoreXLinkMQTTClient.getInstanceId(), msgId, device);
        if(errorCode > 0){
            if(callback != null) callback.onFail(new XLinkCoreException("close cloud session fail", errorCode));
        }
    }

    /**
     * subscribeData may be null and is passed to the core as given. On success the callback
     * receives the topic id from onSubscribeDevice.
     */
    @Nullable
    public Task subscribeDevice(XLinkCoreDevice device, @Nullable byte[] subscribeData, Callback<Integer> callback) {
        if (!checkIfSdkStarted(callback)) {
            return null;
        }
        Task task = null;
        int msgId = mMsgId.incrementAndGet();
        if(callback != null){
            mCallbackMap.put(msgId, callback);
        }
        task = mCoreImpl.cloudSubscribeDevice(mXLinkCoreXLinkMQTTClient.getInstanceId(), msgId, subscribeData, device);
        if(task == null){
            if(callback != null) callback.onFail(new XLinkCoreException("subscribe device fail", 400101));
        }
        return task;
    }

    /**
     * A positive code from the core fails at once. Otherwise onSetDataPointCloud completes the
     * callback with the device.
     */
    public void setDataPointCloud(XLinkCoreDevice device, List<XLinkCoreDataPoint> datapoints, Callback<XLinkCoreDevice> callback){
        if (!checkIfSdkStarted(callback)) {
            return;
        }

        int errorCode;
        int msgId = mMsgId.incrementAndGet();
        if(callback != null){
            mCallbackMap.put(msgId, callback);
        }
        errorCode = mCoreImpl.cloudSetDataPoint(mXLinkCoreXLinkMQTTClient.getInstanceId(), msgId, device, datapoints);
        if(errorCode > 0){
            if(callback != null) callback.onFail(new XLinkCoreException("set datapoint cloud fail", errorCode));
        }
    }

    /**
     * The list arrives through onGetDataPointCloud; only a positive immediate code fails at once.
     */
    public void getDataPointCloud(XLinkCoreDevice device, Callback<List<XLinkCoreDataPoint>> callback) {
        if (!checkIfSdkStarted(callback)) {
            return;
        }
        int errorCode;
        int msgId = mMsgId.incrementAndGet();
        if(callback != null){
            mCallbackMap.put(msgId, callback);
        }
        errorCode = mCoreImpl.cloudGetDataPoint(mXLinkCoreXLinkMQTTClient.getInstanceId(), msgId, device);
        if(errorCode > 0){
            if(callback != null) callback.onFail(new XLinkCoreException("get datapoint cloud fail", errorCode));
        }
    }

    /**
     * Ticket bytes arrive through onCloudGetTicket under this msgId.
     */
    public void getTicketCloud(XLinkCoreDevice device, Callback<byte[]> callback) {
        if (!checkIfSdkStarted(callback)) {
            return;
        }
        int errorCode;
        int msgId = mMsgId.incrementAndGet();
        if(callback != null){
            mCallbackMap.put(msgId, callback);
        }
        errorCode = mCoreImpl.cloudGetTicket(mXLinkCoreXLinkMQTTClient.getInstanceId(), msgId, device);
        if(errorCode > 0){
            if(callback != null) callback.onFail(new XLinkCoreException("get ticket cloud fail", errorCode));
        }
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Answered entirely by the device manager, without any started check.
     */
    public boolean isCoreDeviceConnected(String tag) {
        return XLinkCoreDeviceManager.getInstance().isCoreDeviceConnected(tag);
    }

    /**
     * Static, so it changes a global DataCipher flag and can be called before init.
     */
    public static void debugEncryption(boolean debug){
        DataCipher.debugEnabled = debug;
    }

    /**
     * For a non-null device, the device manager is told first, by MAC and product id, and then
     * every listener. This happens for both connected and disconnected states.
     */
    private void notifyDeviceLocalConnectedStateChanged(XLinkCoreLocalConnectionState connectionState, XLinkCoreDevice device) {
        if (device != null) {
            XLinkCoreDeviceManager.getInstance().finishedNewDeviceConnected(device.getMacAddress(), device.getProductId());
            if (null != mListeners) {
                for (Listener l : mListeners) {
                    if (l != null) {
                        l.onDeviceConnectionStateChanged(connectionState, device);
                    }
                }
            }
        }
    }

    /**
     * Shared guard for every request method. When not started, it fails the callback synchronously
     * with 400105, and the caller returns without assigning a message id.
     */
    private boolean checkIfSdkStarted(Callback callback) {
        if (!isStarted()) {
            if (callback != null) {
                callback.onFail(new XLinkCoreException("XLinkCoreSDK isn't started", 400105));
            }
            return false;
        }
        return true;
    }

    /**
     * Chain of handle actions for the daemon looper. It is emptied by deinit.
     */
    private static final class DaemonHandleActionImpl implements XMsgHandleAction {

        private Set<XMsgHandleAction> handleActions = new CopyOnWriteArraySet<XMsgHandleAction>();

        public void addHandleAction(@NotNull XMsgHandleAction handleAction) {
            if (!handleActions.contains(handleAction)) handleActions.add(handleAction);
        }

        public void removeHandleAction(@NotNull XMsgHandleAction handleAction) {
            if (handleActions.contains(handleAction)) handleActions.remove(handleAction);
        }

        public void clear() {
            handleActions.clear();
        }

        @Override
        public boolean handleMessage(@NotNull XHandlerable handler, @NotNull XMessageable message) {
            if (handleActions.size() > 0) {
                for (XMsgHandleAction action : handleActions) {
                    if (action.handleMessage(handler, message)) break;
                }
            }
            return true;
        }
    }

    /**
     * Nested so the instance is created only when getInstance first touches this class.
     */
    private static class LazyHolder {
        private static final XLinkCoreSDK instance = new XLinkCoreSDK();
    }

    /**
     * Null and already-present listeners are ignored; presence is tested with equals.
     */
    public void addCoreSDKListener(Listener listener) {
        if (listener != null) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void removeCoreSDKListener(Listener listener) {
        if (listener != null) {
            if (mListeners.contains(listener)) {
                mListeners.remove(listener);
            }
        }
    }

    /**
     * A null tag is passed straight to the device manager, which decides the result.
     */
    public boolean isDeviceLocalClientConnected(@Nullable String deviceTag) {
        return XLinkCoreDeviceManager.getInstance().isDeviceClientConnected(deviceTag);
    }

    /**
     * Same effect as disconnectDevice: both pass the device tag to the device manager and ignore a
     * null device.
     */
    public void disconnectDeviceLocalClient(XLinkCoreDevice device) {
        if (device != null) {
            XLinkCoreDeviceManager.getInstance().disconnectDevice(device.getDeviceTag());
        }
    }

    public XLinkCoreXLinkMQTTClient getCoreXLinkMQTTClient() {
        return mXLinkCoreXLinkMQTTClient;
    }

    /**
     * A null device counts as not connected; otherwise the device manager decides using the tag.
     */
    public boolean isConnectedClient(XLinkCoreDevice device) {
        return device != null && XLinkCoreDeviceManager.getInstance().isDeviceClientConnected(device.getDeviceTag());
    }

    public void disconnectDevice(XLinkCoreDevice device) {
        if (device == null) {
            return;
        }
        XLinkCoreDeviceManager.getInstance().disconnectDevice(device.getDeviceTag());
    }

    /**
     * Listener that only logs connection changes, printing the MAC in hex and every non-CONNECTED
     * state as "other". The session methods are empty. It dereferences device, which
     * notifyDeviceLocalConnectedStateChanged always supplies as non-null.
     */
    public static class SimpleListener implements Listener {
        @Override
        public void onDeviceConnectionStateChanged(XLinkCoreLocalConnectionState state, XLinkCoreDevice device) {
            XLog.d(TAG, "onDeviceStateChanged: " + ByteUtil.bytesToHex(device.getMac()) + " -> " +
                    (state == XLinkCoreLocalConnectionState.CONNECTED ? "connected" : "other")
            );
            XLog.d(TAG, "device info: " + device.toString());
        }

        @Override
        public void onDeviceLocalSessionStateChanged(XLinkCoreLocalSessionState state, @NotNull String deviceTag) {

        }

        @Override
        public void onDeviceCloudSessionStateChanged(XLinkCoreCloudSessionState state, XLinkCoreDevice device) {
        }
    }

    /**
     * Implementations are called on whichever thread delivers core events and should return
     * quickly, because listeners are called one after another in that loop.
     */
    public interface Listener {
        void onDeviceConnectionStateChanged(XLinkCoreLocalConnectionState state, XLinkCoreDevice device);

        @Deprecated
        void onDeviceLocalSessionStateChanged(XLinkCoreLocalSessionState state, @NotNull String deviceTag);

        @Deprecated
        void onDeviceCloudSessionStateChanged(XLinkCoreCloudSessionState state, XLinkCoreDevice device);
    }

    /**
     * Completion for one request. It is called synchronously from the request method when the SDK
     * is not started or dispatch fails. Otherwise it is called from the core callback when the
     * matching msgId reply arrives.
     */
    public interface Callback<T>{
        void onSuccess(T data);
        void onFail(XLinkCoreException exception);
    }

}
