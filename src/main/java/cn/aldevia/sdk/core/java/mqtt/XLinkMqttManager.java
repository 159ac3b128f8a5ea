/*
 * Lazily created singleton that starts and stops two Eclipse Paho MQTT-SN gateways. The local
 * gateway's broker connections are all LocalMQTTBrokerConnection objects tied to the
 * XLinkLocalMqttBroker singleton. The cloud gateway is pointed at a given broker IP and port. Both
 * gateways use the same state listener class, which tells the gateway to connect its broker when
 * it reports started, then notifies every registered MQTTServiceListener. The started flag tracks
 * only the local gateway, and stopService does nothing unless startService ran first.
 */
package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.common.XLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.eclipse.paho.mqttsn.gateway.Gateway;
import org.eclipse.paho.mqttsn.gateway.broker.AbstractBrokerConnection;
import org.eclipse.paho.mqttsn.gateway.broker.AbstractBrokerConnectionFactory;
import org.eclipse.paho.mqttsn.gateway.utils.Address;
import org.eclipse.paho.mqttsn.gateway.utils.ClientAddress;
import org.eclipse.paho.mqttsn.gateway.utils.GWParameters;
import org.eclipse.paho.mqttsn.gateway.utils.GatewayLogger;

public class XLinkMqttManager {
    private static final String logTag = "XLinkMqttManager";

    public final static String brokerStartedTag = "TASK_DEPENDENCE_TAG_BROKER_STARTED";
    public final static String gatewayStartedTag = "TASK_DEPENDENCE_TAG_GATEWAY_STARTED";
    public final static int brokerStartedCode = 100;
    public final static int brokerStoppedCode = 101;
    public final static int gatewayStartedCode = 102;
    public final static int gatewayStoppedCode = 103;

    private Gateway localGateway;
    private Gateway cloudGateway;

    private boolean started;
    /**
     * Listeners are notified in registration order by the notify methods below.
     */
    private List<MQTTServiceListener> listeners = new ArrayList<>();

    /**
     * Holder idiom: the instance is built on the first getInstance call, and Java class
     * initialization makes that happen once.
     */
    private static class LazyHolder {
        private static final XLinkMqttManager instance = new XLinkMqttManager();
    }

    public static XLinkMqttManager getInstance() {
        return LazyHolder.instance;
    }

    private XLinkMqttManager() {
    }

    /**
     * GatewayLogger.setLogImpl is static, so this replaces the gateway library's logging
     * process-wide, sending info, warn and error to XLog under one tag.
     */
    public void setupGatewayLogging() {
        final String tag = "MQTT-SN Gateway";
        GatewayLogger.setLogImpl(new GatewayLogger.LogImpl() {
            @Override
            public void info(String msg) {
                XLog.i(tag, msg);
            }

            @Override
            public void warn(String msg) {
                XLog.w(tag, msg);
            }

            @Override
            public void error(String msg) {
                XLog.e(tag, msg);
            }
        });
    }

    public void startService() {
        // A repeated call while started returns at once. started is set only after
        // startLocalGateway returns, so an exception there leaves the service marked stopped.
        if (started) {
            return;
        }

        startLocalGateway();

        XLog.d(logTag, "xlink mqtt service started!");
        started = true;
    }

    /**
     * 停止服务
     */
    public void stopService() {
        if (!started) {
            return;
        }

        // The reference is dropped after stopping, so the next startService builds a fresh
        // gateway; the cloud gateway is not touched here.
        if (localGateway != null) {
            localGateway.stop();
            localGateway = null;
        }
        started = false;

        XLog.d(logTag, "xlink mqtt service stopped!");
    }

    private void startLocalGateway() {
        // A running gateway is stopped before its reference is replaced; one that exists but
        // reports not started is simply discarded.
        if (localGateway != null && localGateway.isStarted()) {
            //停止网关
            localGateway.stop();
        }
        localGateway = new Gateway();
        // The factory makes every broker connection a LocalMQTTBrokerConnection, so this gateway
        // talks to the in-process broker singleton.
        localGateway.setBrokerFactory(new LocalBrokerFactory());
        localGateway.setConnectionStateListener(new GatewayConnectionStateImpl());

        // Default parameters only: no gateway id, UDP port or broker address is set, unlike the
        // cloud gateway below.
        GWParameters networkParameters = GWParameters.newBuilder().build();

        localGateway.start(networkParameters);
    }

    /**
     * 启动云端服务
     */
    public void startCloudGateway(int udpPort, String ip, int brokerPort) {
        if (cloudGateway != null && cloudGateway.isStarted()) {
            //停止网关
            cloudGateway.stop();
        }

        cloudGateway = new Gateway();

        GWParameters networkParameters = GWParameters.newBuilder().build();
        // nextInt(250) yields 0 to 249, so the id falls in 5 to 254; a draw of 0 gives 5 and 249
        // gives 254.
        networkParameters.setGwId(new Random().nextInt(250) + 5);
        networkParameters.setUdpPort(udpPort);

        //完善GWParameters的相关参数
        networkParameters.setBrokerURL(ip);
        networkParameters.setBrokerTcpPort(brokerPort);

        // Unlike the local gateway, no broker factory is set; the broker URL and TCP port above
        // are what this gateway is given.
        cloudGateway.setConnectionStateListener(new GatewayConnectionStateImpl());

        cloudGateway.start(networkParameters);
    }

    /**
     * Stops but keeps the reference, so getCloudGateway still returns the stopped instance until a
     * later startCloudGateway replaces it.
     */
    public void stopCloudGateway() {
        if (cloudGateway != null && cloudGateway.isStarted()) {
            cloudGateway.stop();
        }
    }

    /**
     * 获取本地网关，可以获取网关信息
     */
    public Gateway getLocalGateway() {
        return localGateway;
    }

    /**
     * 获取云端网关
     */
    public Gateway getCloudGateway() {
        return cloudGateway;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isGatewayConnected() {
        // False before the first startService and after stopService, because the reference is null
        // then.
        return localGateway != null && localGateway.isConnected();
    }

    private static class LocalBrokerFactory extends AbstractBrokerConnectionFactory {

        @Override
        public AbstractBrokerConnection createBroker(Gateway gateway, Address address) {
            // Each client address gets a new connection paired with a handler that the local
            // broker creates for that address.
            LocalMQTTBrokerConnection connection = new LocalMQTTBrokerConnection(address,
                    XLinkLocalMqttBroker.getInstance().createHandler(address));
            return connection;
        }
    }

    /**
     * Shared by both gateways; onGatewayStarted connects the broker of whichever gateway fired it.
     */
    private class GatewayConnectionStateImpl implements Gateway.ConnectionStateListener {

        @Override
        public void onGatewayStarted(Gateway gateway) {
            // Listeners receive onLocalMQTTServiceStarted whether the local or the cloud gateway
            // fired this, and the log text says LocalGateway in both cases.
            XLog.d(logTag, "LocalGateway onGatewayStarted(): gateway = [" + gateway + "]");
            //连接local broker
            gateway.connectBroker();
            notifyLocalMqttStarted();
        }

        @Override
        public void onGatewayStopped(Gateway gateway) {
            XLog.d(logTag, "LocalGateway onGatewayStopped(): gateway = [" + gateway + "]");
            notifyLocalMqttStopped();
        }

        @Override
        public void onBrokerConnected() {
            XLog.d(logTag, "LocalGateway onBrokerConnected()");
        }

        @Override
        public void onBrokerDisconnected() {
            XLog.d(logTag, "LocalGateway onBrokerDisconnected()");
        }

        @Override
        public void onClientConnected(ClientAddress handler) {
            XLog.d(logTag, "LocalGateway onClientConnected(): handler = [" + handler + "]");
        }

        @Override
        public void onClientDisconnected(ClientAddress handler) {
            XLog.d(logTag, "LocalGateway onClientDisconnected(): handler = [" + handler + "]");
        }
    }

    private void notifyGatewayStarted() {
        for (MQTTServiceListener listener : listeners) {
            listener.onGatewayStarted();
        }
    }

    private void notifyGatewayStopped() {
        for (MQTTServiceListener listener : listeners) {
            listener.onGatewayStopped();
        }
    }

    private void notifyLocalMqttStarted() {
        for (MQTTServiceListener listener : listeners) {
            listener.onLocalMQTTServiceStarted();
        }
    }

    private void notifyLocalMqttStopped() {
        for (MQTTServiceListener listener : listeners) {
            listener.onLocalMQTTServiceStopped();
        }
    }

    public void addListener(MQTTServiceListener l) {
        // Duplicates are detected through equals and rejected with IllegalStateException rather
        // than ignored; removing an unknown listener does nothing.
        if (listeners.contains(l)) {
            throw new IllegalStateException("this listener has been registered");
        }
        listeners.add(l);
    }

    public void removeListener(MQTTServiceListener l) {
        listeners.remove(l);
    }

    /**
     * Receives start and stop notices for the gateways and the local MQTT service, in registration
     * order.
     */
    public interface MQTTServiceListener {
        void onGatewayStarted();

        void onGatewayStopped();

        void onLocalMQTTServiceStarted();

        void onLocalMQTTServiceStopped();
    }
}
