/*
 * An abstract request/response task over MQTT built on RetryUntilTimeoutTask. Subclasses supply
 * the host, the request, the response topic and response handling. When queued, the task obtains a
 * client through injectClient and derives a dependence tag from the host; while it runs, a
 * listener on the client watches for disconnects and incoming publishes. execute subscribes to the
 * response topic when it differs from the last one and then publishes the request. A publish on
 * that topic passes interceptResponse and a type check before onResponse is called. Every error
 * goes through setError's wrapping, and onRetry stops retrying on a fixed set of error codes or
 * once a result exists.
 */
package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreConfig;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.task.RetryUntilTimeoutTask;
import cn.aldevia.sdk.task.Task;

import java.util.Arrays;
import java.util.Random;

/**
 * Send request by mqtt protocol and receive response from cloud
 */
public abstract class XLinkMQTTRepReqTask<T> extends RetryUntilTimeoutTask<T> {
    /**
     * Joined with provideHost to form the tag that provideDependenceTag returns while no client
     * has been injected.
     */
    public static final String TASK_TAG_PREFIX = "TASK_TAG_PREFIX_MQTT_CLIENT_";
    private static final String LOG_TAG = "XLinkMQTTRepReqTask";
    /**
     * Holds the topic last subscribed by execute. It is reset to null when that subscription
     * fails, so the next execute subscribes again.
     */
    private String pendingResponseTopic;
    private BaseMQTTClient mqttClient;
    private String clientTag;
    /**
     * A random value fixed per task, used as the key for the client's resetRTT and markCurrentRTT
     * calls.
     */
    private int requestId;
    private short pendingResponseTopicType;
    private BaseMQTTClient.ClientListener clientListener = new BaseMQTTClient.ClientListener() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(int errorCode) {
            // Uses error code 400203, which onRetry lists as not retryable, so a disconnect ends
            // the task instead of retrying it.
            setError(new XLinkCoreException("mqtt client disconnected", 400203));
        }

        @Override
        public void onPublish(int msgId, String topic, byte[] payload) {
            // Publishes on any other topic are ignored.
            if (pendingResponseTopic != null && pendingResponseTopic.equals(topic)) {
                // Measures from the resetRTT call made when the request was published
                // successfully.
                XLog.d(LOG_TAG, "cloud rtt: " + mqttClient.markCurrentRTT(requestId));
                XLog.d(LOG_TAG, "received response: topic=" + topic + " payload=" + ByteUtil.bytesToHex(payload));
                payload = interceptResponse(payload);
                // Payloads shorter than two bytes after interception, or whose type does not
                // match, are dropped without setting an error.
                if (!checkResponseType(payload)) return;
                XLog.d(LOG_TAG, "handle response after intercept:" + ByteUtil.bytesToHex(payload));
                // Exceptions from onResponse are only logged and do not become task errors.
                try {
                    onResponse(payload);
                } catch (Exception e) {
                    XLog.e(LOG_TAG, "error in onResponse:", e);
                }
            }
        }

        @Override
        public void onError(Throwable error) {
        }

    };

    protected XLinkMQTTRepReqTask(Builder task) {
        super(task);
        // Every task gets its own random request id at construction.
        requestId = new Random().nextInt();
    }

    @Override
    public void onAddedToQueue() {
        super.onAddedToQueue();
        // A client that is already present, for example one injected in
        // handleDependenceTaskNotify, is kept.
        if (mqttClient == null) {
            mqttClient = injectClient();
        }
        clientTag = TASK_TAG_PREFIX + provideHost();
    }

    @Override
    public void onStart(Task<T> task) {
        super.onStart(task);
        // Without a client the task fails with 400202, which onRetry treats as final.
        if (mqttClient == null) {
            XLog.d(LOG_TAG, "client task not injected");
            setError(new XLinkCoreException("client task is null", 400202));
        } else {
            // The listener is registered for the run and removed in onStop, so a finished task
            // stops reacting to the client's events.
            mqttClient.addClientListener(clientListener);
        }
    }

    @Override
    public void onStop(Task<T> task, Result<T> result) {
        super.onStop(task, result);
        if (mqttClient != null) {
            mqttClient.removeClientListener(clientListener);
        }
    }


    @Override
    public String provideDependenceTag() {
        // A tag is returned only when no client exists. A client that is present but disconnected
        // yields null, so execute runs at once and fails with 400203.
        if (!checkIfClientConnected(mqttClient)) {
            String tag = null;
            if (mqttClient == null) {
                // mqtt client not injected yet
                tag = clientTag;
            }
            if (StringUtil.isNotEmpty(tag)) {
                XLog.e(LOG_TAG, "client not connected and waiting provideDependenceTag tag=" + tag);
            }
            return tag;
        } else {
            XLog.d(LOG_TAG, "client connected and execute task directly");
            return null;
        }
    }

    @Override
    public boolean handleDependenceTaskNotify(String dependenceTag, Result<?> result) {
        XLog.d(LOG_TAG, "checking dependence: tag=" + dependenceTag + " result=" + result);
        // Retries injection when a dependence completes. A client found here reports the
        // dependence as satisfied; otherwise the decision is left to the parent class.
        if (mqttClient == null) {
            mqttClient = injectClient();
        }
        if (mqttClient != null) {
            // Assumes result is non-null, since result.data is read directly.
            XLog.d(LOG_TAG, "check dependence: tag=" + dependenceTag + " result=" + (result.data != null ? result.data.hashCode() : null) + " client=" + mqttClient.hashCode());
            return true;
        }
        XLog.d(LOG_TAG, "check dependence: null mMQTTClientTask");
        return super.handleDependenceTaskNotify(dependenceTag, result);
    }

    @Override
    public void execute() throws Exception {
        // Checked again here because the client may have disconnected after onStart.
        if (mqttClient == null || !mqttClient.isConnected()) {
            setError(new XLinkCoreException("mqtt client not connected to broker", 400203));
            return;
        }
        String topic = responseTopic();
        // The type is refreshed on every execute, even when the subscription step is skipped.
        setPendingResponseTopicType(responseTopicType());
        // An empty topic or an unchanged pending topic skips subscribing and publishes at once. A
        // new topic publishes only from the subscription's success callback.
        if (!StringUtil.isEmpty(topic) && !topic.equals(pendingResponseTopic)) {
            setPendingResponseTopic(topic);
            XLog.d(LOG_TAG, "subscribe topic:" + pendingResponseTopic);
            mqttClient.subscribeTopic(new String[]{pendingResponseTopic}, MQTTQoS.AT_LEAST_ONCE, new MqttClientInterface.SubscribeCallback() {
                @Override
                public void onSuccess() {
                    doPublish();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // Clearing the pending topic makes a retried execute subscribe again instead
                    // of treating the failed topic as active.
                    setPendingResponseTopic(null);
                    setError(throwable);
                }
            });
        } else {
            doPublish();
        }
    }

    private boolean checkResponseType(byte[] payload) {
        // Two bytes are needed because the type is read with ByteUtil.byteToShort. A type of 0 or
        // below accepts any payload of at least two bytes.
        if (payload == null || payload.length < 2) {
            return false;
        } else {
            if (pendingResponseTopicType <= 0) {
                return true;
            }
            return pendingResponseTopicType == ByteUtil.byteToShort(payload);
        }
    }

    protected abstract String responseTopic();

    /*
    * If responseTopicType() is positive, the first two bytes of the response must equal this topicType.
    * Otherwise, it will be handled by the subclass.
    * */
    protected short responseTopicType() {
        // Returning -1 disables the response type check in checkResponseType.
        return -1;
    }

    protected void setPendingResponseTopic(String topic) {
        this.pendingResponseTopic = topic;
    }

    protected void setPendingResponseTopicType(short pendingResponseTopicType) {
        this.pendingResponseTopicType = pendingResponseTopicType;
    }


    private void doPublish() {
        // A null request, either from provideRequest or after interceptRequest, fails with 400315,
        // which is not retried.
        Request request = interceptRequest(provideRequest());
        if (request == null) {
            XLog.d(LOG_TAG, "request is null and stop mqtt request");
            setError(new XLinkCoreException("request is null", 400315));
            return;
        }
        // Payload bytes are logged only when local mode is enabled in XLinkCoreConfig.
        if (XLinkCoreConfig.getInstance().getEnableLocal()) {
            XLog.d(LOG_TAG, "doPublish: topic=" + request.topic + " payload=" + ByteUtil.bytesToHex(request.payload));
        }
        mqttClient.publish(request.topic, request.payload, request.qos, request.retain, new MqttClientInterface.PublishCallback() {
            @Override
            public void onSuccess() {
                XLog.d(LOG_TAG, "publish success");
                // Starts the round-trip interval that onPublish reads with markCurrentRTT.
                mqttClient.resetRTT(requestId);
                onPublishResult(true, null);
            }

            @Override
            public void onFailure(Throwable throwable) {
                XLog.d(LOG_TAG, "publish fail: " + throwable);
                // The subclass hook runs before the error is set.
                onPublishResult(false, throwable);
                setError(throwable);
            }
        });
    }

    protected byte[] interceptResponse(byte[] response) {
        return response;
    }

    protected Request interceptRequest(Request request) {
        return request;
    }

    protected void onPublishResult(boolean success, Throwable throwable) {

    }

    @Override
    public boolean onRetry(Result<T> result) {
        // Listed error codes end retrying, and so does a non-null result. Any other error, or
        // neither error nor result, is left to the parent's retry rule.
        if (result.error != null) {
            int errorCode = XLinkErrorCodeHelper.getErrorCodeFromException(result.error);
            switch (errorCode) {
                case 400101:
                case 400103:
                case 400201:
                case 400202:
                case 400203:
                case 400204:
                case 400207:
                case 400208:
                case 400315:
                case 400316:
                case 400601:
                case 400602:
                    return false;
                default:
                    break;
            }
        } else if (result.result != null) {
            return false;
        }
        return super.onRetry(result);
    }

    protected abstract String provideHost();

    protected abstract Request provideRequest();

    protected abstract void onResponse(byte[] payload);

    /**
     * Returns null by default, so a subclass that does not override this fails in onStart with
     * 400202.
     */
    protected BaseMQTTClient injectClient() {
        return null;
    }


    /**
     * Overridable test that provideDependenceTag uses to decide whether to run at once.
     */
    protected boolean checkIfClientConnected(BaseMQTTClient client) {
        return client != null && client.isConnected();
    }

    public BaseMQTTClient getMQTTClientTask() {
        return mqttClient;
    }

    @Override
    public void setError(Throwable error) {
        // Every error, including those from callbacks and from setSimpleError, is wrapped by
        // XLinkErrorCodeHelper before it reaches the parent.
        super.setError(XLinkErrorCodeHelper.wrapXLinkCoreException(error));
    }

    protected void setSimpleError(int errorDomain, short errorCode, String msg) {
        // Builds the error value from the domain, this task's responseTopicType() and the given
        // code.
        int errorValue = XLinkErrorCodeHelper.generateErrorCode(errorDomain, responseTopicType(), errorCode);
        setError(new XLinkCoreException(msg, errorValue));
    }

    public abstract static class Builder<T extends XLinkMQTTRepReqTask<V>,
            B extends Builder, V> extends RetryUntilTimeoutTask.Builder<T, B, V> {
    }

    /**
     * Plain holder that doPublish passes field by field to the client's publish.
     */
    public static class Request {
        public String topic;
        public byte[] payload;
        public MQTTQoS qos;
        public boolean retain;

        @Override
        public String toString() {
            return "Request{" +
                    "topic='" + topic + '\'' +
                    ", eventPayload=" + Arrays.toString(payload) +
                    ", qos=" + qos +
                    ", retain=" + retain +
                    '}';
        }
    }
}
