/*
 * Builds the sub-device list of a gateway without an HTTP call of its own. execute starts a
 * gateway sub-device list task. On completion each returned core device is wrapped in a new
 * XDevice, added to the result list and connected through the cloud, and also locally when
 * mConnectLocal is set, which is the default. Errors from the inner task become this task's error.
 */
package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.connection.XLinkGatewayGetSubDeviceListTask;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * 网关同步子设备列表任务
 */
public class XLinkGatewaySyncSubDeviceListTask extends Task<List<XDevice>> {
    private static final String TAG = "XLinkGatewaySyncDeviceListTask";
    /**
     * Kept whole so execute reads the gateway and the connect option from the builder when the
     * task runs.
     */
    Builder mBuilder;

    private XLinkGatewaySyncSubDeviceListTask(Builder builder) {
        super(builder);
        mBuilder = builder;
    }

    @Override
    public void execute() throws Exception {
        XLinkGatewayGetSubDeviceListTask.Builder builder = (XLinkGatewayGetSubDeviceListTask.Builder) XLinkGatewayGetSubDeviceListTask.newBuilder()
                .setXDevice(mBuilder.mGatewayDevice);
        TaskListenerAdapter<List<XLinkCoreDevice>> listener = new TaskListenerAdapter<List<XLinkCoreDevice>>() {
            @Override
            public void onComplete(Task<List<XLinkCoreDevice>> task, List<XLinkCoreDevice> result) {
                List<XDevice> list = new ArrayList<>();
                // An empty result still yields an empty, non-null list.
                if (result.size() > 0) {
                    // The two loops differ only in the extra local connect.
                    if (mBuilder.mConnectLocal) {
                        for (XLinkCoreDevice target : result) {
                            XDevice device = new XDevice(target);
                            list.add(device);
                            XLinkDeviceManager.getInstance().connectDeviceCloud(device);
                            XLinkDeviceManager.getInstance().connectDeviceLocal(device, null);
                        }
                    } else {
                        for (XLinkCoreDevice target : result) {
                            XDevice device = new XDevice(target);
                            list.add(device);
                            XLinkDeviceManager.getInstance().connectDeviceCloud(device);
                        }
                    }
                }
                // The result is set after every device connect has been started; the list keeps
                // the order of the inner task's result.
                setResult(list);
            }

            @Override
            public void onError(Task<List<XLinkCoreDevice>> task, Throwable error) {
                XLog.d(TAG, "getSubDevicesLocal onFail:" + error);
                // The inner error is passed on unchanged.
                setError(error);
            }
        };
        XLinkSDK.startTask(builder.setListener(listener).build());
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends Task.Builder<XLinkGatewaySyncSubDeviceListTask, Builder, List<XDevice>> {
        private XDevice mGatewayDevice;
        private boolean mConnectLocal;

        private Builder() {
            setTimeout(0);
            // Local connection is on unless setConnectLocal(false) is called.
            mConnectLocal = true;
        }

        @Override
        public XLinkGatewaySyncSubDeviceListTask build() {
            return new XLinkGatewaySyncSubDeviceListTask(this);
        }

        public Builder setConnectLocal(boolean connectLocal) {
            this.mConnectLocal = connectLocal;
            return this;
        }

        public Builder setXDevice(XDevice gatewayDevice) {
            this.mGatewayDevice = gatewayDevice;
            return this;
        }
    }
}
