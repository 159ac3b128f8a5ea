/*
 * A LeBluetooth scanner typed for MeshPeripheral whose filter returns null for every scanned
 * device, whatever its RSSI or record.
 */
package com.lannedex.mesh.ble.bean;

import android.bluetooth.BluetoothDevice;

import com.lannedex.ble.lib.mesh.MeshPeripheral;
import com.lannedex.ble.lib.scan.LeBluetooth;

public class MeshAutoScan extends LeBluetooth<MeshPeripheral> {

    @Override
    protected MeshPeripheral filter(BluetoothDevice ble, int rssi, byte[] scanRecord) {
        return null;
    }

}
