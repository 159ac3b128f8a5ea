/*
 * Holds the state of one device: its MAC address and product ID, kept in a MacPidHelper, plus
 * protocol, key-exchange, activation, firmware and subscription fields filled through setters.
 * Identity rests on the helper alone: equals and hashCode both delegate to it, so two instances
 * whose helpers are equal compare equal whatever their other fields hold. putJson writes a core
 * subset of fields into a JsonBuilder. toJson emits just that subset, while toString appends the
 * remaining fields. mergeWithCoreDevice copies identity and connection parameters from another
 * instance into this one.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.JsonBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class XLinkCoreDevice implements XLinkDeviceReader, Serializable {
    /**
     * Owns the MAC address and product ID. Every MAC and product getter and setter here goes
     * through this one instance, as do equals, hashCode and mergeWithCoreDevice. It is final, so
     * the reference never changes.
     */
    protected final MacPidHelper               mMacPidHelper      = new MacPidHelper();
    /**
     * These three private key-exchange fields are reachable only through their getters and
     * setters, and mergeWithCoreDevice copies all three.
     */
    private         int                        mDHType;
    private         byte                       mSuppertedEncryptType;
    private         short                      mMaxKeyExchangeParamLength;
    /**
     * Backs the deprecated getDeviceType. It is copied by mergeWithCoreDevice but written to
     * neither JSON output.
     */
    protected       int                        mDeviceType;
    protected       boolean                    mIsActive;
    protected       boolean                    mBound;
    /**
     * mergeWithCoreDevice treats zero as no ID, so a zero in the source never overwrites a known
     * value.
     */
    protected       int                        mDeviceId;
    protected       byte                       mProtocolVersion;
    protected       String                     mDeviceName;
    protected       String                     mAuthorizeCode;
    protected       String                     mActiveDate;
    protected       int                        mRole;
    protected       String                     mLastLogin;
    protected       String                     mAuthority;
    protected       String                     mActiveCode;
    protected       String                     mMcuMod;
    protected       int                        mMcuVersion;
    protected       String                     mFirmwareMod;
    protected       int                        mFirmwareVersion;
    protected       String                     mSN;
    protected       int                        mSubscriptionSource;
    protected       int                        mWifiVersion;
    protected       String                     mSubscribedDate;

    /**
     * Writes the fields shared by toJson and toString. It is protected and both of them call it,
     * so a subclass that overrides it changes both outputs. Some key names differ from the field
     * names: mSubscribedDate goes out as subscriptionDate and mDHType as dhType.
     */
    protected void putJson(@NotNull JsonBuilder builder) {
        builder
                .put("mac", mMacPidHelper.getMacAddress())
                .put("pid", mMacPidHelper.getProductId())
                .put("deviceId", mDeviceId)
                .put("protocolVersion", mProtocolVersion)
                .put("subscriptionDate", mSubscribedDate)
                .put("subscriptionSource", mSubscriptionSource)
                .put("deviceName", mDeviceName)
                .put("bound", mBound)
                .put("dhType", mDHType)
                .put("lastLogin", mLastLogin)
                .put("SN", mSN)
        ;
    }

    @Override
    public boolean equals(Object obj) {
        // The cast is reached only after CommonUtil.isClassEquals accepts obj for this class.
        // Otherwise the result is false, and the MAC/product helper is the only thing compared.
        if (CommonUtil.isClassEquals(this.getClass(), obj)) {
            XLinkCoreDevice coreDevice = (XLinkCoreDevice) obj;
            return mMacPidHelper.equals(coreDevice.mMacPidHelper);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same helper that equals compares. Changing the MAC or product ID of a device
        // already held in a HashSet, or used as a HashMap key, leaves it filed under its old hash.
        return mMacPidHelper.hashCode();
    }

    @Override
    public String toString() {
        JsonBuilder builder = new JsonBuilder();
        // Starts from the putJson subset so both outputs share key names. It then adds the Wi-Fi,
        // key-exchange, activation, MCU, firmware, role and authority fields that toJson leaves
        // out.
        putJson(builder);

        builder
                .put("wifiVersion", mWifiVersion)
                .put("maxKeyExchangeParamLength", mMaxKeyExchangeParamLength)
                .put("supportedEncryptType", mSuppertedEncryptType)

                .put("isActive", mIsActive)
                .put("activeDate", mActiveDate)
                .put("authorizeCode", mAuthorizeCode)

                .put("mcuMod", mMcuMod)
                .put("mcuVersion", mMcuVersion)

                .put("firmwareMod", mFirmwareMod)
                .put("firmwareVersion", mFirmwareVersion)
                .put("role", mRole)
                .put("authority", mAuthority);
        return builder.toString();
    }

    @NotNull
    public String toJson() {
        JsonBuilder builder = new JsonBuilder();
        // Emits only the putJson subset; the larger field set appears only in toString.
        putJson(builder);
        return builder.toString();
    }

    /**
     * Copies identity and connection parameters from device. Name, activation, firmware, MCU,
     * Wi-Fi, subscription and permission fields keep their current values.
     */
    public void mergeWithCoreDevice(XLinkCoreDevice device) {
        // Merging into itself would change nothing, and null has nothing to read, so both cases
        // return early.
        if (device == this || device == null) {
            return;
        }

        // MAC and product ID are set on this instance's helper, so after a merge equals and
        // hashCode follow the source device.
        mMacPidHelper.setMac(device.mMacPidHelper.getMac());
        mMacPidHelper.setProductId(device.mMacPidHelper.getProductId());
        setDeviceType(device.getDeviceType());
        setBound(device.isBound());
        setProtocolVersion(device.getProtocolVersion());
        setMaxKeyExchangeParamLength(device.getMaxKeyExchangeParamLength());
        setSuppertedEncryptType(device.getSuppertedEncryptType());
        setDHType(device.getDHType());
        // A zero ID in the source is skipped. Merging a device with ID 0 into one with ID 42
        // leaves 42, while a source ID of 7 replaces it.
        if (device.getDeviceId() != 0) {
            setDeviceId(device.getDeviceId());
        }
    }

    @NotNull
    @Override
    public String getMacAddress() {
        return mMacPidHelper.getMacAddress();
    }

    @NotNull
    @Override
    public String getProductId() {
        return mMacPidHelper.getProductId();
    }

    @Override
    @NotNull
    public String getDeviceTag() {
        return mMacPidHelper.getDeviceTag();
    }

    /**
     * Takes raw bytes. setMacAddress takes a string instead, and both write into the same helper.
     */
    public void setMac(byte[] mac) {
        this.mMacPidHelper.setMac(mac);
    }

    public void setMacAddress(String macAddress) {
        this.mMacPidHelper.setMacAddress(macAddress);
    }

    public void setProductId(String productId) {
        this.mMacPidHelper.setProductId(productId);
    }

    public byte[] getMac() {
        return this.mMacPidHelper.getMac();
    }

    public int getWifiVersion() {
        return mWifiVersion;
    }

    public void setWifiVersion(int wifiVersion) {
        mWifiVersion = wifiVersion;
    }

    public byte getProtocolVersion() {
        return mProtocolVersion;
    }

    public void setProtocolVersion(byte protocolVersion) {
        mProtocolVersion = protocolVersion;
    }

    /**
     * Still read by mergeWithCoreDevice, and the matching setter is not deprecated.
     */
    @Deprecated
    public int getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(int deviceType) {
        mDeviceType = deviceType;
    }

    public boolean isBound() {
        return mBound;
    }

    public void setBound(boolean bound) {
        mBound = bound;
    }

    public short getMaxKeyExchangeParamLength() {
        return mMaxKeyExchangeParamLength;
    }

    public void setMaxKeyExchangeParamLength(short maxKeyExchangeParamLength) {
        mMaxKeyExchangeParamLength = maxKeyExchangeParamLength;
    }

    public byte getSuppertedEncryptType() {
        return mSuppertedEncryptType;
    }

    public void setSuppertedEncryptType(byte suppertedEncryptType) {
        mSuppertedEncryptType = suppertedEncryptType;
    }

    public int getDHType() {
        return mDHType;
    }

    public void setDHType(int DHType) {
        mDHType = DHType;
    }

    @Override
    public int getDeviceId() {
        return mDeviceId;
    }

    @Override
    public String getDeviceName() {
        return mDeviceName;
    }

    @Override
    public boolean isIsActive() {
        return mIsActive;
    }

    @Override
    public String getActiveDate() {
        return mActiveDate;
    }

    @Override
    public String getLastLogin() {
        return mLastLogin;
    }

    @Override
    public String getActiveCode() {
        return mActiveCode;
    }

    @Override
    public String getAuthorizeCode() {
        return mAuthorizeCode;
    }

    @Override
    public String getMcuMod() {
        return mMcuMod;
    }

    @Override
    public int getMcuVersion() {
        return mMcuVersion;
    }

    @Override
    public String getFirmwareMod() {
        return mFirmwareMod;
    }

    @Override
    public int getFirmwareVersion() {
        return mFirmwareVersion;
    }

    @Override
    public int getRole() {
        return mRole;
    }

    @Override
    public String getAuthority() {
        return mAuthority;
    }

    @Override
    public String getSN() {
        return mSN;
    }

    @Override
    public int getSubscriptionSource() {
        return mSubscriptionSource;
    }

    @Override
    public String getSubscribedDate() {
        return mSubscribedDate;
    }

    /**
     * Unlike mergeWithCoreDevice, this stores any value, including 0.
     */
    public void setDeviceId(int deviceId) {
        mDeviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setIsActive(boolean isActive) {
        mIsActive = isActive;
    }

    public void setActiveDate(String activeDate) {
        mActiveDate = activeDate;
    }

    public void setLastLogin(String lastLogin) {
        mLastLogin = lastLogin;
    }

    public void setActiveCode(String activeCode) {
        mActiveCode = activeCode;
    }

    public void setAuthorizeCode(String authorizeCode) {
        mAuthorizeCode = authorizeCode;
    }

    public void setMcuMod(String mcuMod) {
        mMcuMod = mcuMod;
    }

    public void setMcuVersion(int mcuVersion) {
        mMcuVersion = mcuVersion;
    }

    public void setFirmwareMod(String firmwareMod) {
        mFirmwareMod = firmwareMod;
    }

    public void setFirmwareVersion(int firmwareVersion) {
        mFirmwareVersion = firmwareVersion;
    }

    public void setRole(int role) {
        mRole = role;
    }

    public void setAuthority(String authority) {
        mAuthority = authority;
    }

    public void setSN(String SN) {
        mSN = SN;
    }

    public void setSubscriptionSource(int subscriptionSource) {
        mSubscriptionSource = subscriptionSource;
    }

    public void setSubscribedDate(String subscribedDate) {
        mSubscribedDate = subscribedDate;
    }

}
