/*
 * Acts as an in-process MQTT broker endpoint for one gateway client address. sendMqttMessage hands
 * each incoming MQTT message first to the MqttMessageHandler and then builds the broker's reply.
 * The reply is wrapped in a Message and put on a blocking queue, and a worker thread started by
 * connect takes queued messages and passes them to the dispatcher. A Timer watches the client's
 * keep-alive: it is armed on connect, rearmed on publish and ping, and a timeout goes through the
 * same queue as a control message. connect must run first, since it creates the queue and timer;
 * shutdown stops the worker by clearing running and queuing a marker message.
 */
package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.common.XLog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.paho.mqttsn.gateway.broker.AbstractBrokerConnection;
import org.eclipse.paho.mqttsn.gateway.exceptions.MqttsException;
import org.eclipse.paho.mqttsn.gateway.messages.Message;
import org.eclipse.paho.mqttsn.gateway.messages.control.ControlMessage;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttConnack;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttConnect;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttMessage;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttPingReq;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttPingResp;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttPubComp;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttPubRec;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttPubRel;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttPuback;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttPublish;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttSuback;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttSubscribe;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttUnsuback;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttUnsubscribe;
import org.eclipse.paho.mqttsn.gateway.utils.Address;
import org.jetbrains.annotations.NotNull;

final class LocalMQTTBrokerConnection extends AbstractBrokerConnection implements Runnable {

    private static final String TAG = "LocalMQTTBrokerConnection";
    /**
     * volatile because shutdown writes it from a caller's thread while the worker thread reads it
     * in run.
     */
    private volatile boolean running = false;
    /**
     * Created fresh by connect; while it is null, dispatchMessage drops everything, so replies
     * produced before connect are lost.
     */
    private BlockingQueue<Message> queue;
    /**
     * Set to null by disconnect. KeepAliveTimerTask checks for that before reporting, and
     * scheduling on a null or cancelled timer throws, which scheduleKeepAlive catches and logs.
     */
    private Timer timer;
    /**
     * The single pending keep-alive task; its stored client id and period are reused to rearm the
     * timer on later publishes and pings.
     */
    private KeepAliveTimerTask keepAliveTask;
    /**
     * Receives every incoming message before this class queues its own reply, and also the address
     * events from connect and run.
     */
    private MqttMessageHandler listener;

    public LocalMQTTBrokerConnection(Address address, MqttMessageHandler listener) {
        super(address);
        this.listener = listener;
    }

    /**
     * Every CONNECT is accepted: the CONNACK always carries return code 0, whatever the client
     * sent.
     */
    private void handleConnect(@NotNull MqttConnect mqttMessage) {
        MqttConnack mqttConnack = new MqttConnack();
        mqttConnack.setReturnCode(0);
        enqueueMqttMessage(mqttConnack);
    }

    /**
     * Any publish counts as client activity, so the keep-alive timer restarts with the period
     * stored at connect.
     */
    private void handlePublish(@NotNull MqttPublish mqttMessage) {
        if (keepAliveTask != null) {
            scheduleKeepAlive(keepAliveTask.clientId, keepAliveTask.keepAlive);
        }
        // QoS 0 gets no reply; any QoS of 1 or higher is answered with a PUBACK echoing the
        // message id, so msgId 17 yields PUBACK 17.
        if (mqttMessage.getQos() >= 1) {
            MqttPuback mqttPuback = new MqttPuback();
            mqttPuback.setMsgId(mqttMessage.getMsgId());
            enqueueMqttMessage(mqttPuback);
        }
    }

    private void handlePuback(@NotNull MqttPuback mqttMessage) {
        // A puback completes the QoS 1 flow; nothing is sent back.
    }

    /**
     * Answers a PUBREC with a PUBREL carrying the same message id.
     */
    private void handlePubRec(@NotNull MqttPubRec mqttMessage) {
        MqttPubRel mqttPubRel = new MqttPubRel();
        mqttPubRel.setMsgId(mqttMessage.getMsgId());
        enqueueMqttMessage(mqttPubRel);
    }

    /**
     * Answers a PUBREL with a PUBCOMP carrying the same message id.
     */
    private void handlePubRel(@NotNull MqttPubRel mqttMessage) {
        MqttPubComp mqttPubComp = new MqttPubComp();
        mqttPubComp.setMsgId(mqttMessage.getMsgId());
        enqueueMqttMessage(mqttPubComp);
    }

    private void handleSubscribe(@NotNull MqttSubscribe mqttMessage) {
        MqttSuback mqttSuback = new MqttSuback();
        mqttSuback.setMsgId(mqttMessage.getMsgId());
        // The requested QoS is granted unchanged; no subscription is refused here.
        mqttSuback.setGrantedQoS(mqttMessage.getRequestedQoS());
        enqueueMqttMessage(mqttSuback);
    }

    private void handleUnsubscribe(@NotNull MqttUnsubscribe mqttUnsubscribe) {
        MqttUnsuback mqttUnsuback = new MqttUnsuback();
        mqttUnsuback.setMsgId(mqttUnsubscribe.getMsgId());
        enqueueMqttMessage(mqttUnsuback);
    }

    /**
     * The PINGRESP is queued even when no keep-alive task exists, for example for a loopback
     * client or a keep-alive of 0.
     */
    private void handlePingReq(@NotNull MqttPingReq mqttPingReq) {
        if (keepAliveTask != null) {
            XLog.d(TAG, "ping client: " + keepAliveTask.clientId + " keepAlive:" + keepAliveTask.keepAlive);
            scheduleKeepAlive(keepAliveTask.clientId, keepAliveTask.keepAlive);
        }
        enqueueMqttMessage(new MqttPingResp());
    }

    @Override
    public void sendMqttMessage(MqttMessage message) throws MqttsException {
        // Each case casts to the class matching its type and calls the listener before the local
        // handler, so the listener sees the message before any reply is queued.
        switch (message.getMsgType()) {
            // This type is treated as a subscribe retry: only the listener is called, and no
            // SUBACK is queued here.
            case 2147483646: {
                MqttSubscribe subscribe = (MqttSubscribe) message;
                listener.handleSubscribeRetry(this, subscribe);
                break;
            }
            case 1: {
                MqttConnect mqttConnect = (MqttConnect) message;
                XLog.d(TAG, "ping client: " + mqttConnect.getClientId() + " keepAlive:" + mqttConnect.getKeepAlive());
                // The timer is armed before the listener runs, and later rearms reuse this client
                // id and period.
                scheduleKeepAlive(mqttConnect.getClientId(), mqttConnect.getKeepAlive());
                listener.handleConnect(this, mqttConnect);
                handleConnect(mqttConnect);
                break;
            }
            case 3: {
                MqttPublish mqttMessage = (MqttPublish) message;
                listener.handlePublish(this, mqttMessage);
                handlePublish(mqttMessage);
                break;
            }
            case 4: {
                MqttPuback puback = (MqttPuback) message;
                listener.handlePuback(this, puback);
                handlePuback(puback);
                break;
            }
            case 5: {
                MqttPubRec pubRec = (MqttPubRec) message;
                listener.handlePubRec(this, pubRec);
                handlePubRec(pubRec);
                break;
            }
            case 6: {
                MqttPubRel pubRel = (MqttPubRel) message;
                listener.handlePubRel(this, pubRel);
                handlePubRel(pubRel);
                break;
            }
            case 8: {
                MqttSubscribe mqttMessage = (MqttSubscribe) message;
                listener.handleSubscribe(this, mqttMessage);
                handleSubscribe(mqttMessage);
                break;
            }
            case 10: {
                MqttUnsubscribe mqttMessage = (MqttUnsubscribe) message;
                listener.handleUnsubscribe(this, mqttMessage);
                handleUnsubscribe(mqttMessage);
                break;
            }
            case 12: {
                MqttPingReq mqttMessage = (MqttPingReq) message;
                listener.handlePingReq(this, mqttMessage);
                handlePingReq(mqttMessage);
                break;
            }
            // these message types are ignored
            case 2:
            case 7:
            case 9:
            case 11:
            case 13:
            case 14:
                break;
            default: {
                XLog.d(TAG, "unknown msgType:" + message.getMsgType());
                break;
            }
        }
    }

    @Override
    public void connect() throws MqttsException {
        XLog.d(TAG, "client [" + this.getAddress() + "] start connect");
        // A new queue and timer are created on every connect, so nothing queued or scheduled in an
        // earlier session carries over.
        queue = new LinkedBlockingQueue<>();
        timer = new Timer();
        if (getListener() != null) {
            getListener().onConnected(getBorkerIp(), getBorkerPort());
        }
        if (listener != null) {
            listener.handleClientAddress(this, getAddress());
        }
        // Set before the thread starts so the worker's first loop check already sees true.
        running = true;
        new Thread(this, "LocalMQTTBroker").start();
    }

    @Override
    public void disconnect() {
        XLog.d(TAG, "client [" + this.getAddress() + "] start disconnect");
        // Pending replies are discarded rather than delivered, then the keep-alive task and timer
        // are cancelled.
        if (queue != null) {
            queue.clear();
        }
        if (keepAliveTask != null) {
            keepAliveTask.cancel();
            keepAliveTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        shutdown();
    }

    @Override
    public void shutdown() {
        XLog.d(TAG, "client [" + this.getAddress() + "] shutdown");
        running = false;
        // The marker wakes a worker blocked in queue.take, after which the loop reads running as
        // false and ends; if connect never ran, the queue is null and nothing is queued.
        enqueueMqttMessage(new ShutDownMsg());
    }

    private void scheduleKeepAlive(@NotNull String clientId, int keepAlive) {
        // Clients on the loopback address never get a keep-alive timeout.
        if (getAddress().getIPaddress().isLoopbackAddress()) {
            return;
        }
        // A TimerTask cannot be scheduled twice, so each rearm cancels the old task and creates a
        // new one. Cancelling happens before the zero check, so a period of 0 also stops an
        // earlier timer.
        if (keepAliveTask != null) {
            keepAliveTask.cancel();
            keepAliveTask = null;
        }
        // A keep-alive of 0 disables the timer.
        if (keepAlive == 0) {
            return;
        }
        keepAliveTask = new KeepAliveTimerTask(clientId, keepAlive);
        try {
            // Timeout is 2.5 times the keep-alive period, for example 60 s gives 150000 ms.
            timer.schedule(keepAliveTask, ((long) (1000 * keepAlive * 2.5f)));
        } catch (Exception e) {
            XLog.e(TAG, "warning: rescheduleKeepAliveTimeout but timer has been closed, ignore this");
        }
    }

    /**
     * Messages are dropped when null or before connect. put on this unbounded queue does not wait
     * for space, and an interrupt loses the message after logging it.
     */
    private void dispatchMessage(Message msg) {
        if (msg != null && queue != null) {
            try {
                queue.put(msg);
            } catch (InterruptedException e) {
                XLog.d(TAG, "dispatchProcessedMsg error:" + e.getMessage());
            }
        }
    }

    /**
     * Runs on the timer thread or on the caller of triggerKeepAliveTimeout, and goes through the
     * queue so the worker delivers it in order with the replies.
     */
    private void onKeepAliveTimeout() {
        XLog.d(TAG, "client " + getAddress() + " keepAlive timeout!");
        // control message reporting the keep-alive timeout
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.setMsgType(1);
        Message message = new Message(getAddress());
        message.setType(3);
        message.setControlMessage(controlMessage);
        dispatchMessage(message);
    }

    /**
     * Package-private so other classes here can push MQTT messages to the client through the same
     * queue; each message is stamped with this connection's address.
     */
    void enqueueMqttMessage(MqttMessage mqttMessage) {
        Message message = new Message(getAddress());
        message.setType(2);
        message.setMqttMessage(mqttMessage);
        dispatchMessage(message);
    }

    /**
     * Reports a timeout at once; the pending task is cancelled first so the timer cannot report
     * the same timeout a second time.
     */
    void triggerKeepAliveTimeout() {
        if (keepAliveTask != null) {
            keepAliveTask.cancel();
            keepAliveTask = null;
        }
        onKeepAliveTimeout();
    }

    @Override
    public void run() {
        // Each pass blocks until one message arrives, so running is only rechecked after a take
        // returns.
        while (running) {
            takeAndDispatch();
        }
        // The disconnect and address-lost notices are sent once, from the worker thread, after the
        // loop ends.
        if (getListener() != null) {
            getListener().onDisconnected(getBorkerIp(), getBorkerPort());
        }
        if (listener != null) {
            listener.handleAddressLost(getAddress());
        }
    }

    private void takeAndDispatch() {
        Message message;
        try {
            message = queue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        getDispatcher().putMessage(message);
    }

    /**
     * Empty marker whose only role is to unblock the worker; it is still passed to the dispatcher
     * like any other queued message.
     */
    private static class ShutDownMsg extends MqttMessage {

        @Override
        public byte[] toBytes() {
            return new byte[0];
        }
    }

    private class KeepAliveTimerTask extends TimerTask {

        String clientId;
        int keepAlive;

        public KeepAliveTimerTask(@NotNull String clientId, int keepAlive) {
            this.clientId = clientId;
            this.keepAlive = keepAlive;
        }

        @Override
        public void run() {
            // A null timer means disconnect already ran, so a task that was already firing reports
            // nothing.
            if (timer != null) {
                cancel();
                onKeepAliveTimeout();
            }
        }
    }
}
