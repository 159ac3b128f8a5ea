/*
 * Drives a Bluetooth mesh of lights and switches through MeshAdapter, and connects mesh gateways
 * to the cloud SDK through AppXLink tasks. It runs in one of two modes held in instanceMode.
 * Scanning uses default mesh parameters to find new devices, resolve clashing short addresses and
 * verify them. Searching joins a saved user mesh and keeps deviceList, groups, scenes and alarms
 * in step with it and with AppDb. Outgoing reads go through a FIFO of QueueEvent objects served
 * one at a time by a background worker, and onNotify parses each reply, updates the caches, marks
 * the matching head event done and queues follow-up reads. Results reach the UI only as EventBus
 * posts, and setDbFile must be called before scanning or searching because both read AppDb.
 */
package com.lannedex.mesh.ble;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListener;
import cn.aldevia.sdk.v5.listener.XLinkScanDeviceListener;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.connection.SearchSubDevicesListener;
import cn.aldevia.sdk.v5.module.connection.XLinkGatewayScanSubDevicesTask;
import cn.aldevia.sdk.v5.module.connection.XLinkScanDeviceTask;
import cn.aldevia.sdk.v5.module.datapoint.XLinkGetDataPointTask;
import cn.aldevia.sdk.v5.module.http.XLinkSyncDeviceListTask;
import cn.aldevia.sdk.v5.module.subscription.XLinkAddDeviceTask;
import cn.aldevia.sdk.v5.module.subscription.XLinkGatewayAddSubDeviceTask;

import com.lannedex.ble.lib.command.Command;
import com.lannedex.ble.lib.mesh.MeshAdapter;
import com.lannedex.ble.lib.mesh.MeshController;
import com.lannedex.ble.lib.mesh.MeshParameters;
import com.lannedex.ble.lib.mesh.MeshPeripheral;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshDeviceGroup;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.lannedex.mesh.ble.bean.MeshOneKey;
import com.lannedex.mesh.ble.bean.MeshScene;
import com.lannedex.mesh.ble.bean.MeshShare;
import com.lannedex.mesh.ble.bean.MeshTime;
import com.lannedex.mesh.ble.bean.alarm.MeshAlarm;
import com.lannedex.mesh.ble.bean.alarm.MeshAlarmGroup;
import com.lannedex.mesh.ble.bean.event.EventAbs;
import com.lannedex.mesh.ble.bean.event.EventAlarm;
import com.lannedex.mesh.ble.bean.event.EventCommand;
import com.lannedex.mesh.ble.bean.event.EventCommon;
import com.lannedex.mesh.ble.bean.event.EventDevice;
import com.lannedex.mesh.ble.bean.event.EventGroup;
import com.lannedex.mesh.ble.bean.event.EventHeart;
import com.lannedex.mesh.ble.bean.event.EventOnekey;
import com.lannedex.mesh.ble.bean.event.EventScan;
import com.lannedex.mesh.ble.bean.event.EventTime;
import com.lannedex.mesh.ble.bean.event.gateway.EventGateway;
import com.lannedex.mesh.ble.bean.event.gateway.EventGatewayDataPoint;
import com.lannedex.mesh.ble.bean.event.gateway.EventGatewayLogin;
import com.lannedex.mesh.ble.bean.event.gateway.EventGatewayScanChildDevice;
import com.lannedex.mesh.ble.bean.event.gateway.EventGatewayScanLocalDevice;
import com.lannedex.mesh.ble.bean.event.gateway.EventGatewayState;
import com.lannedex.mesh.ble.bean.event.gateway.EventGatewaySubscribeChildDevice;
import com.lannedex.mesh.ble.bean.event.gateway.EventGatewaySubscribeDevice;
import com.lannedex.mesh.ble.bean.event.gateway.EventGatewaySyncDeviceList;
import com.lannedex.mesh.ble.bean.gateway.Gateway;
import com.lannedex.mesh.ble.bean.gateway.IGateway;
import com.lannedex.mesh.ble.bean.gateway.UserGateway;
import com.lannedex.mesh.ble.bean.queue.QueueEvent;
import com.lannedex.mesh.ble.utils.DeviceUtils;
import com.lannedex.utils.LeArrays;
import com.lannedex.utils.LeBleUtils;
import com.lannedex.utils.LeLogUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives the mesh adapter callbacks (connection, notifications, command echoes) and implements
 * the gateway interface; getInstance hands out one instance for the whole app.
 */
public class AppMesh implements MeshAdapter.Callback, IGateway {
    /**
     * Shared instance; detory sets it to null, so the next getInstance call builds a fresh object
     * that registers on EventBus again.
     */
    private static AppMesh mInstance = null;
    /**
     * Mode values stored in instanceMode; isScaning tests SCANING, isNormal tests SEARCHING, and
     * onNotify branches on SCANING, SCAN_END and SEARCHING.
     */
    private static final int INSTANCE_MODE_IDLE = 0;
    private static final int INSTANCE_MODE_SEARCHING = 2;
    private static final int INSTANCE_MODE_SEARCH_END = 3;
    private static final int INSTANCE_MODE_SCANING = 5;
    private static final int INSTANCE_MODE_SCAN_END = 6;

    private static final int MSG_ALTER_SHORT_ADDR = 0x72;
    private static final int MSG_GATEWAY_CHECK_CONNECT = 0x73;
    private static final int ALTER_SHORT_ADDR_PER_TIME = 200;
    private static final int ALTER_SHORT_ADDR_BASE_TIME = 500;
    /**
     * Current mode. It is read from BLE callbacks, the queue worker and UI callers, which is why
     * it is atomic; it starts at INSTANCE_MODE_IDLE.
     */
    private AtomicInteger instanceMode = new AtomicInteger(0);
    private Context mContext = null;
    private MeshAdapter meshAdapter = null;
    /**
     * Devices of the connected user mesh, keyed by short address; loaded from AppDb by
     * loadCacheDatas and extended by status replies while searching.
     */
    private SparseArray<MeshDevice> deviceList = null;
    /**
     * Devices found during a scan, keyed by short address; startScan and exitScan empty it, while
     * stopScan keeps it.
     */
    private SparseArray<MeshDevice> scanList = null;
    private int scanCount = 0;
    /**
     * True while a queue worker thread is meant to run; clearing it makes RunnableEvent leave its
     * loop and empty the queue.
     */
    private final AtomicBoolean atomicEvent = new AtomicBoolean(false);
    /**
     * Pending read requests. Only the head is in flight, and onNotify marks it done when a reply
     * with the matching tag arrives.
     */
    private final Queue<QueueEvent> queueEvent = new ConcurrentLinkedQueue<>();
    private final Runnable runnableEvent = new RunnableEvent();
    /**
     * Scanned devices sent for a short address change; emptied at every scan start and stop.
     */
    private Queue<MeshDevice> alterQueue = new LinkedList<>();

    private List<MeshScene> sceneList = null;
    private List<MeshGroup> groupList = null;
    private List<MeshAlarmGroup> alarmGroupList = null;
    /**
     * Holds one device per main type and is used to list the types present in the mesh; callKitout
     * removes entries from it.
     */
    private List<MeshDevice> deviceTypeList = null;
    private Handler mHadler;
    private MeshShare scanMeshShare;
    private MeshShare meshShare;
    /**
     * Gateways keyed by MAC string; addEventOther creates them when the mesh reports a gateway
     * device, and onDisconnect clears them in search mode.
     */
    private ArrayMap<String, Gateway> arrayGateway = new ArrayMap<>();
    private AppDb appDb = null;
    /**
     * MACs of scanned devices already accepted or sent a new address, so later status replies from
     * them are taken as settled devices.
     */
    private List<byte[]> modifyDevices = null;
    /**
     * Short addresses already in use in the scanned mesh; seeded from AppDb in startScan, grown as
     * devices are met or re-addressed, and avoided by getNewShortAddr.
     */
    private List<Integer> deviceMacs = null;

    private Thread queueThread = null;
    private boolean isTest = false;
    private boolean exitApp = false;
    /**
     * Test switch: when set, addEventOther does not push the phone's time to new lights, and time
     * replies are posted as EventTime.
     */
    public boolean isTestHandTiming = false;
    /**
     * Test switch: when set, every received notification and sent command is posted raw as
     * EventCommand; start also passes it to the controller.
     */
    public boolean isTestCollectCommand = false;
    private UserGateway userGateway = null;

    public MeshAdapter getMeshAdapter() {
        return meshAdapter;
    }

    /**
     * Keeps the database and logs into the cloud at once when it holds a user gateway account.
     * Must run before startScan or startSearch, which both read AppDb.
     */
    public void setDbFile(AppDb appDb) {
        this.appDb = appDb;
        this.userGateway = appDb.getUserGateway();
        if (this.userGateway != null) {
            login(userGateway);
        }
    }

    /**
     * Replaces the cached account; autoLogin only takes effect when the new account is not null.
     */
    public void setUserGateway(UserGateway userGateway, boolean autoLogin) {
        this.userGateway = userGateway;
        if (autoLogin && this.userGateway != null) {
            login(userGateway);
        }
    }

    /**
     * Lazy singleton guarded by the class lock. The context of the first caller is kept, and later
     * arguments are ignored until detory resets the instance.
     */
    public static AppMesh getInstance(Context context) {
        synchronized (AppMesh.class) {
            if (mInstance == null) {
                mInstance = new AppMesh(context);
            }
            return mInstance;
        }
    }

    private AppMesh(Context context) {
        exitApp = false;
        meshAdapter = new MeshAdapter();
        deviceList = new SparseArray<>();
        scanList = new SparseArray<>();
        sceneList = new ArrayList<>();
        groupList = new ArrayList<>();
        modifyDevices = new ArrayList<>();
        deviceMacs = new ArrayList<>();
        alarmGroupList = new ArrayList<>();
        // Main-looper handler with no handling of its own; the rest of the class only uses it to
        // drop pending callbacks and messages.
        mHadler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        meshShare = null;
        mContext = context;
        EventBus.getDefault().register(this);
    }

    /**
     * Hands the command collection test flag to the controller before starting, so that flag must
     * be set before this call to apply.
     */
    public void start() {
        if (meshAdapter != null) {
            meshAdapter.getMeshController().setCollectCommand(isTestCollectCommand);
            meshAdapter.start(mContext);
        }
    }

    public void stop() {
        if (meshAdapter != null) {
            meshAdapter.stop();
        }
    }

    /**
     * Cancels every running cloud task, drops handler messages and clears each gateway. Each task
     * field is set to null so callbacks that test the field see the task as gone.
     */
    private void stopAllGatewayTask() {
        if (mHadler != null) {
            mHadler.removeMessages(MSG_GATEWAY_CHECK_CONNECT);
            mHadler.removeCallbacksAndMessages(null);
        }
        if (taskScanDevice != null) {
            taskScanDevice.cancel();
            taskScanDevice = null;
        }
        if (taskAddDevice != null) {
            taskAddDevice.cancel();
            taskAddDevice = null;
        }
        if (taskSyncDeviceList != null) {
            taskSyncDeviceList.cancel();
            taskSyncDeviceList = null;
        }
        if (taskScanSubDevices != null) {
            taskScanSubDevices.cancel();
            taskScanSubDevices = null;
        }
        if (taskSubscribeChildrenDevice != null) {
            taskSubscribeChildrenDevice.cancel();
            taskSubscribeChildrenDevice = null;
        }

        for (Gateway gateway : arrayGateway.values()) {
            gateway.clear();
        }
    }

    /**
     * exitApp is set first so stopSearch stops the adapter instead of asking the controller to
     * disconnect, and so onDisconnect skips its rescan.
     */
    public void detory() {
        exitApp = true;
        stopScan();
        stopSearch();
        stop();
        // After this, getInstance builds a new object on its next call.
        mInstance = null;
        stopAllGatewayTask();
        EventBus.getDefault().unregister(this);
    }

    public List<MeshGroup> getGroupList() {
        return groupList;
    }

    /**
     * Linear search by id; returns null when no group matches.
     */
    public MeshGroup getGroup(int groupId) {
        for (MeshGroup group : groupList) {
            if (group.getGroupId() == groupId) {
                return group;
            }
        }
        return null;
    }

    /**
     * Starts looking for new devices with default mesh parameters. Returns false when Bluetooth is
     * off, and returns true without restarting when a scan is already running.
     */
    public boolean startScan(MeshShare meshShare) {
        if (!isEnabled()) {
            LeLogUtils.w("ble isEnabed");
            return false;
        }
        if (instanceMode.get() == INSTANCE_MODE_SCANING) {
            LeLogUtils.w("ble scaning");
            return true;
        }

        if (mHadler != null) {
            mHadler.removeCallbacksAndMessages(null);
        }

        // Resets scan bookkeeping; the short addresses stored for this share come from AppDb so
        // new devices are steered away from them.
        scanCount = 0;
        scanMeshShare = meshShare;
        // appDb must already be set and meshShare must not be null, or this line throws.
        deviceMacs = appDb.getShortAddrs(scanMeshShare.getUserName(), scanMeshShare.getUserKey());
        if (modifyDevices == null) {
            modifyDevices = new ArrayList<>();
        }
        modifyDevices.clear();

        if (alterQueue == null) {
            alterQueue = new LinkedList<>();
        }
        alterQueue.clear();

        // The mode switches before the queue and lists are cleared, so replies arriving from now
        // on are routed as scan results.
        instanceMode.set(INSTANCE_MODE_SCANING);
        scanList.clear();
        // Clearing the flag ends any running worker; the next queued event starts a new thread.
        atomicEvent.set(false);
        queueEvent.clear();


        if (meshAdapter != null) {
            // While scanning, the active share is a fixed name and key pair; the share passed in
            // only feeds scanMeshShare and the address lookup.
            this.meshShare = new MeshShare("LEMesh", "5188");
            List<MeshParameters> list = new ArrayList<>();
            list.add(new MeshParameters());
            // a search still looking for the user's mesh would make the adapter ignore this scan
            meshAdapter.stopScan();
            meshAdapter.scan(list, true, this);
        }

        return true;
    }

    public boolean isSupport() {
        return meshAdapter != null ? meshAdapter.isMeshSupport() : false;
    }

    public boolean isEnabled() {
        return meshAdapter != null ? meshAdapter.isEnable() : false;
    }

    /**
     * Marks the scan as ended but keeps scanList, so late offline notices can still remove entries
     * and late name replies can still fill them in.
     */
    public void stopScan() {
        instanceMode.set(INSTANCE_MODE_SCAN_END);
        if (mHadler != null) {
            mHadler.removeCallbacksAndMessages(null);
        }
        if (alterQueue != null) {
            alterQueue.clear();
        }
        if (meshAdapter != null) {
            meshAdapter.stopScan();
        }
        scanCount = 0;
    }

    /**
     * Full exit from scanning: stops the scan, forgets scanned devices and returns to idle.
     */
    public void exitScan() {
        stopScan();
        if (scanList != null) {
            scanList.clear();
        }
        instanceMode.set(INSTANCE_MODE_IDLE);
    }

    //-------------------------------public operation-------------------------------


    public boolean startSearch(MeshShare meshShare) {
        // Joins the user's mesh. Returns false when Bluetooth is off or the share is null, and
        // returns true at once when a search is already running.
        if (!isEnabled()) {
            return false;
        }

        if (instanceMode.get() == INSTANCE_MODE_SEARCHING) {
            return true;
        }

        this.meshShare = meshShare;
        if (this.meshShare == null) {
            return false;
        }

        // The mode is set before caches load and the scan starts, so replies from now on update
        // deviceList rather than scanList.
        instanceMode.set(INSTANCE_MODE_SEARCHING);

        mHadler.removeCallbacksAndMessages(null);
        atomicEvent.set(false);
        queueEvent.clear();

        // Cached devices, groups and scenes must be in place before scanning, so the first status
        // notifications update known devices instead of adding them again.
        loadCacheDatas(this.meshShare.getUserName());

        // Only this one mesh is searched for, using its name, key and enable flag.
        MeshParameters parameters = new MeshParameters();
        parameters.meshName = meshShare.getUserName();
        parameters.meshPassword = meshShare.getUserKey();
        parameters.enable = meshShare.isEnable();
        List<MeshParameters> list = new ArrayList<>();
        list.add(parameters);
        meshAdapter.scan(list, false, this);
        // Tells listeners that a connection attempt has begun.
        EventBus.getDefault().post(new EventCommon(EventAbs.EVENT.CONNECT_START));
        return true;
    }

    /**
     * Empties the in-memory device, group, scene and alarm caches, creating any list that is null;
     * AppDb is not touched.
     */
    public void clearCache() {
        if (deviceList == null) {
            deviceList = new SparseArray<>();
        }
        deviceList.clear();

        if (groupList == null) {
            groupList = new ArrayList<>();
        }
        groupList.clear();


        if (sceneList == null) {
            sceneList = new ArrayList<>();
        }
        sceneList.clear();

        if (alarmGroupList == null) {
            alarmGroupList = new ArrayList<>();
        }
        alarmGroupList.clear();
    }

    /**
     * Rebuilds the caches for one mesh user from AppDb: devices keyed by short address, one sample
     * per main type, and default groups and scenes that are written to AppDb when none are stored
     * yet.
     */
    private void loadCacheDatas(String userName) {
        if (deviceList == null) {
            deviceList = new SparseArray<>();
        }
        deviceList.clear();
        List<MeshDevice> list = appDb.getMeshDevices(userName);
        SparseArray<MeshDevice> typeList = new SparseArray<>();
        LeLogUtils.i("-------------cache start-----------------");
        for (int i = 0; i < list.size(); i++) {
            MeshDevice device = list.get(i);
            deviceList.append(device.getShortAddr(), device);
            LeLogUtils.i(String.format(Locale.getDefault(), "device[0X%X] macs[%s]", device.getShortAddr(), LeBleUtils.byte2Hex(device.getAddr())));
            // SparseArray.put replaces earlier entries, so the last device read for each main type
            // becomes that type's sample.
            MeshDevice deviceTemp = new MeshDevice(device);
            typeList.put(deviceTemp.getMainType(), deviceTemp);
        }
        LeLogUtils.i("-------------cache end-----------------");
        if (deviceTypeList == null) {
            deviceTypeList = new ArrayList<>();
        }
        deviceTypeList.clear();
        for (int i = 0; i < typeList.size(); i++) {
            deviceTypeList.add(typeList.valueAt(i));
        }

        if (groupList == null) {
            groupList = new ArrayList<>();
        }
        // The cleared list is replaced by AppDb's list on the next line, so a caller still holding
        // the old reference sees it empty.
        groupList.clear();

        groupList = appDb.getGroups(userName);
        if (groupList == null || groupList.isEmpty()) {
            // First use of this mesh user: build the default groups and save them so later loads
            // find them in AppDb.
            groupList = MeshGroup.getGroups(userName);
            appDb.saveGroups(groupList);
        }

        if (sceneList == null) {
            sceneList = new ArrayList<>();
        }
        sceneList.clear();

        sceneList = appDb.getScenes(userName);
        if (sceneList == null || sceneList.isEmpty()) {
            sceneList = MeshScene.getScenes(userName);
            appDb.saveScenes(sceneList);
        }

    }

    /**
     * Leaves search mode and drops queued reads. The controller is disconnected unless the app is
     * exiting; when exiting, the adapter is stopped instead.
     */
    public void stopSearch() {
        instanceMode.set(INSTANCE_MODE_SEARCH_END);

        mHadler.removeCallbacksAndMessages(null);
        atomicEvent.set(false);
        queueEvent.clear();
        if (meshAdapter != null) {
            if (!exitApp) {
                if (meshAdapter.getMeshController() != null) {
                    meshAdapter.getMeshController().disconnect();
                }
            }
            meshAdapter.stopScan();
            if (exitApp) {
                meshAdapter.stop();
            }
        }
    }

    /**
     * Returns only devices whose isLight is true; switches and gateways are listed by
     * getSwitchList.
     */
    public List<MeshDevice> getDevices() {
        List<MeshDevice> list = new ArrayList<>();
        for (int i = 0; i < deviceList.size(); i++) {
            MeshDevice device = deviceList.valueAt(i);
            if (device.isLight()) {
                list.add(device);
            }
        }
        return list;
    }

    /**
     * Lights whose onLine is true, built fresh on every call.
     */
    public List<MeshDevice> getDevicesByOnline() {
        List<MeshDevice> list = new ArrayList<>();
        for (int i = 0; i < deviceList.size(); i++) {
            MeshDevice device = deviceList.valueAt(i);
            if (!device.isLight()) {
                continue;
            }
            if (device.onLine()) {
                list.add(device);
            }
        }
        return list;
    }

    public List<MeshDevice> getDevicesByOnlineAndSupportAlarm() {
        List<MeshDevice> list = new ArrayList<>();
        for (int i = 0; i < deviceList.size(); i++) {
            MeshDevice device = deviceList.valueAt(i);
            if (!device.isLight()) {
                continue;
            }
            if (device.onLine() && device.supportAlarm()) {
                list.add(device);
            }
        }
        return list;
    }

    /**
     * Returns null for an unknown short address.
     */
    public MeshDevice getMeshDevice(int addr) {
        MeshDevice device = deviceList.get(addr);
        return device;
    }

    public List<MeshAlarmGroup> getAlarmGroupList() {
        return alarmGroupList;
    }

    /**
     * Removes the first group, searching from the end, whose key equals the given group's key.
     */
    public void removeAlarmGroup(MeshAlarmGroup group) {
        if (group == null) {
            return;
        }
        for (int i = alarmGroupList.size() - 1; i >= 0; i--) {
            if (alarmGroupList.get(i).getKey().equals(group.getKey())) {
                alarmGroupList.remove(i);
                break;
            }
        }
    }

    /**
     * Finds the group with the alarm's key, empties its whole alarm list and then removes the
     * group, which is always empty by then.
     */
    public void removeAlarm(MeshAlarm alarm) {
        if (alarm == null) {
            return;
        }
        for (int i = alarmGroupList.size() - 1; i >= 0; i--) {
            MeshAlarmGroup group = alarmGroupList.get(i);
            if (group.getKey().equals(alarm.getKey())) {
                for (int j = group.getAlarmList().size() - 1; j >= 0; j--) {
                    group.getAlarmList().remove(j);
                }
                if (group.getAlarmList() == null || group.getAlarmList().size() == 0) {
                    alarmGroupList.remove(i);
                }
                break;
            }
        }
    }

    /**
     * Removes every alarm aimed at this short address from every group, and drops groups left
     * empty; both loops run backwards so removal by index skips nothing.
     */
    public void removeMeshAlarmDevice(int shortAddr) {
        for (int i = alarmGroupList.size() - 1; i >= 0; i--) {
            MeshAlarmGroup group = alarmGroupList.get(i);
            for (int j = group.getAlarmList().size() - 1; j >= 0; j--) {
                if (group.getAlarmList().get(j).getTagDevice().getShortAddr() == shortAddr) {
                    group.getAlarmList().remove(j);
                }
            }
            if (group.getAlarmList() == null || group.getAlarmList().size() == 0) {
                alarmGroupList.remove(i);
            }

        }
    }

    public List<MeshScene> getSceneList() {
        return sceneList;
    }

    /**
     * Returns null when the list is missing or no scene has this id.
     */
    public MeshScene getScene(int sceneId) {
        if (sceneList == null) {
            return null;
        }
        for (int i = 0; i < sceneList.size(); i++) {
            if (sceneList.get(i).getSceneId() == sceneId) {
                return sceneList.get(i);
            }
        }
        return null;
    }

    /**
     * Collects devices that report isSwitch or isGateway.
     */
    public List<MeshDevice> getSwitchList() {
        List<MeshDevice> list = new ArrayList<>();
        for (int i = 0; i < deviceList.size(); i++) {
            MeshDevice device = deviceList.valueAt(i);
            if (device.isSwitch() || device.isGateway()) {
                list.add(device);
            }
        }
        return list;
    }

    /**
     * Matches by main type and skips null entries; the call methods use it when addr is
     * Integer.MAX_VALUE.
     */
    public List<MeshDevice> getDevicesByType(int type) {
        List<MeshDevice> list = new ArrayList<>();
        for (int i = 0; i < deviceList.size(); i++) {
            MeshDevice device = deviceList.valueAt(i);
            if (device != null && device.getMainType() == type) {
                list.add(device);
            }
        }
        return list;
    }

    /**
     * Returns the live list, so callers see later additions from status replies and removals from
     * callKitout.
     */
    public List<MeshDevice> getDeviceListByType() {
        LeLogUtils.e("typesize=" + deviceTypeList.size());
        return deviceTypeList;
    }

    //-------------------------------queue-------------------------------

    private void addEventForStatus(int addr, byte[] params) {
        // Queues a status read whose params carry the three MAC bytes from the notification.
        // progressEvent sends it through pullDeviceStatus, and the reply is matched on tag -15.
        addQueueEvent(new QueueEvent(addr, (byte) -22, (byte) -15, params));
    }

    private void addEventForDeviceInfo(int addr) {
        // Queues an info read with tag -15; its reply (command -37) completes it and then triggers
        // addEventOther.
        addQueueEvent(new QueueEvent(addr, (byte) -38, (byte) -15));
    }

    /**
     * Follow-up work once a device's info is known: a name read for every device; time, power
     * memory, group and scene reads for lights; a check for firmware 0x08 and newer; and gateway
     * registration.
     */
    private void addEventOther(MeshDevice device) {
        if (device != null) {
            int addr = device.getShortAddr();
            addEventForDeviceName(addr);
            if (device.isLight()) {
                if (!isTestHandTiming) {
                    // The time is written straight to the controller rather than queued, so it
                    // goes out ahead of the queued reads.
                    setTime(addr, new MeshTime(Calendar.getInstance()));
                }
                addEventForPowerMemory(addr);
                addEventForGroup(addr);
                addEventForScene(addr);
            }
            // Only firmware version 0x08 or higher takes the check step; version 0x07, for
            // example, skips it.
            if (device.getFirmwareVersion() >= 0x08) {
                addEventForCheck(addr);
            }
            if (device.isGateway()) {
                // Each gateway MAC is registered once and only in search mode; its cloud device
                // list is synced right away when the user is logged in.
                if (!arrayGateway.containsKey(device.getGatewayMac())) {
                    if (isNormal()) {
                        Gateway gateway = new Gateway(device.getGatewayMac());
                        arrayGateway.put(device.getGatewayMac(), gateway);
                        if (userLogin()) {
                            syncDeviceList(device.getGatewayMac());
                        }
                    }
                }
            }
        }
    }

    private void addEventForGatewayInfo(int addr) {
        // The reply comes back as command -21 with sub-tag -9, where onNotify accepts tag 1 and
        // reads the gateway MAC.
        addQueueEvent(new QueueEvent(addr, (byte) -22, (byte) 1));
    }

    public void addEventForDeviceName(int addr) {
        addQueueEvent(new QueueEvent(addr, (byte) -22, (byte) -16));
    }

    private void addEventForPowerMemory(int addr) {
        addQueueEvent(new QueueEvent(addr, (byte) -22, (byte) -22));
    }

    public void addEventForGroup(int addr) {
        addQueueEvent(new QueueEvent(addr, (byte) -35, (byte) -35));
    }

    public void addEventForScene(int addr) {
        addQueueEvent(new QueueEvent(addr, (byte) -64, (byte) -64));
    }

    public void addEventForOneKey(int addr) {
        addQueueEvent(new QueueEvent(addr, (byte) -9, (byte) -9));
    }

    public void addEventForHeart(int addr) {
        addQueueEvent(new QueueEvent(addr, (byte) -8, (byte) -8));
    }

    public void addEventForTime(int addr) {
        addQueueEvent(new QueueEvent(addr, (byte) -24, (byte) -24));
    }

    public void addEventForAlarm(int addr) {
        addQueueEvent(new QueueEvent(addr, (byte) -26, (byte) -26));
    }

    /**
     * Queues two steps. The -52/-52 event sends the check key via setCheckKey and leaves the queue
     * at once; the -22/-52 event then reads the check value, which the reply passes to
     * parseCopyright.
     */
    public void addEventForCheck(int addr) {
        QueueEvent queueEvent1 = new QueueEvent(addr, (byte) -52, (byte) -52);
        addQueueEvent(queueEvent1);
        QueueEvent queueEvent2 = new QueueEvent(addr, (byte) -22, (byte) -52);
        addQueueEvent(queueEvent2);
    }

    /**
     * A single param byte selects the by-id branch in progressEvent instead of the read of all
     * alarm ids.
     */
    public void addEventForAlarmById(int addr, byte alarmId) {
        byte[] params = new byte[1];
        params[0] = alarmId;
        addQueueEvent(new QueueEvent(addr, (byte) -26, (byte) -26, params));
    }

    /**
     * Picks a free short address and queues the change. The address rides in the tag byte and is
     * read back with & 0xFF; for example, 200 is stored as (byte) -56 and comes back as 200.
     */
    public void addEventForAlterShortAddr(MeshDevice device) {
        if (device == null || device.getAddr() == null) {
            return;
        }
        int shortAddr = getNewShortAddr(device.getShortAddr());
        // Reserved now so that another clash handled before this event runs cannot be given the
        // same address.
        deviceMacs.add(shortAddr);
        // The params hold the device MAC, which the controller needs to address the device whose
        // short address clashes.
        addQueueEvent(new QueueEvent(device.getShortAddr(), (byte) -32, (byte) shortAddr, device.getAddr()));
    }

    /**
     * Refreshes all alarms. Queued alarm reads are marked done so the worker drops them, the group
     * list is cleared, and one id read is queued for each online light that supports alarms.
     */
    public void pullAllAlarm() {
        for (QueueEvent event : queueEvent) {
            if (event.commond == -26) {
                event.setCanPoll();
            }
        }
        alarmGroupList.clear();
        // getDevicesByOnline builds a new list each time it is called, twice per pass, so the size
        // can change between passes if devices go on or offline.
        for (int i = 0; i < getDevicesByOnline().size(); i++) {
            MeshDevice item = getDevicesByOnline().get(i);
            if (item.supportAlarm()) {
                addEventForAlarm(item.getShortAddr());
            }
        }
    }

    /**
     * Adds the event under the queue lock and starts a worker thread when none is marked running;
     * the flag flips inside the lock, so two callers cannot both start a worker.
     */
    private void addQueueEvent(QueueEvent event) {
        synchronized (queueEvent) {
            queueEvent.add(event);
            if (!atomicEvent.get()) {
                atomicEvent.set(true);
                queueThread = new Thread(runnableEvent);
                queueThread.start();
            } else {
                // When a worker is already running, the new event is picked up on its next peek;
                // the worker polls and does not wait on this monitor.
                queueEvent.notifyAll();
            }
        }
    }

    // commands and tags are the signed protocol bytes
    private void progressEvent(QueueEvent event) {
        // Sends the request for the head event, chosen by command and, for -22, also by tag. Only
        // the worker calls it; completion comes later when onNotify marks the event done.
        switch (event.commond) {
            case -64:
                pullScene(event.addr);
                break;

            case -35:
                pullGroup(event.addr);
                break;

            case -22:
                if (event.tag == -15) {
                    pullDeviceStatus(event.addr, event.getParams());
                } else if (event.tag == -16) {
                    pullDeviceName(event.addr);
                } else if (event.tag == -52) {
                    getCheckValue(event.addr);
                } else if (event.tag == 1) {
                    pullGatewayInfo(event.addr);
                } else if (event.tag == -22) {
                    pullPower(event.addr);
                }
                break;

            case -9:
                pullOneKey(event.addr);
                break;

            case -8:
                sendHeart(event.addr);
                break;

            case -24:
                getTime(event.addr);
                break;

            case -26:
                // No params means read all alarm ids; a single param byte is a specific alarm id
                // queued by parseAlarm.
                byte[] params = event.getParams();
                if (params == null) {
                    pullAlarmAllIds(event.addr);
                } else {
                    getAlarmById(event.addr, params[0]);
                }
                break;

            case -38:
                pullDeviceInfo(event.addr);
                break;

            // Short address changes happen only while scanning. The event leaves the queue before
            // sending because no reply marks it done, and the new address is read back unsigned
            // from the tag.
            case -32:
                if (isScaning()) {
                    queueEvent.poll();
                    deviceMacs.add((event.tag & 0xFF));
                    meshAdapter.getMeshController().alterDeviceAddr(event.addr, (event.tag & 0xFF), event.getParams());
                }
                break;

            // No reply is matched for the check key write, so it leaves the queue before sending;
            // the -22/-52 read behind it waits for the answer.
            case -52:
                queueEvent.poll();
                setCheckKey(event.addr);
                break;

            default:
                break;
        }
    }

    /**
     * Empties the queue under the same lock that addQueueEvent uses.
     */
    private void clearQueueEvent() {
        synchronized (queueEvent) {
            queueEvent.clear();
        }
    }

    public UserGateway getUserGateway() {
        return userGateway;
    }

    public Gateway getGateway(String mac) {
        return arrayGateway.get(mac);
    }

    /**
     * Ignores an empty MAC; otherwise forgets the gateway so a later sighting in the mesh
     * registers it again.
     */
    public void deleteGateway(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        arrayGateway.remove(mac);
    }

    /**
     * Refreshes the account object and then logs in through AppXLink; the outcome arrives later as
     * EventGatewayLogin.
     */
    @Override
    public void login(@NonNull UserGateway user) {
        user.update();
        AppXLink.login(user.getMail(), user.getPwd());
    }


    //-------------------------------gateway-------------------------------
    private XLinkGetDataPointTask taskGetDataPoint;
    /**
     * Handles of the running cloud tasks. Callbacks compare their own tags with these fields to
     * ignore tasks that a newer call has replaced, and stopAllGatewayTask cancels them.
     */
    private XLinkAddDeviceTask taskAddDevice;
    private XLinkGatewayScanSubDevicesTask taskScanSubDevices;
    private XLinkGatewayAddSubDeviceTask taskSubscribeChildrenDevice;
    private XLinkSyncDeviceListTask taskSyncDeviceList = null;
    private XLinkScanDeviceTask taskScanDevice = null;


    /**
     * Runs on the main thread at top priority and acts only when the connection state changes,
     * using oldConnect to remember the state last seen.
     */
    @Subscribe(priority = 0xFF, threadMode = ThreadMode.MAIN)
    public void onEventGatewayState(EventGatewayState event) {
        XDevice device = event.tag;
        if (device != null) {
            Gateway gateway = arrayGateway.get(device.getMacAddress());

            if (gateway != null) {
                // On a new connection, data points are read and children scanned once; the flag
                // makes repeated connected events do nothing.
                if (gateway.connect()) {
                    if (!gateway.isOldConnect()) {
                        gateway.setOldConnect(true);
                        pullDataPoint(gateway.getDevice());
                        scanChildDevice(gateway.getDevice());
                    }
                } else {
                    if (gateway.isOldConnect()) {
                        gateway.setOldConnect(false);
                    }
                }
            }
        }

    }

    /**
     * Tracks the cloud login state of userGateway: flag 1 with an auth response marks it logged
     * in, and flag 2 marks it logged out.
     */
    @Subscribe(priority = 0xFF, threadMode = ThreadMode.MAIN)
    public void onEventLogin(EventGatewayLogin event) {
        switch (event.event) {
            case GW_LOGIN_IN:
                switch (event.flag) {
                    case 1:
                        if (event.userAuthResponse != null) {
                            if (userGateway == null) {
                                // Falls back to the stored account when none was set before the
                                // login result arrived.
                                userGateway = appDb.getUserGateway();
                            }
                            if (userGateway != null)
                                userGateway.setLogin(true);
                        }
                        break;

                    case 2:
                        userGateway.setLogin(false);
                        break;

                    default:
                        break;
                }
                break;

            case GW_LOGIN_OUT:
                if (event.flag != 1) {
                    break;
                }
                // On logout every gateway is reset before the account is marked logged out.
                for (Gateway gateway : arrayGateway.values()) {
                    gateway.reset();
                }
                userGateway.setLogin(false);
                break;

            default:
                break;
        }
    }

    /**
     * Runs on a background thread and applies the first byte-array data point at index 2 to the
     * gateway's list of bound children.
     */
    @Subscribe(priority = 0xFF, threadMode = ThreadMode.ASYNC)
    public void onEventGatewayDataPoint(EventGatewayDataPoint event) {
        String macAddress = event.address;
        Gateway gateway = arrayGateway.get(event.address);
        if (gateway == null) {
            return;
        }

        if (!gateway.getMac().equals(macAddress)) {
            return;
        }
        List<XLinkDataPoint> list = event.list;
        if (list == null) {
            return;
        }
        Iterator<XLinkDataPoint> it = list.iterator();
        while (it.hasNext()) {
            XLinkDataPoint item = it.next();
            // The loop stops at the first byte-array point at index 2, while pullDataPoint parses
            // every such point.
            if (item.getIndex() == 2 && item.getType().equals(DataPointValueType.BYTE_ARRAY)) {
                byte[] bytes = (byte[]) item.getValue();
                gateway.parseBindChildDevice(bytes);
                break;
            }
        }
    }

    @Override
    public void syncDeviceList(@NonNull final String gatewayMac) {
        final Gateway gateway = this.arrayGateway.get(gatewayMac);
        if (gateway == null) {
            return;
        }
        if (gateway.isLoading()) {
            return;
        }
        gateway.clear();
        taskSyncDeviceList = XLinkSyncDeviceListTask.newBuilder()
                .setConnectLocal(false)
                .setTag(gatewayMac)
                .setListener(new TaskListener<List<XDevice>>() {
                    @Override
                    public void onStart(Task<List<XDevice>> task) {
                        LogUtils.i("XLinkSyncDeviceListTask-onStart");
                        gateway.setLoading(true);
                        // Comparing with the field's tag ignores callbacks from a task that a
                        // later sync has replaced.
                        if (gatewayMac.equals(taskSyncDeviceList.getTag())) {
                            EventBus.getDefault().post(new EventGatewaySyncDeviceList(gatewayMac, EventGateway.EVEN_GATEWAY.START));
                        }

                    }

                    @Override
                    public void onComplete(Task<List<XDevice>> task, List<XDevice> result) {
                        XDevice xDevice;
                        LogUtils.i("XLinkSyncDeviceListTask-onComplete");
                        boolean findDevice = false;
                        if (result != null) {
                            for (int i = 0; i < result.size(); i++) {
                                xDevice = result.get(i);
                                String mac = xDevice.getMacAddress();
                                // Entries whose MAC starts with the gateway's MAC belong to it:
                                // the exact match is the gateway itself, and entries with the mesh
                                // product id become its children.
                                if (mac.startsWith(gateway.getMac())) {
                                    if (mac.equals(gateway.getMac())) {
                                        findDevice = true;
                                        gateway.setDevice(xDevice);
                                    } else if (AppXLink.MESH_PRODUCT_ID.equals(xDevice.getProductId())) {
                                        gateway.addChildDevice(xDevice);
                                    }
                                }
                            }
                        }
                        // When the gateway itself is missing from the list, a local scan looks for
                        // it, which then leads to subscribeDevice.
                        if (!findDevice) {
                            scanLocalDevice();
                        }

                    }

                    @Override
                    public void onError(Task<List<XDevice>> task, Throwable throwable) {
                        LogUtils.i("XLinkSyncDeviceListTask error");
                        if (gatewayMac.equals(taskSyncDeviceList.getTag())) {
                            taskSyncDeviceList.cancel();
                            gateway.setLoading(false);
                            gateway.setEvenGateway(EventGateway.EVEN_GATEWAY.ERROR);
                            EventBus.getDefault().post(new EventGatewaySyncDeviceList(gatewayMac, throwable));
                        }
                    }

                    @Override
                    public void onRetry(Task<List<XDevice>> task, List<XDevice> result) {

                    }
                })
                .build();
        AppXLink.startTask(taskSyncDeviceList);
    }

    @Override
    public void scanLocalDevice() {
        taskScanDevice = XLinkScanDeviceTask.newBuilder()
                .setProductIds(AppXLink.GATEWAY_PRODUCT_ID)
                .setTotalTimeout(40000)
                .setTag(AppXLink.GATEWAY_PRODUCT_ID)
                .setScanDeviceListener(new XLinkScanDeviceListener() {
                    @Override
                    public void onStart() {
                        LogUtils.i("scanLocalDevice-onStart");
                        EventBus.getDefault().post(new EventGatewayScanLocalDevice(AppXLink.GATEWAY_PRODUCT_ID, EventGateway.EVEN_GATEWAY.START));
                    }

                    @Override
                    public void onComplete(Void aVoid) {
                        LogUtils.i("scanLocalDevice-onComplete");
                        EventBus.getDefault().post(new EventGatewayScanLocalDevice(AppXLink.GATEWAY_PRODUCT_ID, EventGateway.EVEN_GATEWAY.COMPLETE));
                    }

                    @Override
                    public void onScanResult(XDevice xDevice) {
                        Gateway gateway = arrayGateway.get(xDevice.getMacAddress());
                        if (gateway != null) {
                            LogUtils.i("scanLocalDevice-result");
                            taskScanDevice.cancel();
                            EventBus.getDefault().post(new EventGatewayScanLocalDevice(EventGateway.EVEN_GATEWAY.COMPLETE, xDevice));
                            subscribeDevice(xDevice);
                        }
                    }

                    @Override
                    public void onError(XLinkCoreException e) {
                        // Error code 300102 is dropped without posting an event; every other error
                        // is posted.
                        if (e != null && e.getErrorCode() == 300102) {
                            return;
                        }
                        LogUtils.i("scanLocalDevice-onError");
                        EventBus.getDefault().post(new EventGatewayScanLocalDevice(AppXLink.GATEWAY_PRODUCT_ID, e));
                    }
                })
                .build();
        AppXLink.startTask(taskScanDevice);
    }

    @Override
    public void subscribeDevice(@NonNull final XDevice xDevice) {
        final Gateway gateway = arrayGateway.get(xDevice.getMacAddress());
        if (gateway == null) {
            return;
        }

        taskAddDevice = XLinkAddDeviceTask.newBuilder()
                .setXDevice(xDevice)
                .setConnectLocal(false)
                .setTimeout(40000)
                .setTag(xDevice.getMacAddress())
                .setListener(new TaskListener<XDevice>() {
                    @Override
                    public void onStart(Task<XDevice> task) {
                        LogUtils.i("XLinkAddDeviceTask-onStart");
                        if (xDevice.getMacAddress().equals(taskAddDevice.getTag())) {
                            EventBus.getDefault().post(new EventGatewaySubscribeDevice(task.getTag(), EventGateway.EVEN_GATEWAY.START));
                        }
                    }

                    @Override
                    public void onError(Task<XDevice> task, Throwable throwable) {
                        if (xDevice.getMacAddress().equals(taskAddDevice.getTag())) {
                            taskAddDevice.cancel();
                            gateway.setLoading(false);
                            EventBus.getDefault().post(new EventGatewaySubscribeDevice(task.getTag(), throwable));
                        }
                    }

                    @Override
                    public void onRetry(Task<XDevice> task, XDevice result) {
                        LogUtils.i("XLinkAddDeviceTask-onRetry");
                    }

                    @Override
                    public void onComplete(Task<XDevice> task, XDevice result) {
                        LogUtils.i("XLinkAddDeviceTask-onComplete");
                        gateway.setLoading(false);
                        gateway.setDevice(result);
                        EventBus.getDefault().post(new EventGatewaySubscribeDevice(task.getTag(), EventGateway.EVEN_GATEWAY.COMPLETE));
                        scanChildDevice(result);
                    }
                })
                .build();
        AppXLink.startTask(taskAddDevice);
    }

    @Override
    public void scanChildDevice(@NonNull final XDevice xDevice) {
        final Gateway gateway = arrayGateway.get(xDevice.getMacAddress());
        if (gateway == null || gateway.getDevice() == null) {
            return;
        }
        if (!gateway.connect()) {
            return;
        }

        if (gateway.isScanChildDevice()) {
            return;
        }
        gateway.setScanChildDevice(true);

        List<String> productIds = new ArrayList<>();
        productIds.add(AppXLink.MESH_PRODUCT_ID);
        taskScanSubDevices = XLinkGatewayScanSubDevicesTask.newBuilder()
                .setProductIds(productIds)
                .setXDevice(xDevice)
                .setTotalTimeout(40000)
                .setTag(xDevice.getMacAddress())
                .setFlag(0)
                .setSearchSubDevicesListener(new SearchSubDevicesListener() {
                    @Override
                    public void onSearchResult(List<XDevice> list) {
                        LogUtils.i("XLinkGatewayScanSubDevicesTask-onSearchResult");
                        // Results are handled once: the task is cancelled and its field set to
                        // null, which onStart and onError test before acting.
                        taskScanSubDevices.cancel();
                        taskScanSubDevices = null;
                        if (list != null && list.size() > 0) {
                            for (XDevice device : list) {
                                gateway.addSubscribeChildDevice(device);
                            }
                            // Children are subscribed one at a time, starting with the first
                            // pending one; subscribeChildrenDevice continues with the rest.
                            XDevice temp = gateway.getArraySubscribeChildDevice().valueAt(0);
                            subscribeChildrenDevice(xDevice, temp);
                        }
                        gateway.setScanChildDevice(false);
                        EventBus.getDefault().post(new EventGatewayScanChildDevice(gateway.getMac(), EventGateway.EVEN_GATEWAY.COMPLETE));
                    }
                })
                .setListener(new TaskListener<List<XDevice>>() {
                    @Override
                    public void onStart(Task<List<XDevice>> task) {
                        LogUtils.i("XLinkGatewayScanSubDevicesTask-onStart");
                        if (taskScanSubDevices == null) {
                            return;
                        }
                        if (xDevice.getMacAddress().equals(taskScanSubDevices.getTag())) {
                            gateway.setScanChildDevice(true);
                            EventBus.getDefault().post(new EventGatewayScanChildDevice(gateway.getMac(), EventGateway.EVEN_GATEWAY.START));
                        }
                    }

                    @Override
                    public void onComplete(Task<List<XDevice>> task, List<XDevice> result) {
                        LogUtils.i("XLinkGatewayScanSubDevicesTask-onStart");
                        gateway.setScanChildDevice(false);
                        EventBus.getDefault().post(new EventGatewayScanChildDevice(gateway.getMac(), EventGateway.EVEN_GATEWAY.COMPLETE));
                    }

                    @Override
                    public void onError(Task<List<XDevice>> task, Throwable throwable) {
                        LogUtils.i("XLinkGatewayScanSubDevicesTask-onError");
                        if (taskScanSubDevices == null) {
                            return;
                        }
                        if (xDevice.getMacAddress().equals(taskScanSubDevices.getTag())) {
                            gateway.setScanChildDevice(false);
                            taskScanSubDevices.cancel();
                            EventBus.getDefault().post(new EventGatewayScanChildDevice(gateway.getMac(), throwable));
                        }
                    }

                    @Override
                    public void onRetry(Task<List<XDevice>> task, List<XDevice> result) {

                    }
                })
                .build();
        AppXLink.startTask(taskScanSubDevices);
    }

    @Override
    public void subscribeChildrenDevice(@NonNull final XDevice xDevice, @NonNull final XDevice childrenDevice) {
        final Gateway gateway = arrayGateway.get(xDevice.getMacAddress());
        if (gateway == null || gateway.getDevice() == null) {
            return;
        }
        if (!gateway.connect()) {
            return;
        }
        taskSubscribeChildrenDevice = XLinkGatewayAddSubDeviceTask.newBuilder()
                .setXDevice(xDevice)
                .setTargetDevice(childrenDevice)
                .setTimeout(40000)
                .setNeedSubscription(true)
                .setListener(new TaskListener<XDevice>() {
                    @Override
                    public void onStart(Task<XDevice> task) {
                        LogUtils.i("subscribeChildrenDevice-onStart");
                        EventBus.getDefault().post(new EventGatewaySubscribeChildDevice(gateway.getMac(), EventGateway.EVEN_GATEWAY.START));
                    }

                    @Override
                    public void onComplete(Task<XDevice> task, XDevice result) {
                        LogUtils.i("subscribeChildrenDevice-onComplete");
                        gateway.removeSubscribeChildDevice(result);
                        gateway.addChildDevice(result);
                        if (gateway.getArraySubscribeChildDevice().size() > 0) {
                            // The next child is always taken from index 0 of the pending list,
                            // which shrinks by one on every success.
                            subscribeChildrenDevice(gateway.getDevice(), gateway.getArraySubscribeChildDevice().valueAt(0));
                        }
                        EventBus.getDefault().post(new EventGatewaySubscribeChildDevice(gateway.getMac(), EventGateway.EVEN_GATEWAY.COMPLETE));
                    }

                    @Override
                    public void onError(Task<XDevice> task, Throwable throwable) {
                        LogUtils.i("subscribeChildrenDevice-onError");
                        EventBus.getDefault().post(new EventGatewaySubscribeChildDevice(gateway.getMac(), throwable));
                    }

                    @Override
                    public void onRetry(Task<XDevice> task, XDevice result) {
                        LogUtils.i("subscribeChildrenDevice-onStart");
                    }
                })
                .build();
        AppXLink.startTask(taskSubscribeChildrenDevice);
    }

    @Override
    public void pullDataPoint(@NonNull final XDevice xDevice) {
        final Gateway gateway = arrayGateway.get(xDevice.getMacAddress());
        if (gateway == null || gateway.isLoadDataPoint()) {
            return;
        }
        taskGetDataPoint = XLinkGetDataPointTask.newBuilder()
                .setXDevice(xDevice)
                .setTag(xDevice.getMacAddress())
                .setTotalTimeout(40000)
                .setListener(new TaskListener<List<XLinkDataPoint>>() {
                    @Override
                    public void onStart(Task<List<XLinkDataPoint>> task) {
                        LogUtils.i("XLinkGetDataPointTask-onStart");
                        gateway.setLoadDataPoint(true);
                        EventBus.getDefault().post(new EventGatewayDataPoint(gateway.getMac(), EventGateway.EVEN_GATEWAY.START));
                    }

                    @Override
                    public void onComplete(Task<List<XLinkDataPoint>> task, List<XLinkDataPoint> result) {
                        LogUtils.i("XLinkGetDataPointTask-onComplete");
                        // The gateway is looked up again by tag, so one deleted in the meantime is
                        // skipped.
                        Gateway gateway = arrayGateway.get(task.getTag());
                        if (gateway != null) {
                            gateway.setLoadDataPoint(false);

                            if (gateway.getDevice() != null && gateway.connect()) {
                                Iterator<XLinkDataPoint> it = result.iterator();
                                while (it.hasNext()) {
                                    XLinkDataPoint item = it.next();
                                    if (item.getIndex() == 2 && item.getType().equals(DataPointValueType.BYTE_ARRAY)) {
                                        byte[] bytes = (byte[]) item.getValue();
                                        gateway.parseBindChildDevice(bytes);
                                    }
                                }
                            }
                        }
                        EventBus.getDefault().post(new EventGatewayDataPoint(task.getTag(), EventGateway.EVEN_GATEWAY.COMPLETE));
                    }

                    @Override
                    public void onError(Task<List<XLinkDataPoint>> task, Throwable throwable) {
                        LogUtils.i("XLinkGetDataPointTask-onError");
                        gateway.setLoadDataPoint(false);
                        EventBus.getDefault().post(new EventGatewayDataPoint(gateway.getMac(), throwable));
                    }

                    @Override
                    public void onRetry(Task<List<XLinkDataPoint>> task, List<XLinkDataPoint> result) {
                        LogUtils.i("XLinkGetDataPointTask-onRetry");
                    }
                })
                .build();
        AppXLink.startTask(taskGetDataPoint);
    }


    //-------------------------------listener-------------------------------


    private boolean hasModifyShortAddr(byte[] addrs) {
        // Tells whether this MAC is already in modifyDevices, comparing content with
        // LeArrays.equals.
        boolean result = false;
        Iterator<byte[]> it = modifyDevices.iterator();
        while (it.hasNext()) {
            if (LeArrays.equals(it.next(), addrs)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first byte-sized address that differs from saveAddr and is not in deviceMacs, or
     * 0 when none is free.
     */
    private int getNewShortAddr(int saveAddr) {
        int addr = 0x00;
        // The byte counter runs from -128 to 126, so candidates are tried as 0x80 to 0xFF and then
        // 0x00 to 0x7E; for example, with 0x80 and 0x81 taken and saveAddr 0x05, the result is
        // 0x82.
        for (byte i = -128; i < 127; i++) {
            addr = i & 0xFF;
            if (addr == saveAddr) {
                continue;
            }
            boolean has = false;
            for (int j = 0; j < deviceMacs.size(); j++) {
                if (addr == deviceMacs.get(j)) {
                    has = true;
                    break;
                }
            }
            if (has) {
                continue;
            }
            return addr;
        }
        return 0;
    }

    /**
     * Handles every notification from the mesh. params must hold at least 20 bytes, since bytes 10
     * to 19 are copied into tagParams, the payload that the parsers read. Replies complete the
     * head queue event when their tag matches, and status replies drive device discovery.
     */
    @Override
    public void onNotify(MeshPeripheral meshPeripheral, int result, int command, int addr, byte[] params) {
        byte[] tagParams = new byte[10];
        System.arraycopy(params, 10, tagParams, 0, tagParams.length);
        if (isTestCollectCommand) {
            EventBus.getDefault().post(new EventCommand(EventAbs.EVENT.COMMAND_RECEIVE, params));
        }
        // commands and tags are the signed protocol bytes
        switch (command) {
            // Scene reply; completes a queued scene read (tag -64) and updates scene membership.
            case -63: {
                QueueEvent event = queueEvent.peek();
                if (event != null && event.tag == -64) {
                    event.setCanPoll();
                }
                parseScene(addr, tagParams);
                break;
            }

            // Group reply; completes a queued group read (tag -35) after updating membership.
            case -44: {
                parseGroup(addr, tagParams);
                QueueEvent event = queueEvent.peek();
                if (event != null && event.tag == -35) {
                    event.setCanPoll();
                    isNormal();
                }
                break;
            }

            case -31:
                LeLogUtils.i(String.format(Locale.getDefault(), "modify device[0X%X] success", addr));
                break;

            // Alarm reply; parseAlarm may queue per-id reads behind the current head before that
            // head is marked done.
            case -25: {
                parseAlarm(addr, tagParams);
                QueueEvent event = queueEvent.peek();
                if (event != null && event.tag == -26) {
                    event.setCanPoll();
                }
                break;
            }

            // Time reply; only acted on in the hand timing test mode.
            case -23:
                parseTime(addr, tagParams);
                break;

            // Replies grouped under -21 carry their sub-tag in tagParams[0], which matches the
            // tags of queued events.
            case -21:
                switch (tagParams[0]) {
                    case -52: {
                        QueueEvent event = queueEvent.peek();
                        if (event != null && event.tag == -52) {
                            event.setCanPoll();
                            parseCopyright(addr, tagParams);
                        }
                        break;
                    }

                    case -16: {
                        parseName(addr, tagParams);
                        QueueEvent event = queueEvent.peek();
                        if (event != null && event.tag == -16) {
                            event.setCanPoll();
                            isNormal();
                        }
                        break;
                    }

                    // Status reply for a queued status read; with any other head event, the reply
                    // is not expected and is ignored.
                    case -15: {
                        QueueEvent event = queueEvent.peek();
                        if (event == null || event.tag != -15) {
                            break;
                        }
                        event.setCanPoll();
                        MeshDevice device = new MeshDevice(addr, tagParams);
                        MeshDevice oldDevice = null;
                        // While scanning, a device is accepted when it is the peripheral the phone
                        // is connected to or was already handled; any other replying device is
                        // treated below as an address clash.
                        if (isScaning()) {
                            if (LeArrays.equals(meshAdapter.getMeshController().getMeshPeripheral().getMacBytes(), device.getAddr())
                                    || hasModifyShortAddr(device.getAddr())) {
                                // Its short address is marked taken and its MAC remembered, so
                                // repeat replies from it take this branch.
                                deviceMacs.add(device.getShortAddr());
                                modifyDevices.add(device.getAddr());
                                // scanList is searched by MAC rather than short address, so a
                                // device that changed address is not added twice.
                                for (int i = 0; i < scanList.size(); i++) {
                                    if (LeArrays.equals(scanList.valueAt(i).getAddr(), device.getAddr())) {
                                        oldDevice = scanList.valueAt(i);
                                        break;
                                    }
                                }
                                if (oldDevice == null) {
                                    scanList.append(device.getShortAddr(), device);
                                    if (device.mustCheck()) {
                                        LeLogUtils.i("需要校验版权");
                                        addEventForCheck(event.addr);
                                        return;
                                    }
                                    LeLogUtils.i("不需要校验版权");
                                    device.setCopyright(true);
                                    // Gateways get a gateway info read first; its reply posts the
                                    // scan result and queues the name read.
                                    if (device.isGateway()) {
                                        addEventForGatewayInfo(event.addr);
                                        return;
                                    }
                                    EventBus.getDefault().post(new EventScan(device));
                                    addEventForDeviceName(event.addr);
                                }
                                return;
                            }
                            // the short address is taken by another device, give it a new one
                            deviceMacs.add(device.getShortAddr());
                            // Remembering the MAC means the device's reply after the address
                            // change is accepted in the branch above; the actual change goes out
                            // through the queued -32 event.
                            modifyDevices.add(device.getAddr());
                            alterQueue.add(device);
                            scanCount++;
                            addEventForAlterShortAddr(device);
                            return;
                        }
                        // Search mode: the reply is matched to a known device by MAC, so a device
                        // that changed short address keeps its cached data.
                        if (isNormal()) {
                            device.setFromUsername(meshShare.getUserName());
                            for (int i = 0; i < deviceList.size(); i++) {
                                if (LeArrays.equals(deviceList.valueAt(i).getAddr(), device.getAddr())) {
                                    oldDevice = deviceList.valueAt(i);
                                    break;
                                }
                            }
                            // New device: stored under its short address, saved to AppDb, its main
                            // type added to the type list if missing, then its info read.
                            if (oldDevice == null) {
                                deviceList.append(device.getShortAddr(), device);
                                appDb.addMeshDevice(device);
                                MeshDevice typeDevice = new MeshDevice(device);
                                boolean hasType = false;
                                for (MeshDevice item : deviceTypeList) {
                                    if (item.getMainType() == typeDevice.getMainType()) {
                                        hasType = true;
                                        break;
                                    }
                                }
                                if (!hasType) {
                                    LeLogUtils.i("found new type");
                                    deviceTypeList.add(typeDevice);
                                }
                                EventBus.getDefault().post(new EventDevice(EventAbs.EVENT.ADD, device));
                                addEventForDeviceInfo(event.addr);
                                break;
                            }
                            // A known MAC at a new short address re-keys the cache and AppDb to
                            // that address; otherwise only the firmware version is refreshed.
                            if (oldDevice.getShortAddr() != device.getShortAddr()) {
                                deviceList.delete(oldDevice.getShortAddr());
                                deviceList.append(device.getShortAddr(), device);
                                appDb.updateMeshDeviceShortAddr(device);
                            } else {
                                oldDevice.setFirmwareVersion(device.getFirmwareVersion());
                            }
                            EventBus.getDefault().post(new EventDevice(EventAbs.EVENT.ADD, device));
                            // Both paths queue an info read, whose reply triggers addEventOther
                            // for names, groups, scenes and the rest.
                            addEventForDeviceInfo(device.getShortAddr());
                        }
                        break;
                    }

                    // Power memory reply; completes a queued read whose tag is -22.
                    case -14: {
                        parseMemory(addr, tagParams);
                        QueueEvent event = queueEvent.peek();
                        if (event != null && event.tag == -22) {
                            event.setCanPoll();
                        }
                        break;
                    }

                    // Sub-tag shared by one-key data and gateway info. tagParams[1] equal to 1 for
                    // a device in scanList is read as gateway info, and anything else as one-key
                    // data.
                    case -9: {
                        QueueEvent event = queueEvent.peek();
                        if (event != null && (event.tag == -9 || event.tag == 1)) {
                            event.setCanPoll();
                        }
                        if (tagParams[1] == 1 && scanList.get(addr) != null) {
                            parseGatewayInfo(addr, tagParams);
                            addEventForDeviceName(addr);
                        } else {
                            parseMeshOneKey(addr, tagParams);
                        }
                        break;
                    }

                    // Heartbeat reply; completes a queued heartbeat (tag -8).
                    case -8: {
                        parseHeartBeat(addr, tagParams);
                        QueueEvent event = queueEvent.peek();
                        if (event != null && event.tag == -8) {
                            event.setCanPoll();
                        }
                        break;
                    }

                    default:
                        break;
                }
                break;

            // Device info reply, used only in search mode. It refreshes a cached device, marks its
            // status pulled, and completes a queued info read with tag -15 or -62.
            case -37:
                if (instanceMode.get() == INSTANCE_MODE_SEARCHING) {
                    MeshDevice device = deviceList.get(addr, null);
                    if (device != null) {
                        device.refresh(addr, tagParams);
                        device.setHasPullStatus(true);
                        EventBus.getDefault().post(new EventDevice(EventAbs.EVENT.REFRESH, device));
                        QueueEvent event = queueEvent.peek();
                        if (event != null && (event.tag == -15 || event.tag == -62)) {
                            event.setCanPoll();
                            // Only the search flow's tag -15 goes on to the follow-up reads; tag
                            // -62 reads from pullDeviceInfoForScene end here.
                            if (event.tag == -15) {
                                addEventOther(device);
                            }
                        }
                    }
                }
                break;

            // Status broadcast from a device. tagParams[7..9] are three MAC bytes checked against
            // cached devices, and the notification is dropped when all three are zero.
            case -36: {
                MeshDevice device = new MeshDevice(tagParams);
                byte[] macs = new byte[3];
                System.arraycopy(tagParams, 7, macs, 0, macs.length);
                if (macs[0] == 0 && macs[1] == 0 && macs[2] == 0) {
                    return;
                }
                int mode = instanceMode.get();
                // Scanning: an online device at a new short address gets a status read, unless a
                // queued event already carries the same three MAC bytes.
                if (mode == INSTANCE_MODE_SCANING) {
                    MeshDevice scanDevice = scanList.get(device.getShortAddr());
                    if (scanDevice == null) {
                        if (!device.onLine()) {
                            return;
                        }
                        // The address must be longer than 3 bytes for the three-byte comparison;
                        // shorter values skip the duplicate test.
                        if (device.getAddr() != null && device.getAddr().length > 3) {
                            byte[] addrs = device.getAddr();
                            boolean pulling = false;
                            for (QueueEvent event : queueEvent) {
                                byte[] eventParams = event.getParams();
                                if (eventParams != null && eventParams.length == 3 && addrs[0] == eventParams[0]
                                        && addrs[1] == eventParams[1] && addrs[2] == eventParams[2]) {
                                    pulling = true;
                                    break;
                                }
                            }
                            if (pulling) {
                                LeLogUtils.e("相同的mac正在获取，这次抛出 ");
                                return;
                            }
                        }
                        addEventForStatus(device.getShortAddr(), macs);
                        break;
                    }
                    // A known scanned device that went offline is dropped and listeners are told.
                    if (!device.onLine()) {
                        scanList.remove(device.getShortAddr());
                        EventBus.getDefault().post(new EventScan(EventAbs.EVENT.DELETE, device));
                        return;
                    }
                    byte[] addrs = scanDevice.getAddr();
                    // The same short address with the same three MAC bytes is the known device.
                    // Different bytes mean another device shares the address, so its status is
                    // read.
                    if (addrs != null && addrs.length > 5 && addrs[0] == macs[0] && addrs[1] == macs[1] && addrs[2] == macs[2]) {
                        return;
                    }
                    addEventForStatus(device.getShortAddr(), macs);
                } else if (mode == INSTANCE_MODE_SCAN_END) {
                    if (!device.onLine()) {
                        scanList.remove(device.getShortAddr());
                        EventBus.getDefault().post(new EventScan(EventAbs.EVENT.DELETE, device));
                        return;
                    }
                } else if (mode == INSTANCE_MODE_SEARCHING) {
                    MeshDevice oldDevice = deviceList.get(device.getShortAddr());
                    if (oldDevice == null) {
                        if (!device.onLine()) {
                            return;
                        }
                        addEventForStatus(device.getShortAddr(), macs);
                        break;
                    }
                    if (!device.onLine()) {
                        oldDevice.setStatus(device.getStatus());
                        oldDevice.setHasPullStatus(false);
                        EventBus.getDefault().post(new EventDevice(EventAbs.EVENT.REFRESH, oldDevice));
                        Gateway gateway = arrayGateway.get(oldDevice.getGatewayMac());
                        if (gateway != null) {
                            gateway.setOldConnect(false);
                        }
                        return;
                    }
                    // A known device whose status has not been pulled yet gets a full read before
                    // live fields are copied.
                    if (!oldDevice.isHasPullStatus()) {
                        addEventForStatus(device.getShortAddr(), macs);
                        return;
                    }
                    oldDevice.setColor(device.getColor());
                    // For data type 5 the cached level is kept rather than overwritten.
                    if (device.getDataType() != 5) {
                        oldDevice.setLevel(device.getLevel());
                    }
                    oldDevice.setState(device.getState());
                    oldDevice.setStatus(device.getStatus());
                    oldDevice.setCct(device.getCct());
                    oldDevice.setModeId(device.getModeId());
                    oldDevice.setFaddTime(device.getFaddTime());
                    oldDevice.setSwitchTime(device.getSwitchTime());
                    EventBus.getDefault().post(new EventDevice(EventAbs.EVENT.REFRESH, oldDevice));
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Only echoes sent commands when the collect test mode is on.
     */
    @Override
    public void onCommandResponse(MeshPeripheral meshPeripheral, int commandIndex, Command command, boolean result) {
        if (isTestCollectCommand) {
            EventBus.getDefault().post(new EventCommand(EventAbs.EVENT.COMMAND_SEND, command.datas));
        }
    }

    @Override
    public void onError(int error) {

    }

    /**
     * Returns false for every scan record; the value goes back to MeshAdapter.
     */
    @Override
    public boolean onLeScan(MeshPeripheral meshPeripheral, int rssi, byte[] scanRecord) {
        return false;
    }

    @Override
    public void onStatusChanged(MeshController meshController, int status, int oldStatus, int what) {

    }

    /**
     * Drops queued reads, stops the worker, marks every device offline and not pulled, and tells
     * listeners. In search mode it then forgets gateways and rescans with every saved mesh share,
     * so any of them can be joined again.
     */
    @Override
    public void onDisconnect(MeshController meshController, int what) {
        queueEvent.clear();
        atomicEvent.set(false);
        for (int i = 0; i < deviceList.size(); i++) {
            deviceList.valueAt(i).setStatus(0);
            deviceList.valueAt(i).setHasPullStatus(false);
        }
        EventBus.getDefault().post(new EventCommon(EventAbs.EVENT.DISCONNECT));
        // When the app is exiting, no rescan is attempted.
        if (exitApp) {
            return;
        }
        if (meshAdapter == null) {
            return;
        }


        if (isNormal()) {
            arrayGateway.clear();
            List<MeshShare> list = appDb.getMeshShares();
            if (list == null || list.isEmpty()) {
                return;
            }

            List<MeshParameters> listParameters = new ArrayList<>();
            Iterator<MeshShare> it = list.iterator();
            while (it.hasNext()) {
                MeshShare share = it.next();
                listParameters.add(new MeshParameters(share.getUserName(), share.getUserKey()));
            }
            meshAdapter.updateMeshParameters(listParameters);
            meshAdapter.reScan();
        }

    }

    /**
     * Notes whether the joined mesh matches the current share by name. In search mode it reloads
     * the share from AppDb, stamps its time, and for a different mesh swaps in that mesh's caches;
     * notifications are started in every mode.
     */
    @Override
    public void onConnect(MeshController meshController) {
        // The mesh name bytes are turned into text with the platform default charset.
        String meshName = new String(meshController.getMeshPeripheral().getMeshName());
        boolean connect = false;
        if (meshShare != null && !TextUtils.isEmpty(meshShare.getUserName())) {
            if (meshShare.getUserName().equals(meshName)) {
                connect = true;
            }
        }
        if (isNormal()) {
            // A share must exist in AppDb under the connected mesh name.
            meshShare = appDb.getMeshShare(meshName);
            meshShare.setTimestamp(System.currentTimeMillis());
            appDb.updateMeshShareTime(meshShare);
            if (!connect) {
                clearCache();
                loadCacheDatas(meshShare.getUserName());
                EventBus.getDefault().post(new EventCommon(EventAbs.EVENT.CONNECT));
            }

        }
        meshAdapter.startNotify();
    }



    /*************************************************************************************************
     **************************************** PULL DATAS *********************************************
     *************************************************************************************************/

    private synchronized void pullGatewayInfo(int addr) {
        // The pull helpers share one lock on this instance and do nothing while the adapter or
        // controller is missing.
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().getGatewayInfo(addr);
    }

    private synchronized void pullDeviceStatus(int addr, byte[] params) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().getStatus(addr, params);
    }

    /**
     * A direct info read that skips the queue, so its reply completes an event only if one with a
     * matching tag is at the head.
     */
    public synchronized void pullDeviceInfo(int addr) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().getDeviceInfo(addr);
    }

    /**
     * Queues an info read with tag -62; when it leaves the queue, the worker posts
     * PULL_DEVICE_INFO_FOR_SCENE_SUC or PULL_DEVICE_INFO_FOR_SCENE_ERROR.
     */
    public void pullDeviceInfoForScene(int addr) {
        addQueueEvent(new QueueEvent(addr, (byte) -38, (byte) -62));
    }

    public synchronized void pullDeviceName(int addr) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().getDeviceName(addr);
    }

    public synchronized void pullPower(int addr) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().getPowerMemory(addr);
    }

    /**
     * Expects the tag byte 0xF0 first, followed by the name in UTF-8. The trimmed name goes to
     * scanList during or after a scan, or to deviceList and AppDb while searching.
     */
    private synchronized void parseName(int addr, byte[] params) {
        if (params == null || params.length <= 1 || (params[0] != (byte) 0xF0)) {
            LeLogUtils.w(String.format(Locale.getDefault(), "Device[0X%X] parse name error...", addr));
            return;
        }
        try {
            String name = new String(params, 1, params.length - 1, "utf-8");
            if (!TextUtils.isEmpty(name)) {
                name = name.trim();
                LeLogUtils.i(String.format(Locale.getDefault(), "Device[0X%X] parse name[%s]", addr, name));
                if (isScaning() || instanceMode.get() == INSTANCE_MODE_SCAN_END) {
                    if (scanList.get(addr) != null) {
                        scanList.get(addr).setName(name);
                        EventBus.getDefault().post(new EventScan(EventAbs.EVENT.REFRESH, scanList.get(addr)));
                    }
                } else if (isNormal()) {
                    if (deviceList.get(addr) != null) {
                        deviceList.get(addr).setName(name);
                        appDb.updateMeshDeviceName(deviceList.get(addr));
                        EventBus.getDefault().post(new EventDevice(EventAbs.EVENT.REFRESH, deviceList.get(addr)));
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            LeLogUtils.e(e.toString());
        }
    }

    private synchronized void updateAddr(int addr, byte[] mac) {
        if (mac == null || mac.length == 0) {
            return;
        }
        int newAddr = 0x01;
        for (byte i = -127; i < 127; i++) {
            if (scanList.get(i) == null) {
                break;
            }
        }
        LeLogUtils.i(String.format(Locale.getDefault(), "重复段地址 old=[0X%x], new=[0X%x]", addr, newAddr));
        meshAdapter.getMeshController().alterDeviceAddr(addr, newAddr, mac);
        meshAdapter.startNotify();
    }


    private synchronized void pullGroup(int addr) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        LeLogUtils.i(String.format(Locale.getDefault(), "Device[0X%X] pull group", addr));
        meshAdapter.getMeshController().getGroup(addr);
    }

    /**
     * The first 8 bytes are group slots: 0xFF marks an empty slot, and any other byte b maps to
     * group id b + 32768, so 0x05 gives 32773. The device is removed from every group and then
     * re-added to the groups listed.
     */
    private synchronized void parseGroup(int addr, byte[] params) {
        LeLogUtils.i(String.format(Locale.getDefault(), "Device[0X%X] parse group params=[%s]", addr, LeBleUtils.byte2Hex(params)));
        if (params == null || params.length <= 7) {
            LeLogUtils.w(String.format(Locale.getDefault(), "Device[0X%X] parse group fail", addr));
            return;
        }
        byte[] groupIds = new byte[8];
        System.arraycopy(params, 0, groupIds, 0, groupIds.length);
        for (int i = 0; i < groupList.size(); i++) {
            groupList.get(i).removeDeviceAddr(addr);
            for (int j = 0; j < groupIds.length; j++) {
                int tmp = groupIds[j] & 0xFF;
                if (tmp == 0xFF) {
                    continue;
                }
                int gid = tmp + 32768;
                if (gid == groupList.get(i).getGroupId()) {
                    groupList.get(i).addDeviceAddr(addr);
                }
            }
        }
        EventBus.getDefault().post(new EventGroup(EventAbs.EVENT.REFRESH, new MeshDeviceGroup(addr, groupIds)));
    }

    /**
     * Reads the scene ids stored on one device; unlike the other pull helpers it is not
     * synchronized.
     */
    public void pullScene(int addr) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        LeLogUtils.i(String.format(Locale.getDefault(), "Device[0X%X] pull scene", addr));
        meshAdapter.getMeshController().getSceneLocal(addr);
    }

    /**
     * Passes -1 as the device address with the scene id, as dellScene and callScene also do.
     */
    public void pullSceneBySceneId(int sceneId) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        LeLogUtils.i(String.format(Locale.getDefault(), "Scene[0X%X] pull scene", sceneId));
        meshAdapter.getMeshController().getScene(-1, sceneId);
    }


    /**
     * tagParams[1] equal to 0x01 turns memory off for the cached device and 0x00 turns it on;
     * other values and unknown devices are ignored.
     */
    private synchronized void parseMemory(int addr, byte[] params) {
        LeLogUtils.i(String.format(Locale.getDefault(), "Device[0X%X] parse memory params=[%s]", addr, LeBleUtils.byte2Hex(params)));
        if (params == null || params.length <= 0) {
            return;
        }
        switch (params[1]) {
            case 0x01:
                if (deviceList.get(addr) != null) {
                    deviceList.get(addr).setMemroy(false);
                }
                break;

            case 0x00:
                if (deviceList.get(addr) != null) {
                    deviceList.get(addr).setMemroy(true);
                }
                break;

        }

    }


    /**
     * Bytes 0 to 7 are scene ids, with 0 meaning an empty slot, and byte 9 must be 0xAA; that byte
     * sign-extends to 0xFFFFFFAA, so the int comparison matches it. The device is removed from
     * every scene and then added to the scenes listed.
     */
    private void parseScene(int addr, byte[] params) {
        LeLogUtils.i(String.format(Locale.getDefault(), "Device[0X%X] parseScene params=[%s]", addr, LeBleUtils.byte2Hex(params)));
        if (params == null || params.length < 10) {
            LeLogUtils.e(String.format(Locale.getDefault(), "Device[0X%X] parseScene error", addr));
            return;
        }
        if (params[9] != 0xFFFFFFAA) {
            return;
        }
        for (MeshScene scene : sceneList) {
            scene.delLight(addr);
        }
        for (int i = 0; i < 8; i++) {
            int sceneId = params[i] & 0xFF;
            if (sceneId == 0x00) {
                continue;
            }
            for (MeshScene scene : sceneList) {
                if (scene.getSceneId() == sceneId) {
                    scene.addLight(addr);
                    break;
                }
            }
        }

        EventBus.getDefault().post(new EventCommon(EventAbs.EVENT.REFRESH, addr));
    }

    /**
     * True only when an account is present and onEventLogin has marked it logged in.
     */
    private boolean userLogin() {
        return (userGateway != null) && (userGateway.isLogin());
    }

    /**
     * Bytes 2 to 7 of the reply are stored as the scanned device's gateway MAC, and the device is
     * then posted as a scan result.
     */
    private void parseGatewayInfo(int addr, byte... params) {
        if (params == null || params.length < 10) {
            return;
        }
        LeLogUtils.i(String.format(Locale.getDefault(), "Device[0X%X] parseGatewayInfo params[%s]", addr, LeBleUtils.byte2Hex(params)));
        // Relies on the device being in scanList, which onNotify checks before calling this.
        MeshDevice device = scanList.get(addr);
        ByteBuffer buffer = ByteBuffer.allocate(6);
        buffer.put(params, 2, 6);
        device.setGatewayMacAddress(buffer.array());
        device.getGatewayMac();
        EventBus.getDefault().post(new EventScan(device));
    }

    private void parseMeshOneKey(int addr, byte... params) {
        if (params == null || params.length < 10) {
            LeLogUtils.e(String.format(Locale.getDefault(), "Device[0X%X] parseOneKey error", addr));
            return;
        }
        LeLogUtils.i(String.format(Locale.getDefault(), "Device[0X%X] parseOneKey params[%s]", addr, LeBleUtils.byte2Hex(params)));
        EventBus.getDefault().post(new EventOnekey(new MeshOneKey(params)));
    }

    /**
     * Posts the second byte read unsigned, so 0xC8 is reported as 200.
     */
    private void parseHeartBeat(int addr, byte... params) {
        if (params == null || params.length < 10) {
            LeLogUtils.e(String.format(Locale.getDefault(), "Device[0X%X] parseScene error", addr));
            return;
        }
        LeLogUtils.i(String.format(Locale.getDefault(), "Device[0X%X] parseHeart params[%s]", addr, LeBleUtils.byte2Hex(params)));
        EventBus.getDefault().post(new EventHeart(addr, params[1] & 0xFF));
    }

    /**
     * The length is checked even when the test flag is off and the result goes unused.
     */
    private void parseTime(int addr, byte... params) {
        if (params == null || params.length < 10) {
            LeLogUtils.e(String.format(Locale.getDefault(), "Device[0X%X] parseTime error", addr));
            return;
        }
        if (isTestHandTiming) {
            MeshTime meshTime = new MeshTime();
            meshTime.parse(params);
            EventBus.getDefault().post(new EventTime(meshTime));
        }
    }

    /*************************************************************************************************
     ********************************************** ALARM ********************************************
     *************************************************************************************************/

    private void pullAlarm(int addr) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().getAlarmAll(addr);
    }

    private void pullAlarmAllIds(int addr) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().getAlarmAllIds(addr);
    }

    public void cleanAlarmEvent() {
    }

    /**
     * Bytes 1 and 2 form a 16-bit value with byte 2 as the high byte, so 0x34 and 0x12 give
     * 0x1234, which is compared with the device's buildEncode. A match marks the device genuine,
     * posts it and reads its name; a mismatch leaves it hidden.
     */
    private void parseCopyright(int addr, byte... params) {
        if (params == null || params.length < 10) {
            LeLogUtils.e(String.format(Locale.getDefault(), "[%d]parseCopyright error", addr));
            return;
        }

        int h16 = params[1] & 0xFF;
        int l16 = params[2] & 0xFF;
        int result = (l16 << 8) | h16;
        boolean succ = false;
        MeshDevice device = scanList.get(addr);
        if (device != null) {
            if (result == device.buildEncode()) {
                succ = true;
            }
            device.setCopyright(succ);
            if (succ) {
                LeLogUtils.i("check copyright succ");
                EventBus.getDefault().post(new EventScan(device));
                addEventForDeviceName(addr);
            } else {
                LeLogUtils.i("check copyright fail");
            }
        }

    }

    /**
     * Builds an alarm from the reply and ignores alarm id 0. An event equal to 0xFFFFFFAA means
     * the reply lists alarm ids, and each non-zero byte from index 1 is queued for its own read.
     * Otherwise the alarm joins the group with its key, replacing that group's earlier alarm from
     * the same device, or starts a new group.
     */
    private void parseAlarm(int addr, byte... params) {
        if (params == null || params.length < 10) {
            LeLogUtils.e(String.format(Locale.getDefault(), "Device[0X%X] parseAlarm error", addr));
            return;
        }
        LeLogUtils.e(String.format(Locale.getDefault(), "Device[0X%X] parseAlarm params[%s]", addr, LeBleUtils.byte2Hex(params)));

        MeshAlarm curMeshAlarm = new MeshAlarm(params);
        if ((curMeshAlarm.getAlarmId() & 0xFF) == 0) {
            return;
        }
        if (curMeshAlarm.getEvent() == 0xFFFFFFAA) {
            for (int i = 1; i < params.length; i++) {
                if (params[i] != 0x00) {
                    addEventForAlarmById(addr, params[i]);
                }
            }
            return;
        }
        MeshAlarmGroup tagAlarmGroup = null;
        curMeshAlarm.setTagDevice(getMeshDevice(addr));
        String curMeshAlarmKey = curMeshAlarm.getKey();
        for (MeshAlarmGroup item : alarmGroupList) {
            if (item.getKey().equals(curMeshAlarmKey)) {
                tagAlarmGroup = item;
                break;
            }
        }
        if (tagAlarmGroup == null) {
            tagAlarmGroup = new MeshAlarmGroup(curMeshAlarm);
            tagAlarmGroup.addAlarm(curMeshAlarm);
            // A new group goes before the first group whose overTime check fails for its time, or
            // at the end when every check passes.
            int index = 0;
            for (index = 0; index < alarmGroupList.size(); index++) {
                if (!alarmGroupList.get(index).overTime(tagAlarmGroup.getTime())) {
                    break;
                }
            }
            if (index <= alarmGroupList.size()) {
                alarmGroupList.add(index, tagAlarmGroup);
            } else {
                alarmGroupList.add(index - 1, tagAlarmGroup);
            }
        } else {
            for (int i = tagAlarmGroup.getAlarmList().size() - 1; i >= 0; i--) {
                MeshDevice tmpDevice = tagAlarmGroup.getAlarmList().get(i).getTagDevice();
                if (tmpDevice != null ? tmpDevice.getShortAddr() == addr : false) {
                    tagAlarmGroup.getAlarmList().remove(i);
                }
            }
            tagAlarmGroup.addAlarm(curMeshAlarm);
        }
        EventBus.getDefault().post(new EventAlarm(EventAbs.EVENT.ADD, curMeshAlarm));
    }

    /**
     * Forwards straight to the controller without touching the queue or caches, as the control
     * calls below also do.
     */
    public void stopMode(int addr) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().stopMode(addr);
    }

    /*************************************************************************************************
     ********************************************** CONTROL  *****************************************
     *************************************************************************************************/

    public void callMode(int addr, int stopCommond, int commond, int changeTime) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().callMode(addr, stopCommond, commond, changeTime);
    }

    /**
     * This overload takes brightness and colour temperature and sends callBelt rather than
     * callMode.
     */
    public void callMode(int addr, int type, int brightness, int cct, int change) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().callBelt(addr, type, brightness, cct, change);
    }

    public void callMusicMode(int addr, int commond, int red, int green, boolean on) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().callMusicMode(addr, commond, red, green, on);
    }


    // addr -1 addresses all devices, Integer.MAX_VALUE all devices of the given type
    public void callColor(int addr, int type, int color) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        if (addr == -1) {
            callColor(addr, color);
        } else if (addr == Integer.MAX_VALUE) {
            List<MeshDevice> list = getDevicesByType(type);
            for (int i = 0; i < list.size(); i++) {
                MeshDevice device = list.get(i);
                callColor(device.getShortAddr(), color);
            }
        } else {
            callColor(addr, color);
        }
    }

    public void callColor(int addr, int color) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().callColor(addr, color);
    }

    /**
     * Same addressing rule as callColor: -1 is sent once, and Integer.MAX_VALUE sends one command
     * to each device of the given type.
     */
    public void callSwitchAndColor(int addr, int type, boolean on, int color) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        if (addr == -1) {
            callSwitchAndColor(addr, on, color);
        } else if (addr == Integer.MAX_VALUE) {
            List<MeshDevice> list = getDevicesByType(type);
            for (int i = 0; i < list.size(); i++) {
                MeshDevice device = list.get(i);
                callSwitchAndColor(device.getShortAddr(), on, color);
            }
        } else {
            callSwitchAndColor(addr, on, color);
        }
    }

    /**
     * The controller takes color before the on flag, the reverse of this method's order.
     */
    public void callSwitchAndColor(int addr, boolean on, int color) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().callSwitchAndColor(addr, color, on);
    }

    /**
     * Same -1 and Integer.MAX_VALUE handling as callColor.
     */
    public void callColorAndLevelAndSwitch(int addr, int type, int color, int level, boolean on) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        if (addr == -1) {
            callColorAndLevelAndSwitch(addr, color, level, on);
        } else if (addr == Integer.MAX_VALUE) {
            List<MeshDevice> list = getDevicesByType(type);
            for (int i = 0; i < list.size(); i++) {
                MeshDevice device = list.get(i);
                callColorAndLevelAndSwitch(device.getShortAddr(), color, level, on);
            }
        } else {
            callColorAndLevelAndSwitch(addr, color, level, on);
        }
    }

    public void callColorAndLevelAndSwitch(int addr, int color, int level, boolean on) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().callColorAndLevelAndSwitch(addr, color, level, on);
    }


    /**
     * Same -1 and Integer.MAX_VALUE handling as callColor.
     */
    public void callLevel(int addr, int type, int level) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        if (addr == -1) {
            callLevel(addr, level);
        } else if (addr == Integer.MAX_VALUE) {
            List<MeshDevice> list = getDevicesByType(type);
            for (int i = 0; i < list.size(); i++) {
                MeshDevice device = list.get(i);
                callLevel(device.getShortAddr(), level);
            }
        } else {
            callLevel(addr, level);
        }
    }

    public void callLevel(int addr, int level) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().callLevel(addr, level);
    }

    /**
     * Same -1 and Integer.MAX_VALUE handling as callColor.
     */
    public void callSwitch(int addr, int type, boolean on) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        if (addr == -1) {
            callSwitch(addr, on);
        } else if (addr == Integer.MAX_VALUE) {
            List<MeshDevice> list = getDevicesByType(type);
            for (int i = 0; i < list.size(); i++) {
                MeshDevice device = list.get(i);
                callSwitch(device.getShortAddr(), on);
            }
        } else {
            callSwitch(addr, on);
        }
    }

    public void callSwitch(int addr, boolean on) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().callSwitch(addr, on);
    }

    /**
     * Same -1 and Integer.MAX_VALUE handling as callColor.
     */
    public void callSwitchAndDelay(int addr, int type, int delay) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        if (addr == -1) {
            callSwitchAndDelay(addr, delay);
        } else if (addr == Integer.MAX_VALUE) {
            List<MeshDevice> list = getDevicesByType(type);
            for (int i = 0; i < list.size(); i++) {
                MeshDevice device = list.get(i);
                callSwitchAndDelay(device.getShortAddr(), delay);
            }
        } else {
            callSwitchAndDelay(addr, delay);
        }

    }

    public void callSwitchAndDelay(int addr, int delay) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().callSwitchAndDelay(addr, delay);
    }

    public void closeDelay(int addr, int type, int delay) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        if (addr == -1) {
            closeDelay(addr);
        } else if (addr == Integer.MAX_VALUE) {
            List<MeshDevice> list = getDevicesByType(type);
            for (int i = 0; i < list.size(); i++) {
                MeshDevice device = list.get(i);
                closeDelay(device.getShortAddr());
            }
        } else {
            closeDelay(addr);
        }

    }

    public void closeDelay(int addr) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().closeDelay(addr);
    }


    /**
     * Same -1 and Integer.MAX_VALUE handling as callColor.
     */
    public void callSwitchAndLevel(int addr, int type, boolean on, int level) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        if (addr == -1) {
            callSwitchAndLevel(addr, on, level);
        } else if (addr == Integer.MAX_VALUE) {
            List<MeshDevice> list = getDevicesByType(type);
            for (int i = 0; i < list.size(); i++) {
                MeshDevice device = list.get(i);
                callSwitchAndLevel(device.getShortAddr(), on, level);
            }
        } else {
            callSwitchAndLevel(addr, on, level);
        }
    }

    /**
     * Same -1 and Integer.MAX_VALUE handling as callColor.
     */
    public void callSwitchAndCct(int addr, int type, boolean on, int cct) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        if (addr == -1) {
            callSwitchAndCct(addr, on, cct);
        } else if (addr == Integer.MAX_VALUE) {
            List<MeshDevice> list = getDevicesByType(type);
            for (int i = 0; i < list.size(); i++) {
                MeshDevice device = list.get(i);
                callSwitchAndCct(device.getShortAddr(), on, cct);
            }
        } else {
            callSwitchAndCct(addr, on, cct);
        }
    }

    /**
     * The controller takes the level before the on flag.
     */
    public void callSwitchAndLevel(int addr, boolean on, int level) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().callSwitchAndLevel(addr, level, on);
    }

    /**
     * The controller takes cct before the on flag.
     */
    public void callSwitchAndCct(int addr, boolean on, int cct) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().callSwitchAndCct(addr, cct, on);
    }

    /**
     * Removes a device from the mesh. It updates the type list, deletes the device from the cache,
     * AppDb and every group, tells listeners, and then sends the kick out.
     */
    public void callKitout(int addr) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        MeshDevice device = deviceList.get(addr);
        if (device == null) {
            return;
        }
        int index = 0;
        // Counts type samples that match the device's main type or, for an RGB light, any RGB
        // sample; with fewer than two matches, the matching sample is removed.
        for (MeshDevice item : deviceTypeList) {
            if (item.getMainType() == device.getMainType() || (item.isRGBLight() && device.isRGBLight())) {
                index++;
            }
        }
        if (index < 2) {
            for (int j = deviceTypeList.size() - 1; j >= 0; j--) {
                if (deviceTypeList.get(j).getMainType() == device.getMainType() || (deviceTypeList.get(j).isRGBLight() && device.isRGBLight())) {
                    deviceTypeList.remove(j);
                    break;
                }
            }
        }
        deviceList.remove(addr);
        appDb.delMeshDevice(device);
        for (MeshGroup item : groupList) {
            List<Integer> deviceArray = item.getDeviceArray();
            // Runs backwards because remove(int) drops by position, so forward removal would skip
            // entries.
            for (int i = deviceArray.size() - 1; i >= 0; i--) {
                int dAddr = deviceArray.get(i);
                if (dAddr == addr) {
                    deviceArray.remove(i);
                }
            }
        }
        EventBus.getDefault().post(new EventGroup(EventAbs.EVENT.REFRESH, null));
        meshAdapter.getMeshController().kickOut(addr);
    }


    public void shortClick(int addr) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().shortClick(addr);
    }

    public void setPDK(int addr, byte[] macs, byte[] params) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().setPDK(addr, macs, params);
    }

    /**
     * Sends a removal to each listed device; local membership changes only when group replies
     * reach parseGroup.
     */
    public void deleteGroup(MeshGroup group, int... addrs) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        if (group == null || addrs == null || addrs.length == 0) {
            return;
        }
        for (int i = 0; i < addrs.length; i++) {
            int addr = addrs[i];
            meshAdapter.getMeshController().updateGroup(addr, group.getGroupId(), false);
        }
    }

    /**
     * Clears the group locally, both in the object passed and in groupList, then sends a removal
     * addressed to the group id itself.
     */
    public void deleteGroup(MeshGroup group) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        if (group == null) {
            return;
        }
        group.clearDevices();
        for (MeshGroup item : groupList) {
            if (item.getGroupId() == group.getGroupId()) {
                item.clearDevices();
            }
        }
        LeLogUtils.i(String.format(Locale.getDefault(), "clear group[id=0X%x]", group.getGroupId()));
        meshAdapter.getMeshController().updateGroup(group.getGroupId(), group.getGroupId(), false);
    }

    public void addGroup(MeshGroup group, MeshDevice device) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        if (group == null || device == null) {
            return;
        }
        LeLogUtils.i(String.format(Locale.getDefault(), "device[addr=0X%x] add to group[id=0X%x]", device.getShortAddr(), group.getGroupId()));
        meshAdapter.getMeshController().updateGroup(device.getShortAddr(), group.getGroupId(), true);
    }

    /**
     * Sends one add request per address; local membership follows the group replies.
     */
    public void addGroup(MeshGroup group, int... addrs) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        if (group == null || addrs == null || addrs.length == 0) {
            return;
        }
        for (int i = 0; i < addrs.length; i++) {
            int addr = addrs[i];
            LeLogUtils.i(String.format(Locale.getDefault(), "device[addr=0X%x] add to group[id=0X%x]", addr, group.getGroupId()));
            meshAdapter.getMeshController().updateGroup(addr, group.getGroupId(), true);
        }
    }

    /**
     * Switches the whole group using the group's own isOpen value.
     */
    public void callSwitch(MeshGroup group) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        if (group == null) {
            return;
        }
        meshAdapter.getMeshController().callSwitch(group.getGroupId(), group.isOpen());
    }

    public void switchPowerMemory(int addr, boolean on) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }

        meshAdapter.getMeshController().switchPowerMemory(addr, on);
    }

    public void updateName(int addr, @NonNull String name) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().modifyDeviceName(addr, name);
    }

    /**
     * -1 as the address targets the scene on every device, while delDeviceFromScene passes a
     * single address.
     */
    public void dellScene(int sceneId) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().delScene(-1, sceneId);
    }


    public void delDeviceFromScene(int sceneId, int addr) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().delScene(addr, sceneId);
    }

    public void callScene(int sceneId) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().callScene(-1, sceneId);
    }


    /**
     * Stores each device's cached state under the scene. The byte layout grows with the data type,
     * from state only for type 1 up to state, level, hue and saturation for type 3; devices with
     * other types are skipped.
     */
    public void setScene(int sceneId, int... addrs) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        if (addrs == null) {
            return;
        }
        for (int i = 0; i < addrs.length; i++) {
            int addr = addrs[i];
            MeshDevice device = getMeshDevice(addr);
            byte[] params = null;
            switch (device.getDataType()) {
                case 1:
                    params = new byte[]{0x01, (byte) sceneId, (byte) device.getDataType(), (byte) device.getState()};
                    break;


                case 2:
                    params = new byte[]{0x01, (byte) sceneId, (byte) device.getDataType(), (byte) device.getState(), (byte) device.getLevel()};
                    break;

                case 3:
                    params = new byte[]{0x01, (byte) sceneId, (byte) device.getDataType(), (byte) device.getState(),
                            (byte) device.getLevel(), (byte) device.getHue(), (byte) device.getSat()};
                    break;


                case 4:
                    params = new byte[]{0x01, (byte) sceneId, (byte) device.getDataType(), (byte) device.getState(), (byte) device.getLevel(), (byte) device.getCct()};
                    break;

                case 5:

                    // Type 5 stores the mode, the switch time in little-endian order and the fade
                    // time; a switch time of 300 (0x012C) is sent as 0x2C then 0x01.
                    params = new byte[]{0x01, (byte) sceneId, (byte) device.getDataType(), (byte) device.getModeId(),
                            (byte) (device.getSwitchTime() & 0xFF), (byte) ((device.getSwitchTime() >> 8) & 0xFF),
                            (byte) device.getFaddTime()};
                    break;

            }
            if (params != null) {
                meshAdapter.getMeshController().addScene(addr, params);
            }
        }
    }

    /**
     * True when the cached device is the peripheral the phone is connected to, compared by MAC
     * bytes.
     */
    public boolean isControl(int addr) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return false;
        }
        if (meshAdapter.getMeshController().getMeshPeripheral() == null) {
            return false;
        }
        MeshDevice device = getMeshDevice(addr);
        if (device == null) {
            return false;
        }
        if (LeArrays.equals(device.getAddr(), meshAdapter.getMeshController().getMeshPeripheral().getMacBytes())) {
            return true;
        } else {
            return false;
        }
    }


    public boolean isControl(byte[] addr) {
        if (addr == null) {
            return false;
        }
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return false;
        }
        if (LeArrays.equals(addr, meshAdapter.getMeshController().getMeshPeripheral().getMacBytes())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Normal use means search mode, joined to a user mesh.
     */
    public boolean isNormal() {
        return instanceMode.get() == INSTANCE_MODE_SEARCHING;
    }

    public boolean isScaning() {
        return instanceMode.get() == INSTANCE_MODE_SCANING;
    }

    public MeshShare getMeshShare() {
        return meshShare;
    }

    /**
     * Needs a connected controller as well as a share before it reports the share's isHighGrade.
     */
    public boolean isHighGrade() {
        if (getMeshShare() != null && meshAdapter != null && meshAdapter.getMeshController() != null) {
            return getMeshShare().isHighGrade();
        } else {
            return false;
        }

    }

    /**
     * Forgets the device locally and in AppDb without telling the device, then restarts
     * notifications.
     */
    public void delDeviceNotKickOut(int addr) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        appDb.delMeshDevice(getMeshDevice(addr));
        deviceList.remove(addr);
        meshAdapter.startNotify();
    }

    /**
     * Like delDeviceNotKickOut, but also sends the kick out and refreshes group listeners; groups
     * and the type list are left unchanged.
     */
    public void delPeripheral(int addr) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        appDb.delMeshDevice(getMeshDevice(addr));
        deviceList.remove(addr);
        meshAdapter.getMeshController().kickOut(addr);
        EventBus.getDefault().post(new EventGroup(EventAbs.EVENT.REFRESH, null));
    }

    public void sendHeart(int addr) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().sendHeartBeat(addr);
    }

    public void updateOneKey(int addr, MeshOneKey oneKey) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        if (oneKey == null) {
            return;
        }
        meshAdapter.getMeshController().setMeshOneKey(addr, oneKey.getParams());
    }

    public void pullOneKey(int addr) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().getOneKey(addr);
    }

    public void updateMainType(int addr, byte bt1, byte bt2) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().updateMainType(addr, bt1, bt2);
    }

    public void updateSecondType(int addr, byte bt1, byte bt2) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().updateSecondType(addr, bt1, bt2);
    }

    /**
     * Direct read; the reply arrives as command -23 and is handled by parseTime.
     */
    public void getTime(int addr) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().getTime(addr);
    }

    /**
     * Sends the time as MeshTime.toParams; a null time sends nothing.
     */
    public void setTime(int addr, MeshTime time) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        if (time == null) {
            return;
        }
        meshAdapter.getMeshController().setTime(addr, time.toParams());
    }

    private void getAlarmById(int addr, int alarmId) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().getAlarmByAlarmId(addr, alarmId);
    }

    /**
     * Drops every cached alarm of the target device first, then writes the new alarm; the cache
     * fills again as alarm replies arrive.
     */
    public void addAlarm(MeshAlarm alarm) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        if (alarm == null || alarm.getTagDevice() == null) {
            LeLogUtils.e("添加定时失败，没有设备");
            return;
        }
        removeMeshAlarmDevice(alarm.getTagDevice().getShortAddr());
        meshAdapter.getMeshController().addAlarm(alarm.getTagDevice().getShortAddr(), alarm.getParams());
    }


    public void delAlarmAndCleanAll(MeshAlarm alarm) {

    }

    /**
     * With delAll, the cache loses every alarm of the device; otherwise the cache is not touched.
     */
    public void delAlarm(MeshAlarm alarm, boolean delAll) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        if (alarm == null || alarm.getTagDevice() == null) {
            return;
        }
        if (delAll) {
            removeMeshAlarmDevice(alarm.getTagDevice().getShortAddr());
        }
        meshAdapter.getMeshController().delAlarm(alarm.getTagDevice().getShortAddr(), alarm.getAlarmId());
    }

    public void cleanAlarm(int addr) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().clearAlarm(addr);
    }

    public void callTune(int addr, byte[] params) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().changeStatus(addr, params);
    }

    /**
     * Sends a check key built from the app version code and the scanned device's calc mode; the
     * same parameters are also stored on the device.
     */
    private void setCheckKey(int addr) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        int code = DeviceUtils.getVersionCode(mContext);
        MeshDevice device = scanList.get(addr);
        if (device != null) {
            int calc = device.getCaleMode();
            device.setCheckParams(0, code);
            meshAdapter.getMeshController().setCheckKey(addr, 0, code, calc);
        }
    }

    private void getCheckValue(int addr) {
        if (meshAdapter == null || meshAdapter.getMeshController() == null) {
            return;
        }
        meshAdapter.getMeshController().getCheckValue(addr);
    }

    /**
     * Worker loop that serves the queue head while atomicEvent is set. Done events are polled,
     * timed-out events with retries left are sent again with 400 ms pacing, and any other head is
     * logged as a timeout and dropped; the queue is emptied on exit.
     */
    private final class RunnableEvent implements Runnable {

        @Override
        public void run() {
            while (atomicEvent.get()) {
                try {
                    QueueEvent event = queueEvent.peek();
                    if (event != null) {
                        if (event.isCanPoll()) {
                            // Scene info reads report success to listeners as they leave the
                            // queue.
                            if (event.tag == -62) {
                                LeLogUtils.i(String.format(Locale.getDefault(), "pull scene[addr=0X%x] succ by add ", event.addr));
                                EventBus.getDefault().post(new EventCommon(EventAbs.EVENT.PULL_DEVICE_INFO_FOR_SCENE_SUC, event.addr));
                            }
                            queueEvent.poll();
                            continue;
                        }
                        // This is the only place progressEvent is called, so a request goes out
                        // only when its event reports a timeout and has a retry left.
                        if (event.isTimeout() && event.canRetry()) {
                            event.retry();
                            progressEvent(event);
                            Thread.sleep(400);
                            continue;
                        }
                        // A scene info read leaving without a reply reports failure.
                        if (event.tag == -62) {
                            LeLogUtils.i("pull scene fail by add ");
                            EventBus.getDefault().post(new EventCommon(EventAbs.EVENT.PULL_DEVICE_INFO_FOR_SCENE_ERROR, event.addr));
                        }
                        if (event.isCanPoll()) {
                            LeLogUtils.w("---------------------------");
                        }
                        LeLogUtils.w(String.format(Locale.getDefault(), "addr[0X%x] command[0X%x] tag[0X%x]time out mac=[%s]",
                                event.addr, event.commond, event.tag, LeBleUtils.byte2Hex(event.getParams())));
                        queueEvent.poll();
                    } else {
                        // With an empty queue the loop sleeps briefly rather than waiting, and
                        // keeps polling until the flag is cleared.
                        Thread.sleep(5);
                    }
                } catch (InterruptedException e) {
                    LeLogUtils.e("scene runnable ex->" + e.toString());
                }
            }
            // Anything still queued when the flag drops is discarded.
            clearQueueEvent();
        }
    }
}
