/*
 * Wraps an XDevice with the SDK's per-device bookkeeping: pending session, ticket and pairing
 * callbacks, a pairing ticket, a bitmask of requested connection policies, and three connection
 * states. The cloud state is derived and has no setter. setIsOnline and setCloudSessionState both
 * recompute it, so it equals the cloud session state while the device is online and DISCONNECTED
 * otherwise. isConnected is true when either the derived cloud state or the local state is
 * CONNECTED.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.v5.model.XDevice;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 *  对设备对象的包装
 * </p>
 */
class XLinkInnerDevice extends XDevice {

    /**
     * 关闭会话的本地回调
     */
    LocalCloseSessionCallback mCloseCallback;
    /**
     * 开启会话的本地回调
     */
    LocalOpenSessionCallback mOpenCallback;
    /**
     * 开启会话的云端回调
     */
    CloudOpenSessionCallback mCloudOpenCallback;
    /**
     * 关闭会话的云端回调
     */
    CloudCloseSessionCallback mCloudCloseCallback;
    /**
     * 获取配网票据的回调
     */
    GetTicketCloudCallback mTicketCallback;

    /**
     * 配网的回调
     */
    PairDeviceCallback mPairingCallback;

    /**
     * 设备云端状态
     */
    private State mCloudState = State.DISCONNECTED;

    /**
     * 设备本地连接状态
     */
    private State mLocalState = State.DISCONNECTED;

    /**
     * 设备云端会话状态
     */
    private State mCloudSessionState = State.DISCONNECTED;
    /**
     * 在线状态
     */
    private boolean mIsDeviceOnline = false;

    /**
     *  连接策略
     */
    protected int mConnectPolicyState = 0;

    /**
     * 配网票据
     */
    protected byte[] mTicketForPairing;

    /**
     * 会话状态
     */
    public static final int SESSION_STATE_PENDING_OPEN = 1; // 正在开启会话
    public static final int SESSOIN_STATE_PENDING_CLOSE = 2; // 正在关闭会话


    /**
     * Copies the given device in through XDevice's two merge methods, core fields first. All
     * states then start DISCONNECTED and the policy mask starts at 0.
     */
    public XLinkInnerDevice(@NotNull XDevice device) {
        mergeWithCoreDevice(device);
        mergeXDevice(device);
    }

    protected void innerMergeXDevice(XDevice device) {
        this.mergeXDevice(device);
    }

    /**
     * Only an exact match with the mask of ALL, CLOUD_ONLY or LOCAL_ONLY returns that policy. Any
     * other mask, such as one with extra bits, yields NONE.
     */
    protected XLinkConnectPolicy getConnectedPolicy(int mask) {
        if(mask == XLinkConnectPolicy.ALL.getMask()) {
            return XLinkConnectPolicy.ALL;
        }

        if(mask == XLinkConnectPolicy.CLOUD_ONLY.getMask()) {
            return XLinkConnectPolicy.CLOUD_ONLY;
        }

        if(mask == XLinkConnectPolicy.LOCAL_ONLY.getMask()) {
            return XLinkConnectPolicy.LOCAL_ONLY;
        }

        return XLinkConnectPolicy.NONE;
    }

    protected int getConnectedPolicyState() {
        return mConnectPolicyState;
    }

    protected void addConnectedPolicy(@NotNull XLinkConnectPolicy policy) {
        // NONE is skipped. Every other policy is OR-ed into the mask, so adding CLOUD_ONLY and
        // then LOCAL_ONLY keeps both bits set.
        if(policy == XLinkConnectPolicy.NONE) {
            return;
        }
        mConnectPolicyState |= policy.getMask();
    }

    protected void removeConnectedPolicy(@NotNull XLinkConnectPolicy policy) {
        // Clears only this policy's bits and leaves every other bit as it was.
        mConnectPolicyState &= ~policy.getMask();
    }

    protected void changedConnectedPolicy(@NotNull XLinkConnectPolicy policy) {
        // Replaces the whole mask, unlike the add and remove methods, which change only some bits.
        mConnectPolicyState = policy.getMask();
    }

    protected boolean isRequestCloudConnection() {
        // True when any CLOUD_ONLY bit is set, whether cloud was added alone or together with
        // other policies.
        return (mConnectPolicyState & XLinkConnectPolicy.CLOUD_ONLY.getMask()) > 0;
    }

    protected boolean isRequestLocalConnection() {
        return (mConnectPolicyState & XLinkConnectPolicy.LOCAL_ONLY.getMask()) > 0;
    }


    protected void setIsOnline(boolean isOnline) {
        mIsDeviceOnline = isOnline;
        updateCloudState();
    }

    protected boolean isOnline() {
        return mIsDeviceOnline;
    }

    protected void setCloudSessionState(@NotNull State state) {
        mCloudSessionState = state;
        updateCloudState();
    }

    /**
     * The local state is stored as given. Unlike the cloud setters, it triggers no recomputation.
     */
    protected void setLocalState(@NotNull State state) {
        mLocalState = state;
    }

    @NotNull
    protected State getCloudState() {
        return mCloudState;
    }

    @NotNull
    protected State getLocalState() {
        return mLocalState;
    }

    protected State getCloudSessionState() {
        return mCloudSessionState;
    }

    protected boolean isCloudSessionOpened() {
        return mCloudSessionState == State.CONNECTED;
    }

    protected boolean isCloudConnected() {
        return mCloudState == State.CONNECTED;
    }

    protected boolean isLocalConnected() {
        return mLocalState == State.CONNECTED;
    }

    protected boolean isConnected() {
        return isCloudConnected() || isLocalConnected();
    }


    protected String getStateDesc() {
        return " --> [LOCAL]=" + mLocalState
                + "|[CLOUD]=" + mCloudState
                + "|[FINAL]=" + getConnectionState();
    }

    /**
     * Runs under the instance lock. While online, the cloud state copies the session state; while
     * offline it is DISCONNECTED whatever the session state is.
     */
    private synchronized void updateCloudState() {
        if (mIsDeviceOnline) {
            mCloudState = mCloudSessionState;
        } else {
            mCloudState = State.DISCONNECTED;
        }
    }

    protected XDevice getDeviceHolder() {
        return this;
    }
}
