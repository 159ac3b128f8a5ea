/*
 * Singleton BLE scanner that accepts a device only when its advertised complete local name (AD
 * type 0x09) equals the name of some enabled entry in a list of mesh parameters. filter walks the
 * raw advertisement one AD structure at a time. When the name block is reached, it takes the
 * password of the first matching entry. It then builds a MeshPeripheral from the second
 * manufacturer-specific block, which holds the vendor field and the mesh address. The name block
 * must come before that second manufacturer block, or the device is rejected. destory drops both
 * the filters and the shared instance.
 */
package com.lannedex.ble.lib.mesh;

import android.bluetooth.BluetoothDevice;
import android.util.SparseArray;

import com.lannedex.ble.lib.scan.LeBluetooth;
import com.lannedex.ble.lib.scan.ScanCallback;
import com.lannedex.utils.LeArrays;
import com.lannedex.utils.LeBleUtils;
import com.lannedex.utils.LeLogUtils;

import java.util.List;
import java.util.Locale;

public final class MeshMultScan extends LeBluetooth<MeshPeripheral> {

    /**
     * addFilterParameters keys entries 0, 1, 2 in insertion order. filter checks entries in key
     * order, and the first enabled match wins.
     */
    private SparseArray<MeshParameters> filterParameters = new SparseArray<>();

    private static MeshMultScan mInstance;

    private MeshMultScan() {
    }

    @Override
    public void setLeScanCallback(ScanCallback<MeshPeripheral> leScanCallback) {
        super.setLeScanCallback(leScanCallback);
    }

    /**
     * Creation is guarded by the class lock. After destory clears mInstance, the next call builds
     * a fresh scanner with an empty filter list.
     */
    public static MeshMultScan getInstance() {
        synchronized (MeshMultScan.class) {
            if (mInstance == null) {
                mInstance = new MeshMultScan();
            }
        }
        return mInstance;
    }

    public SparseArray<MeshParameters> getFilterParameters() {
        return filterParameters;
    }

    /**
     * Stores the caller's array itself, so later changes the caller makes to it change what filter
     * matches.
     */
    public void setFilterParameters(SparseArray<MeshParameters> filterParameters) {
        this.filterParameters = filterParameters;
    }

    public void clearParameters(){
        if(filterParameters==null){
            filterParameters=new SparseArray<>();
        }
        filterParameters.clear();
    }

    public void addFilterParameters(List<MeshParameters> filterParameters) {
        if (filterParameters == null || filterParameters.size() == 0) {
            return;
        }
        for (MeshParameters p : filterParameters) {
            addFilterParameters(p);
        }
    }

    public void addFilterParameters(MeshParameters filterParameters) {
        if (this.filterParameters == null) {
            this.filterParameters = new SparseArray<>();
        }
        if (filterParameters == null) {
            return;
        }
        // Using size() as the key appends: with entries at keys 0 and 1, the new entry goes to key
        // 2.
        this.filterParameters.put(this.filterParameters.size(), filterParameters);
    }

    @Override
    protected MeshPeripheral filter(BluetoothDevice bluetoothDevice, int rssi, byte[] adv) {

        // A null advertisement gives length 0, so the loop never runs and the result is null.
        int length = adv == null ? 0 : adv.length;
        int manufacturerCount = 0;
        int index = 0;
        byte[] meshName = null;
        byte[] meshPassWord = null;

        while (index < length) {
            // Each AD structure is a length byte that counts the type byte plus the data, then the
            // type, then the data. A zero length ends parsing. A length byte above 0x7F reads as
            // negative and also stops parsing, as does a length that would run past the array.
            int l = adv[index++];
            if (l == 0x00) {
                break;
            }
            if (l < 0 || index + l > length) {
                break;
            }

            int t = adv[index++] & 0xFF;

            switch (t) {
                case 0xFF:
                    // only the second manufacturer specific block carries the mesh data
                    if (++manufacturerCount == 2) {
                        // The 13 bytes checked here are the 2 vendor bytes, the 9 skipped bytes
                        // and the 2 address bytes read below, so none of those reads can pass the
                        // end of the array.
                        if (index + 13 > length) {
                            return null;
                        }
                        int vendorOne = adv[index++];
                        int vendorTwo = adv[index++];
                        if (((vendorOne << 8) + vendorTwo) != 0x1102) {
                            LeLogUtils.v(String.format(Locale.getDefault(), "search filter name[%s] not support", bluetoothDevice.getName()));
                            return null;
                        }

                        // meshPassWord is set only by a name block that matched an enabled filter.
                        // A device whose name came after this block, or matched nothing, is
                        // rejected here.
                        if(meshPassWord==null){
                            LeLogUtils.v(String.format(Locale.getDefault(), "search filter name[%s] not support", bluetoothDevice.getName()));
                            return null;
                        }

                        // skip to the mesh address
                        index += 9;
                        int macOne = adv[index++] & 0xFF;
                        int macTwo = adv[index++] & 0xFF;
                        // Little-endian: for bytes 0x05 and 0x01 the address is 0x0105. Both bytes
                        // are read unsigned.
                        int meshAddr =  macOne + (macTwo << 8);
                        return new MeshPeripheral(bluetoothDevice, adv, rssi,meshName,meshPassWord, meshAddr);
                    }
                    // The first manufacturer block is skipped whole: l counts the type byte
                    // already consumed, so l - 1 data bytes remain.
                    index += l - 1;
                    break;
                case 0x09:
                    final int meshNameLength = l - 1;
                    meshName = new byte[meshNameLength];

                    System.arraycopy(adv, index, meshName, 0, meshNameLength);
                    boolean flag = false;
                    for(int i=0;i<filterParameters.size();i++){
                        MeshParameters filterMesh = filterParameters.valueAt(i);
                        if(filterMesh.enable && LeArrays.equals(meshName,filterMesh.getNameBytes())){
                            LeLogUtils.v(String.format(Locale.getDefault(), "found filter name[%s]", LeBleUtils.byte2Hex(meshName)));

                            // Taken from the matching entry, so if two filters share a name, the
                            // earlier entry's password is used.
                            meshPassWord=filterParameters.valueAt(i).meshPassword.getBytes();
                            flag=true;
                            break;
                        }
                    }

                    // With no match the device is rejected at once. With a match, control falls
                    // into default, which skips past the name bytes.
                    if(!flag){
                        return null;
                    }
                default:
                    index += l - 1;
                    break;
            }
        }

        return null;
    }

    @Override
    public void destory() {
        stopScan();
        // Nulled here; clearParameters and addFilterParameters recreate the array if this object
        // is used again.
        filterParameters=null;
        mInstance=null;
        super.destory();
    }
}
