/*
 * Singleton BLE scanner for one mesh. It accepts a device whose advertised complete local name
 * equals the single configured name and whose second manufacturer-specific block carries the
 * expected vendor field. For such a device it builds a MeshPeripheral with the configured password
 * and the mesh address from that block. Parsing follows the same AD-structure walk as
 * MeshMultScan. setParameters supplies the name and password and also records the name length used
 * to reject longer names early.
 */
package com.lannedex.ble.lib.mesh;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.lannedex.ble.lib.scan.LeBluetooth;
import com.lannedex.ble.lib.scan.ScanCallback;
import com.lannedex.utils.LeArrays;
import com.lannedex.utils.LeLogUtils;

import java.util.Locale;

public final class MeshScan1 extends LeBluetooth<MeshPeripheral> {

    private MeshParameters parameters;
    /**
     * Stays 0 until setParameters receives a non-empty name; while it is 0, every name block fails
     * the length check. A null or empty-named argument keeps the previous value.
     */
    private int nameLength=0;

    private static MeshScan1 mInstance;

    private MeshScan1() {
    }

    @Override
    public void setLeScanCallback(ScanCallback<MeshPeripheral> leScanCallback) {
        super.setLeScanCallback(leScanCallback);
    }

    public static MeshScan1 getInstance() {
        synchronized (MeshScan1.class) {
            if (mInstance == null) {
                mInstance = new MeshScan1();
            }
        }
        return mInstance;
    }

    public void setParameters(MeshParameters filterParameters) {
        this.parameters = filterParameters;
        if(filterParameters!=null && !TextUtils.isEmpty(filterParameters.meshName)){
            nameLength=filterParameters.meshName.length();
        }
    }

    @Override
    protected MeshPeripheral filter(BluetoothDevice bluetoothDevice, int rssi, byte[] adv) {

        int length = adv == null ? 0 : adv.length;
        int manufacturerCount = 0;
        int index = 0;
        byte[] meshName = null;

        while (index < length) {
            int l = adv[index++];
            if (l == 0x00) {
                break;
            }
            if (l < 0 || index + l > length) {
                break;
            }

            int t = adv[index++] & 0xFF;

            switch (t) {
                case 0x09:
                    final int meshNameLength = l - 1;
                    // For example, with a configured name of 6 characters, a 7-byte name block is
                    // rejected before any copy. A zero-length name block is always rejected.
                    if (meshNameLength <= 0 ||  meshNameLength > nameLength) {
                        return null;
                    }
                    meshName = new byte[meshNameLength];

                    System.arraycopy(adv, index, meshName, 0, meshNameLength);
                    if(parameters==null || !LeArrays.equals(meshName,parameters.getNameBytes())){
                        return null;
                    }
                    index += l - 1;
                    break;
                case 0xFF:
                    // only the second manufacturer specific block carries the mesh data
                    if (++manufacturerCount == 2) {
                        if (index + 13 > length) {
                            return null;
                        }
                        int vendorOne = adv[index++];
                        int vendorTwo = adv[index++];
                        if (((vendorOne << 8) + vendorTwo) != 0x1102) {
                            LeLogUtils.w(String.format(Locale.getDefault(), "search filter name[%s] not support", bluetoothDevice.getName()));
                            return null;
                        }
                        // skip to the mesh address
                        index += 9;
                        int macOne = adv[index++] & 0xFF;
                        int macTwo = adv[index++] & 0xFF;
                        int meshAddr =  macOne + (macTwo << 8);
                        // meshName is whatever an earlier name block set. If no name block came
                        // before this one, the device is still accepted with a null mesh name.
                        return new MeshPeripheral(bluetoothDevice, adv,rssi,meshName, parameters.meshPassword.getBytes(), meshAddr);
                    }
                // Also reached by fall-through for the first manufacturer block, skipping its l -
                // 1 data bytes like any other type.
                default:
                    index += l - 1;
                    break;
            }
        }
        return null;
    }

}
