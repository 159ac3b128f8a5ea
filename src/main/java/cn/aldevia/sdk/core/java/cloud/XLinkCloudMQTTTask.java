/*
 * Base for device-bound cloud request/response tasks over MQTT. It binds each task to the cloud
 * MQTT client and the configured host, and it keeps the device given to its builder. While a task
 * runs, it subscribes to the "cloud_session_closed" event, so a closing session for that device
 * cancels the task. Subclasses supply the request, the response topic and the parsing.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.common.SimpleEventBus;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreConfig;
import cn.aldevia.sdk.core.java.mqtt.BaseMQTTClient;
import cn.aldevia.sdk.core.java.mqtt.CloudMQTTClientManager;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;

public abstract class XLinkCloudMQTTTask<T> extends XLinkMQTTRepReqTask<T> {

    private static final String TAG = "XLinkCloudMQTTTask";

    /**
     * Set from the builder. Subclasses build topics from getCoreDevice().getDeviceId(), and the
     * listener calls equals on this field, so setCoreDevice must be called before build.
     */
    private XLinkCoreDevice coreDevice;

    private boolean flag;
    private SimpleEventBus.EventListener sessionEventListener = new SimpleEventBus.EventListener() {
        @Override
        public void onEvent(String event, Object sender) {
            XLog.d(TAG,"recv event:"+event);
            // only events for this task's device are relevant
            if (!coreDevice.equals(sender)){
                return;
            }
            // Cancels only a task that is still running. An event that arrives in any other state
            // does nothing here.
            if (event.equals("cloud_session_closed")
                    && getState() == State.RUNNING) {
                cancel();
            }
        }
    };

    protected XLinkCloudMQTTTask(Builder builder) {
        super(builder);
        coreDevice = builder.coreDevice;
    }

    @Override
    public void onAddedToQueue() {
        super.onAddedToQueue();
    }

    @Override
    public void onStart(Task<T> task) {
        super.onStart(task);
        // The listener is subscribed in onStart and unsubscribed in onStop, so it is registered
        // only between the task's start and stop.
        SimpleEventBus.getInstance().subscribeEvent("cloud_session_closed",sessionEventListener);
    }

    @Override
    public void onStop(Task<T> task, Result<T> result) {
        super.onStop(task, result);
        SimpleEventBus.getInstance().unsubscribeEvent("cloud_session_closed",sessionEventListener);
    }

    @Override
    protected BaseMQTTClient injectClient() {
        return CloudMQTTClientManager.getInstance().getCloudClientTask();
    }

    @Override
    protected String provideHost() {
        return XLinkCoreConfig.getInstance().getUrl();
    }

    public XLinkCoreDevice getCoreDevice() {
        return coreDevice;
    }

    public static abstract class Builder<T extends XLinkCloudMQTTTask<V>,B extends Builder,V>
            extends XLinkMQTTRepReqTask.Builder<T,B, V> {

        private XLinkCoreDevice coreDevice;

        /**
         * Returns the builder cast to its own subtype B, so chained calls keep the concrete
         * builder type.
         */
        public B setCoreDevice(XLinkCoreDevice coreDevice) {
            this.coreDevice = coreDevice;
            return (B)this;
        }

    }
}
