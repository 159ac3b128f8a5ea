/*
 * Base for request/response tasks sent through the shared local MQTT client to one device. onStart
 * subscribes to the local session-closed event and, if the device is not yet connected, schedules
 * an advertise and listens for its connection; onStop undoes both. A session-closed event for this
 * device cancels a running task, and a connection of this device undoes the advertise early.
 * Subclasses may disable the device checks, and error 400405 for a null device is never retried.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.common.SimpleEventBus;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.java.mqtt.BaseMQTTClient;
import cn.aldevia.sdk.core.java.mqtt.LocalMQTTClientManager;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreLocalConnectionState;
import cn.aldevia.sdk.task.Task;

/**
 * Description:
 *  带有本地 attr 的 task ，这里 attr 主要是实现sessionClosedListener，任务开始时增加 listener，任务结束后移除
 */

public abstract class XLinkLocalMQTTTask<T> extends XLinkMQTTRepReqTask<T> {

    private static final String logTag = "XLinkLocalMQTTTask";

    /**
     * When true, onStart skips the null-device error and never schedules an advertise.
     */
    protected boolean disableCheckDevice = false;

    protected void setDisableCheckDevice(boolean disableCheckDevice) {
        this.disableCheckDevice = disableCheckDevice;
    }

    /**
     * Guards the schedule/unschedule pair so unscheduledAdvertise runs at most once per
     * scheduleAdvertise, whichever of the connection listener or onStop comes first.
     */
    private boolean advertiseScheduled;

    private XLinkCoreDevice coreDevice;

    protected XLinkLocalMQTTTask(Builder builder) {
        super(builder);
        coreDevice = builder.getCoreDevice();
    }

    private SimpleEventBus.EventListener sessionClosedListener = new SimpleEventBus.EventListener() {
        @Override
        public void onEvent(String eventName, Object obj) {
            XLog.d(logTag, "recv event:" + eventName);
            // Events for other devices are ignored; the task's device is compared with equals
            // against the event payload.
            if (!coreDevice.equals(obj)) {
                return;
            }
            // Only a running task is cancelled; the event is ignored in any other state.
            if (eventName.equals("local_session_closed") && getState() == State.RUNNING) {
                cancel();
            }
        }
    };

    private XLinkCoreSDK.SimpleListener connectionListener = new XLinkCoreSDK.SimpleListener() {
        @Override
        public void onDeviceConnectionStateChanged(XLinkCoreLocalConnectionState state, XLinkCoreDevice device) {
            if (state == XLinkCoreLocalConnectionState.CONNECTED) {
                if (!coreDevice.equals(device)) {
                    return;
                }
                // Clearing the flag here stops onStop from removing the listener and unscheduling
                // a second time.
                if (advertiseScheduled) {
                    advertiseScheduled = false;
                    XLinkCoreSDK.getInstance().removeCoreSDKListener(connectionListener);
                    XLinkCoreSDK.getInstance().unscheduledAdvertise();
                }
            }
        }
    };

    @Override
    public void onStart(Task<T> task) {
        super.onStart(task);
        if (!disableCheckDevice && getCoreDevice() == null) {
            setError(new XLinkCoreException("device is null", 400405));
            // Returns before subscribing, so a task failed this way never registers the
            // session-closed listener.
            return;
        }
        SimpleEventBus.getInstance().subscribeEvent("local_session_closed", sessionClosedListener);
        // The advertiseScheduled check means the advertise is scheduled at most once per task, and
        // only for a device the SDK does not report as connected.
        if (!disableCheckDevice && !advertiseScheduled && !XLinkCoreSDK.getInstance().isCoreDeviceConnected(coreDevice.getDeviceTag())) {
            XLog.d(logTag, "device not connected, now schedule advertise");
            advertiseScheduled = true;
            XLinkCoreSDK.getInstance().addCoreSDKListener(connectionListener);
            XLinkCoreSDK.getInstance().scheduleAdvertise();
        }
    }

    @Override
    public void onStop(Task<T> task, Result<T> result) {
        super.onStop(task, result);
        SimpleEventBus.getInstance().unsubscribeEvent("local_session_closed", sessionClosedListener);
        if (advertiseScheduled) {
            advertiseScheduled = false;
            XLinkCoreSDK.getInstance().removeCoreSDKListener(connectionListener);
            XLinkCoreSDK.getInstance().unscheduledAdvertise();
        }
    }

    @Override
    public boolean onRetry(Result<T> result) {
        if (result.error != null) {
            if (result.error instanceof XLinkCoreException) {
                XLinkCoreException exception = (XLinkCoreException) result.error;
                // device is null
                if (exception.getErrorCode() == 400405) {
                    // A missing device is a setup error, so retrying would fail the same way.
                    return false;
                }
            }
        }

        return super.onRetry(result);
    }

    @Override
    protected BaseMQTTClient injectClient() {
        LocalMQTTClientManager clientManager = LocalMQTTClientManager.getInstance();
        return clientManager.getMQTTClient();
    }

    public XLinkCoreDevice getCoreDevice() {
        return coreDevice;
    }

    @Override
    protected String provideHost() {
        return "local_host";
    }

    public static abstract class Builder<T extends XLinkLocalMQTTTask<V>, B extends Builder, V> extends XLinkMQTTRepReqTask.Builder<T, B, V> {

        private XLinkCoreDevice coreDevice;

        protected Builder() {
            // Every subclass builder inherits these defaults of 16000 overall and 5000 per
            // timeout, and callers can override them after construction.
            setTotalTimeout(16000);
            setTimeout(5000);
        }

        public B setCoreDevice(XLinkCoreDevice device) {
            coreDevice = device;
            // Unchecked cast to the self type B so chained setters keep the subclass builder type.
            return (B)this;
        }

        public XLinkCoreDevice getCoreDevice() {
            return coreDevice;
        }
    }
}
