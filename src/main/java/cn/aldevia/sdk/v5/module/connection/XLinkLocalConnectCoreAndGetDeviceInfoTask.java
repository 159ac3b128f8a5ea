/*
 * Waits until the local core link to one given device is up, then merges the core device's details
 * into that device and returns it as the task result. onStart schedules advertising and registers
 * a core listener. Each execute attempt checks whether the device is already connected. If it is,
 * execute feeds a synthetic CONNECTED event into that same listener; otherwise it makes sure
 * advertising is scheduled. Both routes end in setResult, after which onRetry stops retrying, and
 * onStop removes the listener, unschedules advertising and resets the flag.
 */
package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreLocalConnectionState;
import cn.aldevia.sdk.task.RetryUntilTimeoutTask;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.model.XDevice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XLinkLocalConnectCoreAndGetDeviceInfoTask extends RetryUntilTimeoutTask<XDevice> {
    /**
     * Defaults applied by the Builder constructor: a timeout of 1000 and a total timeout of 5000,
     * handed to the base retry task.
     */
    public static final int DEFAULT_TIMEOUT = 1000;
    public static final int DEFAULT_TOTAL_TIMEOUT = 5000;

    private static final String TASK_NAME = "ConnectMqttAndGetDeviceInfo";

    private ExecutorService executorService;

    private XDevice xDevice;

    /**
     * Receives both real core events and execute's direct call; only a CONNECTED event for a
     * device equal to xDevice completes the task.
     */
    private XLinkCoreSDK.SimpleListener coreListener = new XLinkCoreSDK.SimpleListener() {
        @Override
        public void onDeviceConnectionStateChanged(XLinkCoreLocalConnectionState state, XLinkCoreDevice device) {
            if(state == XLinkCoreLocalConnectionState.CONNECTED){
                if(!xDevice.equals(device)){
                    return;
                }
                xDevice.mergeWithCoreDevice(device);
                setResult(xDevice);
            }
        }
    };

    public XLinkLocalConnectCoreAndGetDeviceInfoTask(Builder builder) {
        super(builder);
        xDevice = builder.xDevice;
    }

    @Override
    public void onStart(Task<XDevice> task) {
        super.onStart(task);
        XLinkCoreSDK.getInstance().scheduleAdvertise();
        XLinkCoreSDK.getInstance().addCoreSDKListener(coreListener);
        executorService = Executors.newCachedThreadPool();
    }

    @Override
    public void onStop(Task<XDevice> task, Task.Result<XDevice> result) {
        super.onStop(task, result);
        XLinkCoreSDK.getInstance().removeCoreSDKListener(coreListener);
        XLinkCoreSDK.getInstance().unscheduledAdvertise();
        // Cleared so that execute schedules advertising again if the task is started another time.
        advertiseScheduled = false;
        // The null check covers a stop for which onStart never created the executor.
        if(executorService != null){
            executorService.shutdownNow();
        }
    }

    private boolean advertiseScheduled = false;

    @Override
    public void execute() throws Exception{
        boolean connected = false;
        if(XLinkCoreSDK.getInstance().isCoreDeviceConnected(xDevice.getDeviceTag())){
            connected = true;
            // xDevice itself is passed as the core device, so the listener's equality check
            // passes, the device is merged with itself and set as the result.
            coreListener.onDeviceConnectionStateChanged(XLinkCoreLocalConnectionState.CONNECTED, xDevice);
        }

        if(!connected){
            //only need call at first time
            if(!advertiseScheduled){
                advertiseScheduled = true;
                XLinkCoreSDK.getInstance().scheduleAdvertise();
            }
        }
    }

    @Override
    public boolean onRetry(Result<XDevice> result){
        // A set result means the listener already completed the task, so no further attempt is
        // made.
        if (result.result != null){
            return false;
        }
        return super.onRetry(result);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends RetryUntilTimeoutTask.Builder<XLinkLocalConnectCoreAndGetDeviceInfoTask, Builder, XDevice> {

        private XDevice xDevice;

        private Builder() {
            setTimeout(DEFAULT_TIMEOUT);
            setTotalTimeout(DEFAULT_TOTAL_TIMEOUT);
        }

        public Builder setXDevice(XDevice xDevice){
            this.xDevice = xDevice;
            return this;
        }



        @Override
        public XLinkLocalConnectCoreAndGetDeviceInfoTask build() {
            return new XLinkLocalConnectCoreAndGetDeviceInfoTask(this);
        }
    }

    @Override
    public String getTaskName() {
        return TASK_NAME;
    }
}
