/*
 * Scans for local devices whose product id is in a requested list and reports each one to an
 * XLinkScanDeviceListener. Devices come from three sources: core connection events, replays of
 * devices already held by the core device manager, and, for protocol version 6 and above, UDP
 * discovery responses. All three go through CoreListenerHandler, which keeps only CONNECTED
 * devices with a matching product id. handleDiscoveredDevice then drops repeated MACs when
 * filtering is on and wraps the rest as XDevice. onStart registers the listeners and advertising
 * and onStop removes them.
 */
package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.data.TraversalAction;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.java.xlinkpro.DiscoverListener;
import cn.aldevia.sdk.core.java.xlinkpro.XLinkUdpServerManager;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreLocalConnectionState;
import cn.aldevia.sdk.core.protocol.ProtocolManager;
import cn.aldevia.sdk.core.util.XLinkAdvertiser;
import cn.aldevia.sdk.task.RetryUntilTimeoutTask;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.exception.TimeoutException;
import cn.aldevia.sdk.v5.listener.XLinkScanDeviceListener;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class XLinkScanDeviceTask extends RetryUntilTimeoutTask<Void> {

    private static final String TAG = "XLinkScanDeviceTask";

    private XLinkCoreSDK.SimpleListener coreListener;
    private List<String> productIds;
    /**
     * Created once per task, so MAC deduplication holds across retries, not only within one
     * execute.
     */
    private HashSet<String> scannedMacs;
    private boolean filterDevices;
    private DiscoverListener discoverHandler;

    private XLinkScanDeviceTask(Builder builder) {
        super(builder);
        productIds = builder.productIds;
        filterDevices = builder.filterDevices;
        scannedMacs = new HashSet<>();
        coreListener = new CoreListenerHandler();
    }

    @Override
    public void onStart(Task<Void> task) {
        super.onStart(task);

        // 监听 udp
        if (ProtocolManager.getInstance().getProtocolVersion() >= 6) {
            // UDP discovery and product broadcasting run only from protocol version 6 upward;
            // onStop checks the same condition before undoing them.
            discoverHandler = new DeviceDiscoverHandler();
            XLinkUdpServerManager.getInstance().addDiscoverListener(discoverHandler);
            XLinkAdvertiser.getInstance().addBroadcastDevices(productIds);
        }

        XLinkCoreSDK.getInstance().addCoreSDKListener(coreListener);
        XLinkCoreSDK.getInstance().scheduleAdvertise();
    }

    @Override
    public void onStop(Task<Void> task, Result<Void> result) {
        super.onStop(task, result);

        if(ProtocolManager.getInstance().getProtocolVersion() >= 6) {
            XLinkUdpServerManager.getInstance().removeDiscoverListener(discoverHandler);
            XLinkAdvertiser.getInstance().removeBroadcastDevices(productIds);
        }

        XLinkCoreSDK.getInstance().removeCoreSDKListener(coreListener);
        XLinkCoreSDK.getInstance().unscheduledAdvertise();
    }

    @Override
    public void execute() throws Exception {
        // An empty product list fails the attempt with code 400602 before any device is reported.
        if (CommonUtil.isEmpty(productIds)) {
            setError(new XLinkCoreException("pid list is empty", 400602));
            return;
        }
        XLog.d(TAG, "start scanning product: " + Arrays.toString(productIds.toArray()));
        // Devices the core already knows are replayed as CONNECTED events, so devices connected
        // before the scan began are reported too.
        loadConnectedDevices();
    }

    @Override
    public boolean onRetry(Result<Void> result) {
        // Once the SDK has stopped, no further attempt runs, whatever the base retry rule would
        // return.
        if(!XLinkSDK.isStarted()){
            XLog.i(TAG, "scan task keeps retry but SDK already stop.so cancel retry action");
            return false;
        }

        return super.onRetry(result);
    }

    @Override
    public void setError(Throwable t) {
        // On timeout the known devices are replayed one last time before the error is passed on,
        // so devices that connected during the final wait are still reported.
        if (t instanceof TimeoutException) {
            XLog.i(TAG, "do filter connected device before timeout");
            loadConnectedDevices();
        }
        super.setError(t);
    }

    private void loadConnectedDevices() {
        XLinkCoreDeviceManager.getInstance().traverseAllValues(new TraversalAction<String, XLinkCoreDevice>() {
            @Override
            public boolean doAction(@NotNull String macAddress, XLinkCoreDevice xCoreDevice) {
                XLog.d(TAG, "load connected device " + macAddress);
                // Known devices take the same route as live events, so product id matching and
                // deduplication apply to them as well.
                coreListener.onDeviceConnectionStateChanged(XLinkCoreLocalConnectionState.CONNECTED, xCoreDevice);
                return false;
            }
        });
    }

    private class CoreListenerHandler extends XLinkCoreSDK.SimpleListener {
        @Override
        public void onDeviceConnectionStateChanged(XLinkCoreLocalConnectionState state, XLinkCoreDevice device) {
            XLog.d(TAG, "onDeviceConnectionStateChanged() called with: state = [" + state + "], device = [" + device.getMacAddress() + "], pid = [" + device.getProductId() + "]");
            if (state == XLinkCoreLocalConnectionState.CONNECTED && productIds.contains(device.getProductId())) {
                handleDiscoveredDevice(device);
            }
            else{
                XLog.d(TAG, "onDeviceConnectionStateChanged: device [" + device.getMacAddress() + "] not match. request pids = " + Arrays.toString(productIds.toArray()));
            }
        }
    }

    private class DeviceDiscoverHandler implements DiscoverListener{

        @Override
        public void onDeviceResponseInfo(byte[] deviceId, byte[] deviceIP, @NotNull String version, @NotNull String productId) {
            // A UDP response becomes a core device with deviceId as its MAC, the reported product
            // id and protocol version 6. It then follows the same route as a core CONNECTED event.
            XLinkCoreDevice device = new XLinkCoreDevice();
            device.setMac(deviceId);
            device.setProductId(productId);
            device.setProtocolVersion((byte) 6);

            coreListener.onDeviceConnectionStateChanged(XLinkCoreLocalConnectionState.CONNECTED, device);
        }


    };

    private void handleDiscoveredDevice(final XLinkCoreDevice coreDevice) {
        String mac = coreDevice.getMacAddress();
        // With filtering on, a MAC already reported is skipped. With it off, every matching event
        // for the device is reported again. The MAC is recorded in both cases.
        if (filterDevices) {
            //已上报过无需重复上报
            if (scannedMacs.contains(mac)) {
                XLog.d(TAG, "device already scan without callback");
                return;
            } else {
                XLog.d(TAG, "device first scan callback");
            }
        }
        scannedMacs.add(mac);
        XDevice device = new XDevice(coreDevice);
        XLog.d(TAG, "got device scan by pid: " + device);
        // Results reach only a listener of type XLinkScanDeviceListener; a listener of any other
        // type receives no scan results.
        if (getTaskListener() != null && getTaskListener() instanceof XLinkScanDeviceListener) {
            ((XLinkScanDeviceListener) getTaskListener()).handleScanResult(device);
        }
    }

    public static final class Builder extends RetryUntilTimeoutTask.Builder<XLinkScanDeviceTask, Builder, Void> {

        private List<String> productIds = new ArrayList<>();
        private boolean filterDevices;

        private Builder() {
            setFilterDevices(true);
            // This call goes through the override below and sets the total timeout to -1, which
            // the next line replaces with 90000. A default scan is therefore bounded by a total
            // timeout of 90000.
            setTimeout(-1);
            setTotalTimeout(90000);
        }

        public Builder setProductIds(List<String> productIds) {
            this.productIds = productIds;
            return this;
        }

        @Override
        public Builder setTimeout(int timeout) {
            // 超时作用于整个扫描过程
            return setTotalTimeout(timeout);
        }

        public Builder setFilterDevices(boolean filter) {
            this.filterDevices = filter;
            return this;
        }

        public Builder setProductIds(String... productIds) {
            // With the default list, null empties it, which makes execute fail with the empty-list
            // error.
            if (productIds == null) {
                this.productIds.clear();
            } else {
                // Arrays.asList gives a fixed-size list backed by the given array.
                this.productIds = Arrays.asList(productIds);
            }
            return this;
        }

        public Builder setScanDeviceListener(XLinkScanDeviceListener listener) {
            return super.setListener(listener);
        }

        @Override
        public XLinkScanDeviceTask build() {
            return new XLinkScanDeviceTask(this);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getTaskName() {
        return TAG;
    }
}
