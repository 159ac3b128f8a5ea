/*
 * Keeps a device's mac bytes, the mac's hex string, its product id and the device tag derived from
 * both, and recomputes the derived strings whenever an input changes. Equality and hashing use
 * only the device tag, so two helpers with the same mac and pid are equal.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;

import org.jetbrains.annotations.NotNull;

public final class MacPidHelper implements XLinkCoreDeviceReader {
    protected byte[] mMac;
    protected String mProductId = "";
    protected String mMacAddress = "";
    protected String mDeviceTag = "";

    public MacPidHelper(){

    }

    public byte[] getMac() {
        return mMac;
    }

    public void setMac(byte[] mac) {
        this.mMac = mac;
        // The address must be updated before the tag, because updateDeviceTag reads mMacAddress.
        updateMacAddress();
        updateDeviceTag();
    }

    @NotNull
    @Override
    public String getMacAddress() {
        return mMacAddress;
    }

    public void setMacAddress(String address){
        // Empty input is ignored, so an existing mac cannot be cleared through this setter.
        if(!StringUtil.isEmpty(address)){
            byte[] mac = ByteUtil.hexToBytes(address);
            setMac(mac);
        }
    }

    @NotNull
    @Override
    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        // An empty product id is ignored, so the previous pid and tag are kept.
        if(!StringUtil.isEmpty(productId)) {
            this.mProductId = productId;
            updateDeviceTag();
        }
    }

    @NotNull
    @Override
    public String getDeviceTag() {
        return mDeviceTag;
    }

    protected void updateMacAddress(){
        mMacAddress =  ByteUtil.bytesToHex(mMac);
    }

    protected void updateDeviceTag(){
        mDeviceTag = DeviceHelper.generateDeviceTag(mMacAddress, mProductId);
    }

    @Override
    public int hashCode() {
        return getDeviceTag().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean eq = false;
        // A non-null object of the same class is compared only by device tag; anything else is
        // unequal.
        if(CommonUtil.isClassEquals(this.getClass(), o)){
            MacPidHelper other = (MacPidHelper) o;
            eq = StringUtil.equals(this.getDeviceTag(), other.getDeviceTag());
        }
        return eq;
    }
}
