/*
 * Adds one device through a chain of asynchronous steps that runs once the device has a local
 * connection. The steps are: pair if no valid pairing session exists, open a local session, then
 * optionally subscribe, upload the pairing info and connect to the cloud, and finally connect
 * locally or close the session. A core SDK listener is registered in onStart and removed in
 * onStop. It starts the chain when this device reports CONNECTED, and it halts the chain and
 * cancels pending work on DISCONNECTED. The adding and stopped flags and the three task handles
 * are the state that the callbacks, the listener and onStop share.
 */
package cn.aldevia.sdk.v5.module.subscription;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.http.HttpRunnable;
import cn.aldevia.sdk.common.http.SimpleHttpCallback;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.java.mqtt.XLinkMqttManager;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreLocalConnectionState;
import cn.aldevia.sdk.core.model.XLinkCoreOpenLocalSessionResult;
import cn.aldevia.sdk.core.model.XLinkCorePairingOpt;
import cn.aldevia.sdk.core.model.XLinkCorePairingResult;
import cn.aldevia.sdk.core.protocol.ProtocolManager;
import cn.aldevia.sdk.task.RetryUntilTimeoutTask;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.manager.XLinkDataPointManager;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;
import cn.aldevia.sdk.v5.model.XDevice;

import javax.crypto.BadPaddingException;

public class XLinkAddDeviceTask extends RetryUntilTimeoutTask<XDevice> {

    private static final String logTag = "XLinkAddDeviceTask";

    private boolean needSubscription;
    private short pinCode;
    private byte[] ticket;
    private XDevice xDevice;
    private Task subscribeTask;
    /**
     * Set when a pair/session chain begins and cleared only when this device disconnects, so a
     * repeated connect event or the already-connected path cannot start a second chain in
     * parallel.
     */
    private boolean adding;
    /**
     * Checked before pairing, session opening and upload; set by onStop and by a disconnect, and
     * cleared by a reconnect, so it ends the immediate retry loops inside the callbacks.
     */
    private boolean stopped;
    private final boolean connectLocal;
    /**
     * Each handle holds an in-flight core operation and is nulled by its own callback, so
     * cancelPendingTasks only touches work that is still running.
     */
    private Task pairTask;
    private Task openSessionTask;

    protected XLinkAddDeviceTask(Builder builder) {
        super(builder);
        this.pinCode = builder.pinCode;
        this.ticket = builder.ticket;
        this.connectLocal = builder.connectLocal;
        this.xDevice = builder.xDevice;
        this.needSubscription = builder.needSubscription;
    }

    @Override
    public void onStart(Task<XDevice> task) {
        super.onStart(task);
        // The listener must be in place before execution, because for a device that is not yet
        // connected, only its CONNECTED event moves the add forward.
        XLinkCoreSDK.getInstance().addCoreSDKListener(connectionListener);
    }

    @Override
    public void execute() throws Exception {
        if (xDevice == null) {
            // Execution ends here without scanning; the error is left for the retry logic to
            // judge.
            setError(new XLinkCoreException("xDevice is null", 400405));
            return;
        }
        byte protocolVersion = xDevice.getProtocolVersion();
        if (!ProtocolManager.getInstance().isSupportedProtocolVersion(protocolVersion)) {
            // This code is one of those for which onRetry refuses another attempt, since retrying
            // cannot change the device's protocol version.
            setError(new XLinkCoreException("unsupported protocol version", 400301));
            return;
        }
        scanAndConnect();
    }

    private void scanAndConnect() {
        // An already-connected device gets no further connect event, so the add has to be started
        // directly instead of waiting for the listener.
        if (XLinkCoreDeviceManager.getInstance().isDeviceClientConnected(xDevice.getDeviceTag())) {
            XLog.d(logTag, "find the device client connected and try add device");
            // No connect event comes for it, so its info (the encryption it asks for) is merged here.
            for (XLinkCoreDevice core : XLinkCoreDeviceManager.getInstance().filterValues(
                    device -> device.getDeviceTag().equals(xDevice.getDeviceTag()))) {
                xDevice.mergeWithCoreDevice(core);
            }
            doAddDevice();
        } else {
            // Devices with protocol version 6 or higher have their tag registered and a connecting
            // scan requested; whether or not the scan starts, the add itself still waits for the
            // listener's CONNECTED event.
            if (xDevice.getProtocolVersion() >= 6) {
                // The tag is built from MAC and product id exactly as in onStop, so the later
                // unregister matches this registration.
                String deviceTag = DeviceHelper.generateDeviceTag(this.xDevice.getMacAddress(), this.xDevice.getProductId());
                XLinkDeviceManager.getInstance().registerTempRequestConnectDevice(deviceTag);
                if (XLinkCoreDeviceManager.getInstance().scanWithConnectNewDevice(this.xDevice.getMacAddress(), this.xDevice.getProductId())) {
                    return;
                }
            }
            XLog.d(logTag, "do nothing waiting for device connected");
        }
    }

    private void doAddDevice() {
        // Guard against a second chain, for example when the connect event arrives after the
        // already-connected path has started one.
        if (adding) {
            XLog.e(logTag, "device already adding operation and didn't disconnect, don't try add again");
            return;
        }
        adding = true;
        XLog.d(logTag, "doAddDevice:" + this.xDevice.getMacAddress());
        // A valid pairing session for this MAC lets the chain skip pairing and go straight to
        // opening a session.
        if (DeviceHelper.isPairingSessionValid(this.xDevice.getMacAddress())) {
            XLog.d(logTag, "paired,now do open session");
            openSession(this.xDevice);
        } else {
            XLog.d(logTag, "unpaired, now do pair");
            pairDevice3(this.xDevice);
        }
    }


    /**
     * Pairs using the builder's ticket and pin code. Success moves on to opening a session.
     * Failure codes 100405 and 100601 end with an error, and any other code calls pairDevice3
     * again at once with no delay, so that loop ends only on success, one of those codes, or the
     * stopped flag.
     */
    private void pairDevice3(final XDevice device) {
        if (stopped) {
            XLog.i(logTag, "stop trying : doPair");
            return;
        }
        XLinkCorePairingOpt opt = new XLinkCorePairingOpt();
        opt.setTicket(this.ticket);
        opt.setPinCode(this.pinCode);
        pairTask = XLinkCoreSDK.getInstance().pairDevice(device, opt, new XLinkCoreSDK.Callback<XLinkCorePairingResult>() {
            @Override
            public void onSuccess(XLinkCorePairingResult data) {
                XLog.d(logTag, "doPair success: " + data);
                pairTask = null;
                openSession(device);
            }

            @Override
            public void onFail(XLinkCoreException exception) {
                XLog.e(logTag, "doPair fail: " + exception);
                pairTask = null;
                int errorCode = exception.getErrorCode();
                switch (errorCode) {
                    case 100405:
                    case 100601:
                        setError(exception);
                        break;
                    default:
                        pairDevice3(device);
                }
            }
        });
        // A null handle means the core SDK did not start the pairing, so the callback will never
        // fire and the task must fail here.
        if(pairTask == null){
            setError(new XLinkCoreException("XLinkCoreSDK isn't started", 400105));
        }
    }

    private void openSession(final XDevice device) {
        if (stopped) {
            XLog.i(logTag, "stop trying : doOpenLocalSession");
            return;
        }
        // An existing valid session skips opening a new one and goes straight to the next step.
        if (DeviceHelper.isSessionValid(device.getDeviceTag())) {
            if (needSubscription) {
                subscribeDevice2(device);
            } else {
                finishAdd(device);
            }
        } else {
            // On failure, three codes end the task, a set of codes sends the chain back to
            // pairing, and any other code, or a null exception, retries opening the session
            // immediately.
            openSessionTask = XLinkCoreSDK.getInstance().openSessionLocal(device, new XLinkCoreSDK.Callback<XLinkCoreOpenLocalSessionResult>() {
                @Override
                public void onSuccess(XLinkCoreOpenLocalSessionResult data) {
                    XLog.d(logTag, "connect device success: " + data);
                    openSessionTask = null;
                    if (needSubscription) {
                        subscribeDevice2(device);
                    } else {
                        finishAdd(device);
                    }
                }

                @Override
                public void onFail(final XLinkCoreException exception) {
                    XLog.d(logTag, "connect device fail: " + exception);
                    openSessionTask = null;
                    // A null exception skips the code checks and falls through to the plain retry
                    // below.
                    if(exception != null){
                        switch (exception.getErrorCode()){
                            case 100405:
                            case 100601:
                            case 400202:
                                setError(exception);
                                return;
                            case 100901:
                            case 100902:
                            case 100903:
                            case 100904:
                            case 400302:
                            case 400303:
                            case 400311:
                                // These codes lead to a fresh pairing rather than another session
                                // attempt, and pairing then reopens the session on success.
                                pairDevice3(device);
                                return;

                        }
                    }
                    openSession(device);
                }
            });
            // As with pairing, no handle means no callback, so the chain would stall without this
            // error.
            if(openSessionTask == null){
                setError(new XLinkCoreException("XLinkCoreSDK isn't started", 400105));
            }
        }
    }

    /**
     * Runs only after a successful subscribe and uses the device id set there. Success finishes
     * the add, any HTTP error retries immediately unless stopped, and a cancel fails the task with
     * code 300102.
     */
    private void uploadPairingInfo(final XDevice device) {
        if (stopped) {
            XLog.i(logTag, "stop trying : doUploadPairingInfo");
            return;
        }
        XLinkUserManager.getInstance().uploadDeviceSubscribedInfo(device.getDeviceId(), device, new SimpleHttpCallback() {
            @Override
            public void onSuccess(Object o) {
                finishAdd(device);
            }

            @Override
            public void onError(int responseCode, Throwable responseError) {
                XLog.d(logTag, "upload pairing info fail and retry");
                uploadPairingInfo(device);
            }

            @Override
            public void onCancel(HttpRunnable httpRunnable) {
                XLog.d(logTag, "upload pairing info canceled");
                setError(new XLinkCoreException("upload pairing info fail:", 300102));
            }
        });
    }

    /**
     * Subscribes through the core SDK. The returned integer becomes the device id, and the pairing
     * info is then uploaded.
     */
    private void subscribeDevice2(final XDevice device) {
        XLog.d(logTag, "subscribe device begin: device = [" + device.getMacAddress() + "]");
        // A still-running earlier subscribe is cancelled so that only one subscribe callback can
        // drive the chain.
        if (subscribeTask != null && !subscribeTask.isCanceled()) {
            subscribeTask.cancel();
        }
        subscribeTask = XLinkCoreSDK.getInstance().subscribeDevice(device, null, new XLinkCoreSDK.Callback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                XLog.d(logTag, "subscribe device success with deviceMac=" + device.getMacAddress() + ",deviceId=" + data);
                if (!XLinkDataPointManager.getInstance().hasTemplate(device.getProductId())) {
                    XLog.d(logTag, "devices has no dp template and try get dp template(ignore the result even fail)");
                    // Fetches the data point template with a null callback; the add goes on
                    // whether or not this fetch succeeds.
                    XLinkDataPointManager.getInstance().getDataPointMetaInfo(device.getProductId(), null);
                }
                subscribeTask = null;
                // Must precede uploadPairingInfo, which sends device.getDeviceId().
                device.setDeviceId(data);
                uploadPairingInfo(device);
            }

            @Override
            public void onFail(XLinkCoreException exception) {
                XLog.d(logTag, "subscribe device fail: " + exception.toString());
                subscribeTask = null;
                boolean isBadPadding = false;
                Throwable srcThrowable = exception.getSrcThrowable();
                if (srcThrowable != null && srcThrowable instanceof BadPaddingException) {
                    isBadPadding = true;
                }
                // Codes 201602, 201604 and 201605 fail the task, and onRetry also refuses them.
                // Codes 400302 and 400303 fall through to be handled like a BadPaddingException
                // cause.
                switch (exception.getErrorCode()) {
                    case 201602:
                    case 201604:
                    case 201605:
                        setError(exception);
                        return;
                    case 400302:
                    case 400303:
                        isBadPadding = true;
                }
                if (isBadPadding) {
                    // decryption failed: drop the session and pair again
                    XLog.e(logTag, "subscribe device fail because of decrypt and try repair");
                    // Deleting the session first means the later openSession cannot reuse it, so
                    // pairing produces new session material.
                    XLinkCoreDeviceManager.getInstance().deleteSession(device.getDeviceTag());
                    pairDevice3(device);
                    return;
                }
                XLog.i(logTag, "subscribe fail and exception:" + exception.toString());
                if(srcThrowable != null){
                    srcThrowable.printStackTrace();
                }
                // If the session is still valid, openSession goes straight back to
                // subscribeDevice2, so this retries the subscribe; otherwise it reopens the
                // session first.
                openSession(device);
            }
        });

        if(subscribeTask == null){
            setError(new XLinkCoreException("XLinkCoreSDK isn't started", 400105));
        }
    }

    /**
     * With connectLocal set, the device is handed to the device manager for a local connection;
     * otherwise the session opened for adding is closed. setResult comes last, and onRetry returns
     * false once a result exists.
     */
    private void finishAdd(XDevice device) {
        if (connectLocal) {
            XLinkDeviceManager.getInstance().connectDeviceLocal(device, null);
        } else {
            closeLocalSession(device);// 關閉 ADD 的本地連接
        }
        if (needSubscription) {
            XLinkDeviceManager.getInstance().connectDeviceCloud(device);
        }
        setResult(device);
    }

    private void closeLocalSession(XDevice device) {
        // Both callbacks only log; a failed close does not change the task's result.
        XLinkCoreSDK.getInstance().closeSessionLocal(device, new XLinkCoreSDK.Callback<XLinkCoreOpenLocalSessionResult>() {
            @Override
            public void onSuccess(XLinkCoreOpenLocalSessionResult data) {
                XLog.d(logTag, "close local connection in subscribe fail success");
            }

            @Override
            public void onFail(XLinkCoreException exception) {
                XLog.d(logTag, "close local connection in subscribe fail fail");
            }
        });
    }

    /**
     * Each handle is nulled after cancel so a second call, for example from onStop after a
     * disconnect, does not cancel the same task twice.
     */
    private void cancelPendingTasks(){
        if (subscribeTask != null) {
            XLog.i(logTag, "subscribeTask keeps doing and not canceled,now try cancel");
            subscribeTask.cancel();
            subscribeTask = null;
        }
        if(pairTask != null){
            XLog.i(logTag, "pairTask keeps doing and not canceled,now try cancel");
            pairTask.cancel();
            pairTask = null;
        }
        if(openSessionTask != null){
            XLog.i(logTag, "openSessionTask keeps doing and not canceled,now try cancel");
            openSessionTask.cancel();
            openSessionTask = null;
        }
    }

    @Override
    public void onStop(Task<XDevice> task, Result<XDevice> result) {
        super.onStop(task, result);
        // stopped is set before cancelling, so callbacks that still arrive see it and start no new
        // pair, session or upload step.
        stopped = true;
        cancelPendingTasks();
        // Unregisters the temporary tag only for the same protocol versions that registered it in
        // scanAndConnect.
        if (xDevice != null && xDevice.getProtocolVersion() >= 6) {
            String deviceTag = DeviceHelper.generateDeviceTag(this.xDevice.getMacAddress(), this.xDevice.getProductId());
            XLinkDeviceManager.getInstance().unregisterTempRequestConnectDevice(deviceTag);
        }
        XLinkCoreSDK.getInstance().removeCoreSDKListener(connectionListener);
    }

    @Override
    public boolean onRetry(Result<XDevice> result) {
        // A delivered device means success, so no further attempt is made.
        if (result.result != null) {
            return false;
        }
        if (result.error != null) {
            XLog.d(logTag, "add device error:" + result.error);
            int error = XLinkErrorCodeHelper.getErrorCodeFromException(result.error);
            // These codes are treated as final; every other error, or no error, is left to the
            // superclass's retry decision.
            switch (error){
                case 100601:
                case 201602:
                case 201604:
                case 201605:
                case 400301:
                    return false;
            }
        }
        return super.onRetry(result);
    }

    @Override
    public synchronized void markTimeout(boolean isTimeout) {
        super.markTimeout(isTimeout);
        boolean localMqttConnected = XLinkMqttManager.getInstance().isGatewayConnected();
        XLog.d(logTag, "check local gateway if connected -->> " + localMqttConnected);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getTaskName() {
        return logTag;
    }

    /**
     * needSubscription and connectLocal default to true; pinCode and ticket are public fields and
     * can be set either directly or through their setters.
     */
    public static class Builder extends RetryUntilTimeoutTask.Builder<XLinkAddDeviceTask, Builder, XDevice> {

        private XDevice xDevice;
        private boolean needSubscription = true;
        private boolean connectLocal = true;

        private Builder() {
        }

        public Builder setXDevice(XDevice xDevice) {
            this.xDevice = xDevice;
            return this;
        }

        public short pinCode;

        public byte[] ticket;

        public Builder setPinCode(short pinCode) {
            this.pinCode = pinCode;
            return this;
        }

        public Builder setTicket(byte[] ticket) {
            this.ticket = ticket;
            return this;
        }

        public Builder setConnectLocal(boolean connectLocal) {
            this.connectLocal = connectLocal;
            return this;
        }

        public Builder setNeedSubscription(boolean needSubscription) {
            this.needSubscription = needSubscription;
            return this;
        }

        @Override
        public Builder setTimeout(int timeout) {
            setTotalTimeout(timeout);
            return this;
        }

        @Override
        public XLinkAddDeviceTask build() {
            // The parent's own timeout is set to 0 here, after any setTimeout call, so the value
            // the caller passed lives only in the total timeout.
            super.setTimeout(0);// 父类的，不生效
            return new XLinkAddDeviceTask(this);
        }

    }


    /**
     * Reacts only to events whose device tag equals this task's device; all other devices and
     * states are just logged.
     */
    XLinkCoreSDK.Listener connectionListener = new XLinkCoreSDK.SimpleListener() {
        @Override
        public void onDeviceConnectionStateChanged(XLinkCoreLocalConnectionState state, XLinkCoreDevice device) {
            if (state == XLinkCoreLocalConnectionState.DISCONNECTED) {
                if (device.getDeviceTag().equals(xDevice.getDeviceTag())) {
                    // Clearing adding and setting stopped makes the running chain wind down and
                    // lets the next CONNECTED event start a fresh one.
                    adding = false;
                    stopped = true;
                    cancelPendingTasks();
                    return;
                }
            } else if (state == XLinkCoreLocalConnectionState.CONNECTED) {
                if (device.getDeviceTag().equals(xDevice.getDeviceTag())) {
                    // A reconnect re-enables the steps and merges the core device info, such as
                    // the encryption it asks for, before the chain restarts.
                    stopped = false;
                    XLog.i(logTag, "device connected and update base info");
                    XLog.i(logTag, "old info: " + xDevice.toString());
                    xDevice.mergeWithCoreDevice(device);
                    XLog.i(logTag, "update info: " + xDevice.toString());
                    doAddDevice();
                    return;
                }
            }
            XLog.i(logTag, "ignore this device or client state");
        }
    };

}
