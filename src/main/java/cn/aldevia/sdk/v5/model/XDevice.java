/*
 * Extends the core device with connection states and a pending share ticket. The connection-state
 * getters store nothing; each asks the XLinkDeviceManager singleton using this device's tag, so
 * results follow whatever the manager holds at that moment. putJson adds the live local and cloud
 * states by enum name to the parent's JSON. mergeXDevice copies identity, firmware and permission
 * fields from another instance, and fromJson builds an instance with Gson.
 */
package cn.aldevia.sdk.v5.model;

import cn.aldevia.sdk.common.JsonBuilder;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.jetbrains.annotations.NotNull;

public class XDevice extends XLinkCoreDevice {

    public enum State {
        DETACHED,
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
    }

    public enum Event {
        SUBSCRIBE,
        UNSUBSCRIBE,
        INFO,
        PROPERTY,
    }

    /**
     * Kept as the reference given to the setter; null until set.
     */
    private byte[] mPendingShareTicket;

    public XDevice() {
    }

    /**
     * Starts empty, then takes its fields from the core device through mergeWithCoreDevice.
     */
    public XDevice(XLinkCoreDevice device) {
        this();
        mergeWithCoreDevice(device);
    }

    public byte[] getPendingShareTicket() {
        return mPendingShareTicket;
    }

    public void setPendingShareTicket(byte[] pendingShareTicket) {
        mPendingShareTicket = pendingShareTicket;
    }

    @NotNull
    public State getLocalConnectionState() {
        return XLinkDeviceManager.getInstance().getDeviceLocalState(getDeviceTag());
    }

    @NotNull
    public State getCloudConnectionState() {
        return XLinkDeviceManager.getInstance().getDeviceCloudState(getDeviceTag());
    }

    @NotNull
    public State getConnectionState() {
        return XLinkDeviceManager.getInstance().getDeviceConnectedState(getDeviceTag());
    }

    @Override
    protected void putJson(@NotNull JsonBuilder jb) {
        super.putJson(jb);
        jb
                .put("localState", getLocalConnectionState().name())
                .put("cloudState", getCloudConnectionState().name());

    }

    /**
     * A null argument leaves this device unchanged. Fields are copied one by one, so any field not
     * listed, such as mPendingShareTicket, keeps its current value.
     */
    protected void mergeXDevice(XDevice device) {
        if (device == null) {
            return;
        }
        mMacPidHelper.setMacAddress(device.mMacPidHelper.getMacAddress());
        mMacPidHelper.setProductId(device.mMacPidHelper.getProductId());
        mDeviceId = device.mDeviceId;
        mDeviceName = device.mDeviceName;
        mIsActive = device.mIsActive;
        mActiveDate = device.mActiveDate;
        mLastLogin = device.mLastLogin;
        mActiveCode = device.mActiveCode;
        mAuthorizeCode = device.mAuthorizeCode;
        mMcuMod = device.mMcuMod;
        mMcuVersion = device.mMcuVersion;
        mFirmwareMod = device.mFirmwareMod;
        mFirmwareVersion = device.mFirmwareVersion;
        mRole = device.mRole;
        mAuthority = device.mAuthority;
        mSN = device.mSN;
        mSubscribedDate = device.mSubscribedDate;
    }

    /**
     * Gson fills fields by reflection; a null or empty string gives null rather than a device.
     */
    public static XDevice fromJson(String jsonStr) {
        Gson gson = new GsonBuilder().create();
        XDevice xDevice = gson.fromJson(jsonStr, XDevice.class);
        return xDevice;
    }

}
