/*
 * Runs UDP device discovery and connection for the local gateway from a single shared instance.
 * broadcastScan builds a discover TLV and broadcasts it to port 10000. The UDP server listens on
 * port 12318, parses each reply and, for device-notify TLVs, posts the frame to a handler thread.
 * On that thread, the first DeviceConnectCondition that accepts the mac and pid causes one connect
 * TLV to be sent back to the replying ip, and then every DiscoverListener is told about the
 * device. start must be called before replies can arrive, and stop detaches the listener and
 * clears the discover listeners.
 */
package cn.aldevia.sdk.core.java.xlinkpro;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.handler.XBundle;
import cn.aldevia.sdk.common.handler.XHandlerable;
import cn.aldevia.sdk.common.handler.XLinkHandlerHelper;
import cn.aldevia.sdk.common.handler.XMessageable;
import cn.aldevia.sdk.common.handler.XMsgHandleAction;
import cn.aldevia.sdk.common.socket.UdpDataListener;
import cn.aldevia.sdk.common.socket.UdpServer;
import cn.aldevia.sdk.core.java.PacketManager;
import cn.aldevia.sdk.core.java.ParseManager;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.java.models.frame.FrameDeviceDiscover;
import cn.aldevia.sdk.core.java.models.frame.FrameDeviceNotify;
import cn.aldevia.sdk.core.java.models.tlv.TlvDeviceConnect;
import cn.aldevia.sdk.core.java.models.tlv.TlvDeviceDiscover;
import cn.aldevia.sdk.core.java.models.tlv.TlvDeviceNotify;
import cn.aldevia.sdk.core.java.mqtt.XLinkMqttManager;
import cn.aldevia.sdk.core.protocol.ProtocolManager;
import cn.aldevia.sdk.core.util.XLinkAdvertiser;

import java.net.DatagramPacket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum  XLinkUdpServerManager {
    INSTANCE;
    private static final String TAG = "XLinkUdpServerManager";

    public static final String ANY_LOCAL_ADDRESS = "255.255.255.255";
    public static final int UDP_BROADCAST_TO_DEVICE_PORT = 10000; // udp broad cast to port
    public static final int UDP_SERVER_PORT = 12318; // udp server listener port

    /**
     * Copy-on-write sets let the handler thread iterate these sets while other threads add or
     * remove entries.
     */
    private Set<DeviceConnectCondition> mConnectedActions = new CopyOnWriteArraySet<>();
    private ServerUdpDataHandler mUDPDataHandler;
    /**
     * Message ids start at 1 and are shared by discover and connect packets.
     */
    private UdpServer mServer = UdpServer.newServer().setPort(UDP_SERVER_PORT);
    AtomicInteger mMsgId = new AtomicInteger(1);
    private Set<DiscoverListener> mDiscoverListeners = new CopyOnWriteArraySet<>();
    private XHandlerable mHandler;

    XLinkUdpServerManager(){
        // Builds a handler bound to its own new looper thread, so every notify frame is processed
        // in order on that thread, away from the UDP receive thread.
        mHandler = XLinkHandlerHelper.getInstance().getHandlerable(
                XLinkHandlerHelper.getInstance().newThreadLooperable());
        // The action is attached before the looper is prepared, so the first message posted
        // already has a handler.
        mHandler.setXHandleMsgAction(new HandlerMsgAction());
        XLinkHandlerHelper.getInstance().prepareLooperable(mHandler, mHandler.getXLooper());
    }

    public static XLinkUdpServerManager getInstance(){
        return INSTANCE;
    }

    public void start(){
        // A data handler is created only when none exists, so calling start again after stop
        // attaches a fresh one.
        if(mUDPDataHandler == null){
            mUDPDataHandler = new ServerUdpDataHandler();
        }
        mServer.addUdpDataListener(mUDPDataHandler);
        mServer.start();
    }

    public void stop(){
        // The discover listeners are cleared here, but connect conditions are kept and stay active
        // after the next start.
        mDiscoverListeners.clear();
        mServer.removeUdpDataListener(mUDPDataHandler);
        mServer.stop();
        // Clearing the reference makes the next start create a new data listener.
        mUDPDataHandler = null;
    }

    /**
     * 通知后台设备上线
     */
    public void connectDevice(@NotNull String mac, @NotNull String pid){
        // Only registers the mac and pid with the advertiser; no UDP packet is sent from here.
        XLinkAdvertiser.getInstance().addBroadcastDevice(mac, pid);
    }

    /**
     * cancel connect device
     */
    public void cancelConnectDevice(String mac,  @NotNull String pid){
        XLinkAdvertiser.getInstance().removeBroadcastDevice(mac, pid);
    }

    /**
     * finish device connected
     * @return true->device connected
     */
    public boolean finishedDeviceConnected(@NotNull String mac, @NotNull String pid){
        boolean isDeviceConnected = false;
        // The connection state is looked up by the same device tag that DeviceHelper builds from
        // mac and pid.
        String deviceTag = DeviceHelper.generateDeviceTag(mac, pid);
        isDeviceConnected = XLinkCoreDeviceManager.getInstance().isDeviceClientConnected(deviceTag);
        // The device is removed from advertising whether or not it reports as connected.
        XLinkAdvertiser.getInstance().removeBroadcastDevice(mac, pid);
        return isDeviceConnected;
    }

    /**
     * 广播扫描设备, 结果会返回给DiscoverListener
     * 可以附录条件扫描, 指定mac或者pid, 如需扫描全部设备, 参数留空
     */
    public void broadcastScan(String mac,  @NotNull String pid){
        FrameDeviceDiscover frameDeviceDiscover = createDiscoverFrame(mac, pid);
        // Packet type 1 marks the discover request, and each scan takes a fresh message id.
        TlvDeviceDiscover scanDeviceMac = new TlvDeviceDiscover()
                .setMsgId(getNewMsgId())
                .setPacketType((short) 1)
                .setProtocolVersion(ProtocolManager.getInstance().getProtocolVersion())
                .setFrameDeviceDiscovers(frameDeviceDiscover)
                .build();

        XLog.d(TAG, "v6 scan device mac = " + mac+",pid = "+pid);
        sendDiscoverBroadcast(scanDeviceMac);
    }

    /**
     * 添加设备广播扫描返回监听器
     */
    public void addDiscoverListener(DiscoverListener discoverListener){
        if(discoverListener != null) {
            mDiscoverListeners.add(discoverListener);
        }
    }

    /**
     * 去除设备广播扫描监听器
     */
    public void removeDiscoverListener(DiscoverListener discoverListener){
        if(discoverListener != null) {
            mDiscoverListeners.remove(discoverListener);
        }
    }

    /**
     * 设置设备连接条件回调
     */
    public void addDeviceConnectedAction(DeviceConnectCondition action){
        if(action != null && !mConnectedActions.contains(action)){
            mConnectedActions.add(action);
        }
    }

    /**
     * 移除设备连接条件回调
     */
    public void removeDeviceConnectedAction(DeviceConnectCondition action){
        if(action != null && mConnectedActions.contains(action)){
            mConnectedActions.remove(action);
        }
    }

    private void sendDiscoverBroadcast(@NotNull final TlvDeviceDiscover discover){
        ByteBuffer buffer;
        try {
            // The header is sized from the TLV length before the TLV body is written into the same
            // buffer. If the buffer runs short, the scan is only printed and dropped.
            buffer = PacketManager.getInstance().packetDefaultXlinkHeader(discover.getLength(), null);
            PacketManager.getInstance().packetTlvDeviceDiscover(buffer, discover);
            byte[] bytes = buffer.array();
            XLog.d(TAG, "--> send broadcast scan");
            //data write; the setting "xlink.discover.host" points discovery at one host (tests: 127.0.0.1)
            mServer.sendMsg(System.getProperty("xlink.discover.host", ANY_LOCAL_ADDRESS), UDP_BROADCAST_TO_DEVICE_PORT, bytes);
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }
    }

    @NotNull
    private FrameDeviceDiscover createDiscoverFrame(@Nullable String mac, @NotNull String pid){
        // frame type 2 when scanning by pid only, 1 when a mac is given
        FrameDeviceDiscover discover = new FrameDeviceDiscover()
                .setMac(mac)
                .setPid(pid)
                .setFrameType(StringUtil.isEmpty(mac) ? (byte) 2 : (byte) 1);
        // The frame length field is the frame's total length minus 4 bytes, and it is set after
        // mac and pid so that getLength already counts them.
        discover.setFrameLen((short) (discover.getLength() - 4));
        return discover;
    }

    /**
     * get new msg id, the max is 32767,  if exceed will set 0
     */
    private short getNewMsgId(){
        // Reads the current id and then advances the counter. Once the value read reaches 32767,
        // that value is still returned and the counter restarts at 0; for example, the ids run
        // 32766, 32767, 0, 1.
        int msgId = mMsgId.getAndIncrement();
        if(msgId >= Short.MAX_VALUE){
            mMsgId.set(0);
        }
        return (short)msgId;
    }

    /**
     * Tells one replying device which gateway id and UDP port to connect to, sent unicast to its
     * ip on port 10000.
     */
    private void connectDevice(@NotNull String ip, @NotNull String mac, @NotNull String pid){
        // 告诉对应连接设备, gwid是多少
        int gwId = XLinkMqttManager.getInstance().getLocalGateway().getParameters().getGwId();
        int udpPort = XLinkMqttManager.getInstance().getLocalGateway().getParameters().getUdpPort();
        TlvDeviceConnect deviceMac = new TlvDeviceConnect();
        // The gateway id and port are narrowed with ByteUtil to fit the TLV's byte and short
        // fields, and the log line below shows both forms so they can be compared.
        deviceMac.gatewayId = ByteUtil.intSubLastByte(gwId);
        deviceMac.protocolVersion = ProtocolManager.getInstance().getProtocolVersion();
        deviceMac.connectedPort = ByteUtil.intSubLastShort(udpPort);
        deviceMac.msgId = getNewMsgId();
        // Packet type 0x03 marks a connect request.
        deviceMac.packetType = 0x03;

        XLog.d(TAG, "gwport:"+udpPort+"|"+ByteUtil.bytesToHex(ByteUtil.intToByte(udpPort))+", short port:"+deviceMac.connectedPort+"|"+ByteUtil.bytesToHex(ByteUtil.shortToByte(deviceMac.connectedPort)));

        ByteBuffer buffer;
        try {
            buffer = PacketManager.getInstance().packetDefaultXlinkHeader(deviceMac.getLength(), null);
            PacketManager.getInstance().packetTlvDeviceConnect(buffer, deviceMac);
            byte[] bytes = buffer.array();
            XLog.d(TAG, "v6 udp connect original - connect ip = " + ip+" mac = "+mac+",pid = "+pid);

            //data write
            mServer.sendMsg(ip, UDP_BROADCAST_TO_DEVICE_PORT, bytes);
        } catch (BufferUnderflowException e) {
            // A packing failure is printed and the connect message is not sent.
            e.printStackTrace();
        }
    }

    private void notifyDiscoverListener(String ip, int port, FrameDeviceNotify notify){
        // Null frames are dropped here, so the handler action can dereference the frame without
        // checking it.
        if(mHandler == null || notify == null) return;

        XBundle bundle = new XBundle().putString("ip", ip)
                .putInt("port", port);
        // Message code 17 carries the notify frame as the object, with the sender's ip and port in
        // the bundle.
        XMessageable messageable = XLinkHandlerHelper.getInstance().getMessageable(
                17, notify, null, bundle);
        mHandler.sendXMessage(messageable);
    }

    // udp server data listener
    private class ServerUdpDataHandler implements UdpDataListener {

        @Override
        public void onRevData(@NotNull DatagramPacket packet) {
            int port = packet.getPort();
            String ip = StringUtil.bytesToIp(packet.getAddress().getAddress());
            byte[] original = packet.getData();
            try {
                ByteBuffer packer = ByteBuffer.wrap(original);
                //parse xlink headContent and body, then get resp
                int xLinkHeaderLen = ParseManager.getInstance().tryParseXlinkHeader(packer);
                if(xLinkHeaderLen > 0){
                    packer.position(xLinkHeaderLen);
                }

                int type = ParseManager.getInstance().getTlvType(packer, true);
                //device notify
                if(type == 2){
                    TlvDeviceNotify deviceMessage = ParseManager.getInstance().parseTlvDeviceNotify(packer);
                    //send to xmsg handler handle
                    if(deviceMessage != null && deviceMessage.deviceNotify != null){
                        notifyDiscoverListener(ip, port, deviceMessage.deviceNotify);
                    }else {
                        XLog.d(TAG, "device response but has no device info");
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                XLog.d(TAG, "rev data but parse error and abandoned: "+ ByteUtil.bytesToHex(original));
            }

        }

    }

    private class HandlerMsgAction implements XMsgHandleAction{

        @Override
        public boolean handleMessage(@NotNull XHandlerable handler, @NotNull XMessageable message) {
            // The defaults are an empty ip and port 0 when the bundle lacks those keys.
            String ip = message.getValue(String.class, "ip", "");
            int port = message.getValue(Integer.class, "port", 0);
            FrameDeviceNotify deviceNotify = (FrameDeviceNotify) message.getObj();
            // The hex mac and the pid string are the same keys that DeviceHelper and the
            // advertiser use.
            String mac = ByteUtil.bytesToHex(deviceNotify.mac);
            String pid = StringUtil.getStringEmptyDefault(deviceNotify.pid);

            XLog.d(TAG, "handle xlink notify frame with ip = "+ip+", port = "+port+",mac="+mac+",pid="+pid);
            // notify action
            for (DeviceConnectCondition callback : mConnectedActions){
                if(callback.isNeedConnectDevice(mac, pid)){
                    connectDevice(ip, mac, pid);
                    break;
                }
            }
            //回调到激活设备中
            for(DiscoverListener listener : mDiscoverListeners){
                listener.onDeviceResponseInfo(deviceNotify.mac, deviceNotify.pid, mac, pid);
            }
            return true;
        }

    }
}
