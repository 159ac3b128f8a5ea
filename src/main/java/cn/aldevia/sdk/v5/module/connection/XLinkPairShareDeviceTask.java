/*
 * Pairs the app with a shared device and leaves it either locally connected or with its local
 * session closed. execute validates the device and its protocol version. addDevice then picks a
 * path: an existing valid pairing session for the MAC goes straight to subscribeDevice; otherwise
 * pairing runs with the builder's ticket, or with one first fetched from the cloud. Failures from
 * the fetch or pairing callbacks become the task error, and onRetry decides whether the base retry
 * loop runs execute again.
 */
package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.model.XLinkCoreOpenLocalSessionResult;
import cn.aldevia.sdk.core.model.XLinkCorePairingOpt;
import cn.aldevia.sdk.core.model.XLinkCorePairingResult;
import cn.aldevia.sdk.core.protocol.ProtocolManager;
import cn.aldevia.sdk.task.RetryUntilTimeoutTask;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.model.XDevice;

class XLinkPairShareDeviceTask extends RetryUntilTimeoutTask<XDevice> {

    private static final String TAG = "XLinkPairShareDeviceTas";

    @Override
    public String getTaskName() {
        return TAG;
    }
    private XDevice xDevice;
    private short pinCode;
    private byte[] ticket;
    /**
     * Read in subscribeDevice: true asks the device manager to connect locally, false closes the
     * local session; the Builder default is false.
     */
    private final boolean connectLocal;

    private XLinkPairShareDeviceTask(Builder builder) {
        super(builder);
        pinCode = builder.pinCode;
        ticket = builder.ticket;
        connectLocal = builder.connectLocal;
        xDevice = builder.xDevice;
    }

    @Override
    public void execute() throws Exception {
        if (xDevice == null) {
            setError(new XLinkCoreException("xDevice is null", 400405));
            return;
        }
        // A device with an unsupported protocol version fails with code 400301, which onRetry
        // lists as not to be retried.
        if (ProtocolManager.getInstance().isSupportedProtocolVersion(xDevice.getProtocolVersion())) {
            addDevice();
        } else {
            setError(new XLinkCoreException("unsupported protocol version", 400301));
        }
    }

    //配对
    private void addDevice() {
        XLog.d(TAG, "doAddDevice");
        // A valid pairing session for this MAC means the device is already paired, so both ticket
        // fetching and pairing are skipped.
        boolean pairingSessionValid = DeviceHelper.isPairingSessionValid(xDevice.getMacAddress());
        if (pairingSessionValid) {
            XLog.d(TAG, "bound, now do subscribe");
            subscribeDevice(xDevice);
        } else {
            XLog.d(TAG, "unbound, now do pair");
            if (CommonUtil.isEmpty(ticket)) {
                fetchTicket(xDevice);
            } else {
                pairDevice2(xDevice);
            }
        }
    }

    private void fetchTicket(final XDevice device) {
        XLinkCoreSDK.getInstance().getTicketCloud(device, new XLinkCoreSDK.Callback<byte[]>() {
            @Override
            public void onSuccess(byte[] ticket) {
                XLog.d(TAG, "doGetTicket success: " + ByteUtil.bytesToHex(ticket));
                // Keeping the ticket in the field makes addDevice pair directly if execute runs
                // again; the same ticket is also stored on the device as its pending share ticket.
                XLinkPairShareDeviceTask.this.ticket = ticket;
                device.setPendingShareTicket(ticket);
                pairDevice2(xDevice);
            }

            @Override
            public void onFail(XLinkCoreException exception) {
                XLog.d(TAG, "doGetTicket fail: " + exception);
                setError(exception);
            }
        });
    }

    private void pairDevice2(final XDevice device) {
        // The options carry the current ticket and the pin code; the pin is 0 when the builder
        // never set one, since a short field defaults to 0.
        XLinkCorePairingOpt pairingOpts = new XLinkCorePairingOpt();
        pairingOpts.setTicket(ticket);
        pairingOpts.setPinCode(pinCode);
        XLinkCoreSDK.getInstance().pairDevice(device, pairingOpts, new XLinkCoreSDK.Callback<XLinkCorePairingResult>() {
            @Override
            public void onSuccess(XLinkCorePairingResult result) {
                XLog.d(TAG, "doPair success: " + XLinkCoreDeviceManager.getInstance().getReadablePairingSession(device.getMacAddress()));
                subscribeDevice(device);
            }

            @Override
            public void onFail(XLinkCoreException exception) {
                XLog.d(TAG, "doPair fail: " + exception);
                setError(exception);

            }
        });
    }

    //订阅
    private void subscribeDevice(final XDevice device) {
        if (connectLocal) {
            XLinkDeviceManager.getInstance().connectDeviceLocal(device, null);
        } else {
            closeLocalSession(device);
        }
        // The result is set right away, without waiting for the local connect or the session close
        // to finish; closeLocalSession only logs its outcome.
        setResult(device);
    }

    //断开本地连接
    private void closeLocalSession(XDevice device) {
        XLinkCoreSDK.getInstance().closeSessionLocal(device, new XLinkCoreSDK.Callback<XLinkCoreOpenLocalSessionResult>() {
            @Override
            public void onSuccess(XLinkCoreOpenLocalSessionResult result) {
                XLog.d(TAG, "close local connection in subscribe fail success");
            }

            @Override
            public void onFail(XLinkCoreException exception) {
                XLog.d(TAG, "close local connection in subscribe fail fail");
            }
        });
    }

    @Override
    public void onStop(Task<XDevice> task, Result<XDevice> result) {
        super.onStop(task, result);
    }

    @Override
    public boolean onRetry(Result<XDevice> result) {
        if (result.result != null) {
            //已成功，不重连
            return false;
        }
        XLog.d(TAG, "add device error:" + result.error);
        if (result.error != null) {
            int code = XLinkErrorCodeHelper.getErrorCodeFromException(result.error);
            // These codes end the task at once instead of retrying; 400301 is the same code
            // execute raises for an unsupported protocol version.
            if (code == 100405 ||
                    code == 100601 ||
                    code == 400301) {
                return false;
            }
        }
        // Any other error code, or a failure with no exception, falls back to the base retry rule.
        return super.onRetry(result);
    }

    public static final class Builder extends RetryUntilTimeoutTask.Builder<XLinkPairShareDeviceTask, Builder, XDevice> {

        private XDevice xDevice;

        public short pinCode;
        public byte[] ticket;
        private boolean connectLocal;

        private Builder() {
            connectLocal = false;
        }

        public Builder setXDevice(XDevice xDevice){
            this.xDevice = xDevice;
            return this;
        }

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

        /**
         * setTimeout is redirected to the total timeout, so a caller's value bounds the whole
         * pairing process: setTimeout(30000) sets a total timeout of 30000.
         */
        @Override
        public Builder setTimeout(int timeout) {
            setTotalTimeout(timeout);
            return this;
        }

        @Override
        public XLinkPairShareDeviceTask build() {
            // super.setTimeout bypasses the override above and sets the per-attempt timeout to 0
            // on every build.
            super.setTimeout(0);
            return new XLinkPairShareDeviceTask(this);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
