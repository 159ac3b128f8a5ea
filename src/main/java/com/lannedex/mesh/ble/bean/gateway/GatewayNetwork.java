/*
 * Carries the Wi-Fi network chosen for a gateway, as an Android ScanResult plus its password,
 * between components through a Parcel or Bundle.
 */
package com.lannedex.mesh.ble.bean.gateway;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

public class GatewayNetwork implements Parcelable {
    /**
     * The Bundle key under which this object is passed.
     */
    public static final String BUNDLE_GATEWAY_NETWORK = "bundle_gateway_network";
    private String password;
    private ScanResult scanResult;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes the password, then the scan result; the Parcel constructor reads them back in
        // this same order, so both sides must change together.
        dest.writeString(password);
        dest.writeParcelable(scanResult, flags);
    }

    public GatewayNetwork() {
    }

    protected GatewayNetwork(Parcel in) {
        password = in.readString();
        // The ScanResult class loader lets readParcelable rebuild the nested platform object.
        scanResult = in.readParcelable(ScanResult.class.getClassLoader());
    }

    public static final Creator<GatewayNetwork> CREATOR = new Creator<GatewayNetwork>() {
        @Override
        public GatewayNetwork createFromParcel(Parcel source) {
            return new GatewayNetwork(source);
        }

        @Override
        public GatewayNetwork[] newArray(int size) {
            return new GatewayNetwork[size];
        }
    };

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }
}
