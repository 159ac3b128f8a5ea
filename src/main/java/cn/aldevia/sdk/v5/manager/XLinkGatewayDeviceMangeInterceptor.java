/*
 * Plugs gateway and sub-device handling into the device manager's local-connection flow.
 * Sub-devices (tag type 2) are never reached directly. Their local state counts as CONNECTED only
 * while the parent gateway is locally connected and the sub-device hardware state is 0 or 1, and
 * their session opening and pairing run as tasks through the gateway. When a gateway connects or
 * disconnects, its sub-devices are asked to connect locally or are forced to DISCONNECTED. The
 * constructor registers a gateway state listener with XLinkDeviceManager and release removes it,
 * so release must be called when the interceptor is dropped.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.java.inner.XLinkGatewayDeviceManager;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalOpenSessionTask;
import cn.aldevia.sdk.core.model.StateSource;
import cn.aldevia.sdk.core.model.XLinkCoreOpenLocalSessionResult;
import cn.aldevia.sdk.core.model.XLinkCorePairingOpt;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.connection.XLinkGatewayPairSubDeviceTask;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;
import cn.aldevia.sdk.v5.util.XLinkGatewayDeviceHelper;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XLinkGatewayDeviceMangeInterceptor extends XLinkCoreDeviceManageInterceptor {
    private static final String TAG = "XLinkGatewayDeviceMangeInterceptor";

    /**
     * Registered in the constructor and removed in release, so it lives exactly as long as this
     * interceptor is in use.
     */
    private final GatewayStateListenerImpl mGatewayStateListener = new GatewayStateListenerImpl();
    /**
     * Scratch list shared by connectedDevice and disconnectedDevice; it is filled, walked and
     * cleared inside one synchronized block so concurrent gateway events cannot mix their
     * sub-device tags.
     */
    private final List<String> mSubDeviceTags = new ArrayList<>();

    public XLinkGatewayDeviceMangeInterceptor() {
        super();
        XLinkDeviceManager.getInstance().addDeviceStateListener(mGatewayStateListener);
    }

    /**
     * Returning true claims the local connection for this tag, which happens only for sub-device
     * tags; every other tag is left to the default handling.
     */
    @Override
    public boolean interceptLocalConnection(@NotNull String devTag) {
        // type 2: sub device
        return XLinkGatewayDeviceHelper.getDeviceTypeByDevTag(devTag) == 2;
    }

    /**
     * Example: a sub-device whose own state is CONNECTED but whose gateway is CONNECTING yields
     * DISCONNECTED, and so does one with hardware state 2 behind a connected gateway.
     */
    @NotNull
    @Override
    public XDevice.State interceptDeviceLocalState(@Nullable XLinkInnerDevice dev) {
        // A null device counts as disconnected, and any state other than CONNECTED is passed
        // through unchanged, so only CONNECTED goes through the gateway checks below.
        if (dev == null) {
            return XDevice.State.DISCONNECTED;
        } else if (dev.getLocalState() != XDevice.State.CONNECTED){
            return dev.getLocalState();
        }

        String devTag = dev.getDeviceTag();
        if (XLinkGatewayDeviceHelper.getDeviceTypeByDevTag(devTag) != 2) {
            XLog.d(TAG, dev.getDeviceTag() + " is not subdev and return its local state:" + dev.getLocalState());
            return dev.getLocalState();
        }

        String gatewayDevTag = XLinkGatewayDeviceHelper.getGatewayDevTagBySubDevTag(devTag);
        if (XLinkDeviceManager.getInstance().getDeviceLocalState(gatewayDevTag) != XDevice.State.CONNECTED) {
            XLog.d(TAG, dev.getDeviceTag() + " is subdev and gateway was disconnected");
            return XDevice.State.DISCONNECTED;
        }

        // Only hardware state values 0 and 1 keep the sub-device's own state; any other value
        // downgrades it to DISCONNECTED.
        byte hardwareState = XLinkGatewayDeviceHelper.getSubDeviceHardwareState(devTag);
        if (hardwareState == 1
                || hardwareState == 0) {
            XLog.d(TAG, dev.getDeviceTag() + " is subdev and return subdev state");
            return dev.getLocalState();
        } else {
            XLog.d(TAG, dev.getDeviceTag() + " is subdev but hardware state isn't online");
            return XDevice.State.DISCONNECTED;
        }
    }

    /**
     * Returns false only when the parent gateway is missing or not locally connected; both
     * branches below return true. A requested connection opens a session through the gateway; an
     * unrequested one forces the device to DISCONNECTED.
     */
    @Override
    public boolean handleDeviceLocalStateChanged(@NotNull XLinkInnerDevice innerDev) {
        String parentDevTag = XLinkGatewayDeviceHelper.getGatewayDevTagBySubDevTag(innerDev.getDeviceTag());
        XLinkInnerDevice parentInnerDev = XLinkDeviceManager.getInstance().getInnerDevice(parentDevTag);
        if (parentInnerDev == null || !parentInnerDev.isLocalConnected()) {
            //父设备连接异常
            return false;
        }

        if (innerDev.isRequestLocalConnection()) {
            // Skipping a device already CONNECTING keeps a second open-session task from starting
            // while one is still running.
            if (!innerDev.isLocalConnected() && innerDev.getLocalState() != XDevice.State.CONNECTING) {
                localOpenSubDeviceSession(innerDev, parentInnerDev);
            }
        } else {
            // Read before the state is overwritten, because afterwards the device no longer
            // reports itself as connected and the cleanup below would be skipped.
            boolean wasLocalConnected = innerDev.isLocalConnected();
            XLinkDeviceManager.getInstance().changInnerDevState(innerDev, XDevice.State.DISCONNECTED, StateSource.LOCAL);
            if (wasLocalConnected) {
                XLinkCoreDeviceManager.getInstance().cancelNewDeviceConnected(
                        innerDev.getMacAddress(), innerDev.getProductId());
                localCloseSession(innerDev);
                return true;
            }
        }

        return true;
    }

    /**
     * The open callback is created once per device and reused, with its tag refreshed on each
     * call. A sub-device fails at once with code 400405 when its gateway is missing or not
     * connected. Otherwise it opens a session through a gateway task that reports to the same
     * callback. Any other device opens its session directly through the core SDK.
     */
    @Override
    public void localOpenSession(@NotNull XLinkInnerDevice dev) {
        String devTag = dev.getDeviceTag();
        if (dev.mOpenCallback == null) {
            dev.mOpenCallback = new LocalOpenSessionCallback();
        }
        dev.mOpenCallback.setDevTag(devTag);

        XLog.d(TAG, "start open local session for device:" + devTag);
        // Kept in a local variable so the task listener reports to the callback that existed when
        // the task started.
        LocalOpenSessionCallback callback = dev.mOpenCallback;
        if (XLinkGatewayDeviceHelper.getDeviceTypeByDevTag(devTag) == 2) {
            String gatewayDevTag = XLinkGatewayDeviceHelper.getGatewayDevTagBySubDevTag(devTag);
            XLinkInnerDevice gatewayInnerDevice = XLinkDeviceManager.getInstance().getInnerDevice(gatewayDevTag);
            if (gatewayInnerDevice == null || !gatewayInnerDevice.isConnected()) {
                dev.mOpenCallback.onFail(new XLinkCoreException("gateway not exist", 400405));
                return;
            }

            XLinkGatewayLocalOpenSessionTask task = XLinkGatewayLocalOpenSessionTask.newBuilder()
                    .setCoreDevice(gatewayInnerDevice.getDeviceHolder())
                    .setTargetDevice(dev.getDeviceHolder())
                    .setListener(new TaskListenerAdapter<XLinkCoreOpenLocalSessionResult>() {
                        @Override
                        public void onComplete(Task<XLinkCoreOpenLocalSessionResult> task, XLinkCoreOpenLocalSessionResult result) {
                            callback.onSuccess(result);
                        }
                        @Override
                        public void onError(Task<XLinkCoreOpenLocalSessionResult> task, Throwable throwable) {
                            callback.onFail(XLinkErrorCodeHelper.wrapXLinkCoreException(throwable));
                        }
                    })
                    .build();
            XLinkSDK.startTask(task);
        } else {
            XLinkCoreSDK.getInstance().openSessionLocal(dev.getDeviceHolder(), dev.mOpenCallback);
        }
    }

    /**
     * Sub-devices never fetch a cloud ticket. Their callback fails immediately with code 400101,
     * so the caller's pairing flow carries on without one. Other devices request the ticket from
     * the cloud through the core SDK.
     */
    @Override
    public void localGetCloudTicket(@NotNull XLinkInnerDevice dev) {
        String tag = dev.getDeviceTag();
        if (dev.mTicketCallback == null) {
            dev.mTicketCallback = new GetTicketCloudCallback();
        }
        dev.mTicketCallback.setDevTag(tag);
        if (XLinkGatewayDeviceHelper.getDeviceTypeByDevTag(tag) == 2) {
            XLog.d(TAG, "sub device needn't get ticket for pairing just wait gateway local connected");
            dev.mTicketCallback.onFail(new XLinkCoreException("unsupport excetion", 400101));
        } else {
            XLog.d(TAG, "start cloud get ticket for device:" + tag);
            XLinkCoreSDK.getInstance().getTicketCloud(dev.getDeviceHolder(), dev.mTicketCallback);
        }
    }

    /**
     * A ticket stored by the earlier ticket step becomes the pairing option; without one the
     * option stays null. For a sub-device the option is not used. A pairing task runs through the
     * gateway only when a gateway tag is found and that gateway is locally connected, and on
     * success the callback receives null.
     */
    @Override
    public void localPairing(@NotNull XLinkInnerDevice dev) {
        String devTag = dev.getDeviceTag();
        XLinkCorePairingOpt pairingOpt = null;
        if (dev.mTicketForPairing != null) {
            pairingOpt = new XLinkCorePairingOpt();
            pairingOpt.setTicket(dev.mTicketForPairing);
        }

        if (dev.mPairingCallback == null) {
            dev.mPairingCallback = new PairDeviceCallback();
        }
        dev.mPairingCallback.setDevTag(devTag);

        if (XLinkGatewayDeviceHelper.getDeviceTypeByDevTag(devTag) == 2) {
            String gatewayDevTag = XLinkGatewayDeviceManager.getInstance().getGatewayDevTag(devTag);
            if (!StringUtil.isEmpty(gatewayDevTag)) {
                XLinkInnerDevice gatewayDevice = XLinkDeviceManager.getInstance().getInnerDevice(gatewayDevTag);
                if (gatewayDevice != null && gatewayDevice.isLocalConnected()) {
                    PairDeviceCallback callback = dev.mPairingCallback;
                    XLinkGatewayPairSubDeviceTask task = ((XLinkGatewayPairSubDeviceTask.Builder) XLinkGatewayPairSubDeviceTask.newBuilder()
                            .setTargetDevice(dev.getDeviceHolder())
                            .setXDevice(gatewayDevice))
                            .setListener(new TaskListenerAdapter<XDevice>() {
                                @Override
                                public void onComplete(Task<XDevice> task, XDevice result) {
                                    callback.onSuccess(null);
                                }

                                @Override
                                public void onError(Task<XDevice> task, Throwable throwable) {
                                    callback.onFail(XLinkErrorCodeHelper.wrapXLinkCoreException(throwable));
                                }
                            })
                            .build();
                    XLinkSDK.startTask(task);
                }
            }
        } else {
            // The callback tag is set above for both the direct and sub-device paths.
            XLog.d(TAG, "start pairing for device:" + devTag);
            XLinkCoreSDK.getInstance().pairDevice(dev.getDeviceHolder(), pairingOpt, dev.mPairingCallback);
        }
    }

    /**
     * Base handling runs first. If the tag is a gateway, each of its sub-devices that has an inner
     * record is marked DISCONNECTED with a LOCAL source; tags without a record are skipped.
     */
    @Override
    public void disconnectedDevice(@NotNull String devTag) {
        super.disconnectedDevice(devTag);
        // type 1: gateway
        if (XLinkGatewayDeviceManager.getInstance().getDeviceType(devTag) == 1) {
            synchronized (mSubDeviceTags) {
                // The shared list is cleared after the loop so the next call starts from an empty
                // list.
                XLinkGatewayDeviceManager.getInstance().getSubDeviceTagsFromGateway(devTag, mSubDeviceTags);
                for (String subDevTag : mSubDeviceTags) {
                    XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(subDevTag);
                    if (innerDevice != null) {
                        XLinkDeviceManager.getInstance().changInnerDevState(innerDevice, XDevice.State.DISCONNECTED, StateSource.LOCAL);
                    }
                }
                mSubDeviceTags.clear();
            }
        }
    }

    /**
     * Mirrors disconnectedDevice: after base handling, each sub-device of a connected gateway is
     * asked to open its local connection.
     */
    @Override
    public void connectedDevice(@NotNull String devTag) {
        super.connectedDevice(devTag);
        if (XLinkGatewayDeviceManager.getInstance().getDeviceType(devTag) == 1) {
            synchronized (mSubDeviceTags) {
                XLinkGatewayDeviceManager.getInstance().getSubDeviceTagsFromGateway(devTag, mSubDeviceTags);
                for (String subDevTag : mSubDeviceTags) {
                    XLinkDeviceManager.getInstance().connectDeviceLocal(subDevTag);
                }
                mSubDeviceTags.clear();
            }
        }
    }

    @Override
    public void removeDevice(@NotNull String devTag) {
        // Base removal runs first, then every gateway-side cache entry for the tag is dropped.
        super.removeDevice(devTag);
        XLinkGatewayDeviceHelper.getDeviceTypeByDevTag(devTag);
        XLinkGatewayDeviceManager.getInstance().removeDeviceAllCache(devTag);
    }

    @Override
    public void release() {
        // Pending refresh actions are stopped before the listener is unregistered.
        mGatewayStateListener.stopAllRefreshAction();
        XLinkDeviceManager.getInstance().removeDeviceStateListener(mGatewayStateListener);
    }

    /**
     * The caller has already checked that the gateway is locally connected, so unlike
     * localOpenSession this does no gateway lookup or failure check. It passes the inner devices
     * themselves to the task builder.
     */
    private void localOpenSubDeviceSession(@NotNull XLinkInnerDevice dev, @NotNull XLinkInnerDevice gatewayDev) {
        String devTag = dev.getDeviceTag();
        if (dev.mOpenCallback == null) {
            dev.mOpenCallback = new LocalOpenSessionCallback();
        }
        dev.mOpenCallback.setDevTag(devTag);

        XLog.d(TAG, "start open local session for sub device:" + devTag + " with gateway:" + gatewayDev.getDeviceTag());
        LocalOpenSessionCallback callback = dev.mOpenCallback;
        XLinkGatewayLocalOpenSessionTask task = XLinkGatewayLocalOpenSessionTask.newBuilder()
                .setCoreDevice(gatewayDev)
                .setTargetDevice(dev)
                .setListener(new TaskListenerAdapter<XLinkCoreOpenLocalSessionResult>() {
                    @Override
                    public void onComplete(Task<XLinkCoreOpenLocalSessionResult> task, XLinkCoreOpenLocalSessionResult result) {
                        callback.onSuccess(result);
                    }
                    @Override
                    public void onError(Task<XLinkCoreOpenLocalSessionResult> task, Throwable throwable) {
                        callback.onFail(XLinkErrorCodeHelper.wrapXLinkCoreException(throwable));
                    }
                })
                .build();
        XLinkSDK.startTask(task);
    }
}
