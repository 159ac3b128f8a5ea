/*
 * Loads the user's subscribed devices, restores a pairing session for each, then connects them and
 * returns them as XDevice objects. execute resolves the user id and starts a get-device-list task.
 * A non-empty list goes to fetchSubscribedPairingInfo, which asks the server for each device's
 * subscribed pairing info and builds a session for every match. Devices still without a session
 * are looked up in the user properties. Both pairing requests end in finishSync whether they
 * succeed or fail, so a failed pairing lookup does not fail the task.
 */
package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.http.SimpleHttpCallback;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.inner.PairingReadable;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListener;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.manager.XLinkHttpProxy;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;
import cn.aldevia.sdk.v5.manager.StringHolder;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步设备列表，并更新每个设备的pairingInfo
 */
public class XLinkSyncDeviceListTask extends Task<List<XDevice>> {
    private static final String TAG = "XLinkSyncDeviceListTask";

    /**
     * userId may be 0 from the builder; execute replaces it with the current uid, and later
     * requests use the resolved value.
     */
    private int userId;
    private int version;
    private boolean connectLocal;

    private XLinkSyncDeviceListTask(Builder builder) {
        super(builder);
        userId = builder.userId;
        version = builder.version;
        connectLocal = builder.connectLocal;
    }

    @Override
    public void execute() throws Exception {
        // A non-positive id falls back to the logged-in uid; if that is also non-positive the task
        // fails with 400602 before any request is made.
        if (userId <= 0) {
            userId = XLinkUserManager.getInstance().getUid();
            if (userId <= 0) {
                setError(new XLinkCoreException("invalid userId:" + userId, 400602));
                return;
            }
        }
        startDeviceListRequest();
    }

    /**
     * 获取订阅的设备列表
     */
    private void startDeviceListRequest() {
        XLog.d(TAG, "start get device list");
        // The list is fetched by a separate task started through XLinkSDK. Its listener carries
        // the flow on, and its errors become this task's error.
        XLinkGetDeviceListTask task = XLinkGetDeviceListTask.newBuilder()
                .setUserId(userId)
                .setVersion(version)
                .setListener(new TaskListener<DeviceApi.SubscribeDevicesResponse>() {
                    @Override
                    public void onComplete(Task<DeviceApi.SubscribeDevicesResponse> task, DeviceApi.SubscribeDevicesResponse result) {
                        List<DeviceApi.SubscribeDevicesResponse.Device> devices = result.list;
                        // A null or empty list completes the task at once with an empty immutable
                        // list, skipping pairing and connection work.
                        if (null != devices && devices.size() > 0) {
                            XLog.d(TAG, "get device list:" + devices.size());
                            fetchSubscribedPairingInfo(devices);
                        } else {
                            XLog.d(TAG, "get device list task result count: 0");
                            setResult(Collections.<XDevice>emptyList());
                        }
                    }

                    @Override
                    public void onError(Task<DeviceApi.SubscribeDevicesResponse> task, Throwable error) {
                        XLog.d(TAG, "get dvice list fail:" + error.getMessage());
                        XLinkSyncDeviceListTask.this.setError(error);
                    }

                    @Override
                    public void onRetry(Task<DeviceApi.SubscribeDevicesResponse> task, DeviceApi.SubscribeDevicesResponse result) {
                    }

                    @Override
                    public void onStart(Task<DeviceApi.SubscribeDevicesResponse> task) {
                    }
                }).build();
        XLinkSDK.startTask(task);
    }

    /**
     * 从服务器获取用户已订阅设备的各自主密钥
     *
     * @param devices
     */
    private void fetchSubscribedPairingInfo(final List<DeviceApi.SubscribeDevicesResponse.Device> devices) {
        // deviceIdMap tracks MACs that still lack a pairing session. Each match below removes its
        // MAC, and what remains goes to the user-properties fallback. Devices that share a MAC
        // keep only the last id.
        final Map<String, Integer> deviceIdMap = new HashMap<>();
        int[] deviceIds = new int[devices.size()];
        for (int i = 0; i < devices.size(); i++) {
            DeviceApi.SubscribeDevicesResponse.Device device = devices.get(i);
            deviceIds[i] = device.id;
            deviceIdMap.put(device.mac, device.id);
        }
        XLog.d(TAG, "start geting subscribed devices pair info");
        XLinkHttpProxy.getInstance().getDeviceSubscribedInfoList(userId, deviceIds)
                .enqueue(new SimpleHttpCallback<DeviceApi.ListResponse<DeviceApi.DeviceInfo>>() {
                    @Override
                    public void onSuccess(DeviceApi.ListResponse<DeviceApi.DeviceInfo> result) {
                        XLog.d(TAG, "get user subscribed info success");
                        List<DeviceApi.DeviceInfo> list = result.list;
                        if (null != list && list.size() > 0) {
                            for (DeviceApi.DeviceInfo deviceInfo : list) {
                                for (DeviceApi.SubscribeDevicesResponse.Device device : devices) {
                                    // deviceInfo.deviceId is compared with the numeric id's
                                    // decimal text. Entries without pairing info are skipped, so
                                    // their devices stay in the map.
                                    if (StringUtil.equals(deviceInfo.deviceId, String.valueOf(device.id)) && null != deviceInfo.info && null != deviceInfo.info.pairing) {
                                        DeviceApi.PairingInfo pairingInfo = deviceInfo.info.pairing;
                                        // The pairing id string is parsed as an int and cut down
                                        // to a short with ByteUtil.intSubLastShort, and the key is
                                        // decoded from hex.
                                        short pairingId = ByteUtil.intSubLastShort(Integer.valueOf(pairingInfo.id));
                                        byte[] pairingKey = ByteUtil.hexToBytes(pairingInfo.key);
                                        XLog.d(TAG, "generate pairing info for " + device.mac);
                                        XLinkCoreDeviceManager.getInstance().generatePairingSessionForCloud(device.mac, pairingId, pairingKey);
                                        deviceIdMap.remove(device.mac);
                                        // break stops at the first matching device, so one info
                                        // entry sets up one session.
                                        break;
                                    }
                                }
                            }
                        }
                        // Example: three devices with info found for two leave one MAC, so the
                        // user properties are fetched; with all three found, the sync finishes
                        // directly.
                        if (deviceIdMap.size() > 0) {
                            fetchUserProperties(devices, deviceIdMap, userId);
                        } else {
                            finishSync(devices);
                        }
                    }

                    @Override
                    public void onError(int errorCode, Throwable error) {
                        XLog.d(TAG, "get user subscribed info failure:" + error);
                        // A failed info request skips the user-properties fallback and finishes
                        // with whatever sessions already exist.
                        finishSync(devices);
                    }
                });
    }

    /**
     * 获取用户级属性并应用已有设备的配对信息、ticket信息、
     *
     * @param devices
     * @param deviceIdMap
     */
    private void fetchUserProperties(@NotNull final List<DeviceApi.SubscribeDevicesResponse.Device> devices, @NotNull final Map<String, Integer> deviceIdMap, final int userId) {
        XLog.d(TAG, "get user properties");
        XLinkHttpProxy.getInstance().getUserProperty(userId).enqueue(new SimpleHttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                XLog.d(TAG, "get user properties success");
                // Properties are applied before finishSync, so sessions and tickets from them are
                // in place when the devices connect.
                applyUserProperties(deviceIdMap, result);
                finishSync(devices);
            }

            @Override
            public void onError(int errorCode, Throwable error) {
                XLog.d(TAG, "get user properties failure:" + error);
                finishSync(devices);
            }
        });
    }

    private void applyUserProperties(@NotNull Map<String, Integer> deviceIdMap, String result) {
        XLog.d(TAG, "get user properties:" + result);
        try {
            JSONObject resultObject = new JSONObject(result);
            // PAIRING_INFO maps a MAC to an object whose first field is the pairing id and whose
            // second is the hex key; only MACs still in deviceIdMap are used.
            if (resultObject.has("PAIRING_INFO")) {
                JSONObject subscribedPairingInfoObject = resultObject.getJSONObject("PAIRING_INFO");
                Map<Integer, PairingReadable> pairingInfoMap = new HashMap<>(deviceIdMap.size());
                Iterator<String> keyIterator = subscribedPairingInfoObject.keys();
                while (keyIterator.hasNext()) {
                    String deviceMac = keyIterator.next();
                    JSONObject deviceDetailObject = subscribedPairingInfoObject.getJSONObject(deviceMac);
                    if (deviceIdMap.containsKey(deviceMac)) {
                        String pairingIdStr = "";
                        String pairingKeyStr = "";
                        if (deviceDetailObject.has("first")) {
                            pairingIdStr = deviceDetailObject.getString("first");
                        }
                        if (deviceDetailObject.has("second")) {
                            pairingKeyStr = deviceDetailObject.getString("second");
                        }
                        // A missing second passes an empty string to hexToBytes. A missing first
                        // leaves an empty id string whose Integer.valueOf throws; it is caught and
                        // falls through to the invalid-pair log.
                        byte[] pairingKey = ByteUtil.hexToBytes(pairingKeyStr);
                        try {
                            short pairingId = ByteUtil.intSubLastShort(Integer.valueOf(pairingIdStr));
                            PairingReadable pairingReadable = XLinkCoreDeviceManager.getInstance().generatePairingSessionForCloud(deviceMac, pairingId, pairingKey);
                            if (null != pairingReadable && pairingReadable.isPairingSessionValid()) {
                                pairingInfoMap.put(deviceIdMap.get(deviceMac), pairingReadable);
                            }
                            // continue skips the invalid-pair log once parsing succeeds, even if
                            // the session turns out invalid. Only valid sessions go into
                            // pairingInfoMap, keyed by device id.
                            continue;
                        } catch (Exception e) {
                            XLog.d(TAG, "can't parse pairingId for generate pairing session");
                        }
                    }
                    XLog.d(TAG, "invalid pair info\n mac = [" + deviceMac + "]  " + deviceDetailObject.toString());
                }
                // This local uid shadows the userId parameter, so the uploads use the currently
                // logged-in user rather than the value passed in.
                int userId = XLinkUserManager.getInstance().getUid();

                if (pairingInfoMap.size() > 0 && userId > 0) {
                    for (Map.Entry<Integer, PairingReadable> entry : pairingInfoMap.entrySet()) {
                        // Each recovered session is written back as the device's subscribed info.
                        // The call is enqueued with a null callback, so its outcome is not
                        // observed here.
                        XLinkHttpProxy.getInstance()
                                .setDeviceSubscribedInfo(userId, entry.getKey(), entry.getValue())
                                .enqueue(null);
                    }
                }
            }
            // TICKET_INFO maps a device id string to an object with a ticket; each ticket
            // overwrites any entry for that id in the device manager's ticket map.
            if (resultObject.has("TICKET_INFO")) {
                JSONObject deviceTicketInfoObject = resultObject.getJSONObject("TICKET_INFO");
                Iterator<String> keyIterator = deviceTicketInfoObject.keys();
                while (keyIterator.hasNext()) {
                    String deviceId = keyIterator.next();
                    JSONObject deviceTicketObject = deviceTicketInfoObject.getJSONObject(deviceId);
                    if (deviceTicketObject.has("ticket")) {
                        String ticket = deviceTicketObject.getString("ticket");
                        // 更新或覆盖ticket信息
                        XLinkDeviceManager.getInstance().getTicketMap().put(Integer.valueOf(deviceId), new StringHolder(ticket));
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error is only printed. Parsing stops there, so a failure inside PAIRING_INFO
            // also skips TICKET_INFO, while finishSync still runs afterwards.
            e.printStackTrace();
        }
    }

    /**
     * 返回设备列表，将拉取每个设备的datapoint数据和连接设备
     *
     * @param devices
     */
    private void finishSync(List<DeviceApi.SubscribeDevicesResponse.Device> devices) {
        // 在相应的资源获取成功后连接设备
        List<XDevice> xDevices = connectCloudDevices(devices);

        // Data points are synced for the parsed list before the optional local connections.
        XLinkDeviceManager.getInstance().syncDataPointInfo(xDevices, null);

        // 如果需要连接本地设备则尝试连接
        if (connectLocal) {
            for (XDevice xDevice : xDevices) {
                XLinkDeviceManager.getInstance().connectDeviceLocal(xDevice, null);
            }
        }
        setResult(xDevices);
    }

    /**
     * 创建设备数据并连接设备
     *
     * @param devices
     * @return
     */
    private List<XDevice> connectCloudDevices(List<DeviceApi.SubscribeDevicesResponse.Device> devices) {
        XLinkDeviceManager deviceManager = XLinkDeviceManager.getInstance();
        List<XDevice> xDevices = parseDevices(devices);
        for (XDevice xDevice : xDevices) {
            deviceManager.connectDeviceCloud(xDevice);
        }
        // 连接后立即刷新所有设备的在线状态
        deviceManager.refreshAllDeviceOnlineState(devices);
        return xDevices;
    }

    /**
     * 解析api设备对象并转化为OpenSDK自身的设备对象
     *
     * @param devices
     * @return
     */
    private List<XDevice> parseDevices(List<DeviceApi.SubscribeDevicesResponse.Device> devices) {
        List<XDevice> xDevices = new ArrayList<>();
        for (DeviceApi.SubscribeDevicesResponse.Device apiDevice : devices) {
            XDevice xDevice = DeviceHelper.parseSubscribeDevice(apiDevice);
            // Devices that DeviceHelper.parseSubscribeDevice returns as null are left out, so the
            // result can be shorter than the server's list.
            if (null != xDevice) {
                xDevices.add(xDevice);
            }
        }
        return xDevices;
    }

    public static final class Builder extends Task.Builder<XLinkSyncDeviceListTask, Builder, List<XDevice>> {
        private int userId;
        private int version;
        private boolean connectLocal;

        private Builder() {
            // Defaults are timeout 0 and local connection on. userId and version stay 0 unless
            // set, and a userId of 0 makes execute use the logged-in uid.
            setTimeout(0);
            connectLocal = true;
        }

        @Override
        public XLinkSyncDeviceListTask build() {
            return new XLinkSyncDeviceListTask(this);
        }

        public Builder setConnectLocal(boolean connectLocal) {
            this.connectLocal = connectLocal;
            return this;
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setVersion(int version) {
            this.version = version;
            return this;
        }

    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getTaskName() {
        return TAG;
    }
}
