/*
 * Starts connecting one device and finishes when the device manager reports that device as
 * CONNECTED. execute only starts a cloud connection and a local connection where they are needed.
 * The result itself comes from a state listener that is registered in onStart and removed in
 * onStop. A null device or a device that is already connected ends the task at once; otherwise the
 * task waits for the event or for the builder's timeout. Cancelling also drops the device's local
 * connection.
 */
package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.listener.XLinkDeviceStateListener;
import cn.aldevia.sdk.v5.manager.CloudConnectionState;
import cn.aldevia.sdk.v5.manager.XLinkCloudConnectionManager;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

/**
 * 连接设备任务
 * 云未连接时先连接云，设备未在局域网连接时再发起局域网连接，设备状态变为已连接时任务完成
 */
@Deprecated
public class XLinkConnectDeviceTask extends Task<XDevice> {
    /**
     * Applied in the builder's private constructor, so every builder starts with this timeout
     * before any setter runs.
     */
    private static final int CONNECT_TIMEOUT = 12000;

    private XDevice xDevice;
    private XLinkDeviceStateListener stateListener = new XLinkDeviceStateListener() {
        @Override
        public void onDeviceStateChanged(XDevice device, XDevice.State state) {
            // Events for other devices and any state other than CONNECTED are ignored, so a
            // DISCONNECTED event does not end the task here.
            if (xDevice.equals(device) && state == XDevice.State.CONNECTED) {
                setResult(xDevice);
            }
        }

        @Override
        public void onDeviceChanged(XDevice device, XDevice.Event event) {

        }
    };

    public XLinkConnectDeviceTask(Builder builder) {
        super(builder);
        this.xDevice = builder.xDevice;
    }

    @Override
    public void execute() throws Exception {
        if (xDevice == null) {
            setError(new XLinkCoreException("xDevice is null", 400405));
            return;
        }
        if (xDevice.getConnectionState() == XDevice.State.CONNECTED) {
            setResult(xDevice);
            return;
        }

        // Only a fully DISCONNECTED cloud triggers connectCloud; any other cloud state is left
        // alone.
        if (XLinkCloudConnectionManager.getInstance().getConnectionState() == CloudConnectionState.DISCONNECTED) {
            XLinkSDK.connectCloud();
        }
        // When the local link already exists nothing is started, and completion then depends on a
        // later CONNECTED event.
        if (!XLinkDeviceManager.getInstance().isDeviceLocalConnected(xDevice.getDeviceTag())) {
            XLinkDeviceManager.getInstance().connectDeviceLocal(xDevice, null);
        }
    }

    @Override
    public void onStart(Task<XDevice> task) {
        super.onStart(task);
        XLinkDeviceManager.getInstance().addDeviceStateListener(stateListener);
    }

    @Override
    public void onStop(Task<XDevice> task, Result<XDevice> result) {
        super.onStop(task, result);
        XLinkDeviceManager.getInstance().removeDeviceStateListener(stateListener);
    }

    @Override
    public void cancel() {
        super.cancel();
        // Tears down the device's local link whether this task opened it or it existed before the
        // task ran.
        XLinkSDK.disconnectLocal(xDevice);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getTaskName() {
        return "XlinkConnectDeviceTask";
    }

    public static class Builder extends Task.Builder<XLinkConnectDeviceTask, Builder, XDevice> {
        private XDevice xDevice;

        private Builder() {
            setTimeout(CONNECT_TIMEOUT);
        }

        public Builder setXDevice(XDevice xDevice) {
            this.xDevice = xDevice;
            return this;
        }

        @Override
        public XLinkConnectDeviceTask build() {
            return new XLinkConnectDeviceTask(this);
        }
    }
}
