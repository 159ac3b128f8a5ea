/*
 * Scanned mesh device that carries the mesh name, password and address read from its advertisement
 * and relays connection events to a single listener. connect stores the listener and then starts
 * the base connection. Each overridden hook runs the base handling first and then forwards to the
 * listener if one is set. Name, password and addresses are plain fields that callers may replace
 * at any time.
 */
package com.lannedex.ble.lib.mesh;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.lannedex.ble.lib.bluetooth.Peripheral;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MeshPeripheral extends Peripheral {
    public interface MeshCallback {
        void onRssiChanged(MeshPeripheral meshPeripheral);

        void onServicesDiscovered(MeshPeripheral meshPeripheral, List<BluetoothGattService> gattServices);

        void onNotify(MeshPeripheral meshPeripheral, byte[] value, UUID service, UUID characteristic, Object obj);

        void onConnect(MeshPeripheral meshPeripheral);

        void onDisconnect(MeshPeripheral meshPeripheral);
    }

    protected final Map<String, Object>  advProperties = new HashMap<>();
    protected final Map<UUID, byte[]> characteristicsValue = new HashMap<>();

    private int meshAddr = 0;
    /**
     * Kept apart from meshAddr and starts at 0; nothing in this class copies one into the other.
     */
    private int newMeshAddr = 0;
    private byte[] meshName;
    private byte[] passWord;

    private MeshCallback callback;

    /**
     * Leaves the password null; use the six-argument form when a password is known.
     */
    public MeshPeripheral(BluetoothDevice device, byte[] advData, int rssi,byte[] meshName,int meshAddr) {
        super(device, advData, rssi);
        this.meshAddr = meshAddr;
        this.meshName=meshName;
    }

    public MeshPeripheral(BluetoothDevice device, byte[] advData, int rssi,byte[] meshName,byte[] meshPassWord,int meshAddr) {
        super(device, advData, rssi);
        this.meshAddr = meshAddr;
        this.meshName=meshName;
        this.passWord=meshPassWord;
    }


    public void connect(Context context, MeshCallback callback) {
        // Set before super.connect, so any event the base raises during the connection already
        // reaches this listener. Calling the inherited connect(Context) directly keeps whatever
        // listener was set earlier, possibly none.
        this.callback = callback;
        super.connect(context);
    }
    @Override
    protected void onServicesDiscovered(List<BluetoothGattService> gattServices) {
        super.onServicesDiscovered(gattServices);


        if (callback != null) {
            callback.onServicesDiscovered(this, gattServices);
        }
    }

    @Override
    protected void onNotify(byte[] value, UUID service, UUID characteristic, Object obj) {
        super.onNotify(value, service, characteristic, obj);

        if (callback != null) {
            callback.onNotify(this, value, service, characteristic, obj);
        }
    }

    @Override
    protected void onRssiChanged() {
        super.onRssiChanged();
        if (callback != null) {
            callback.onRssiChanged(this);
        }
    }

    @Override
    protected void onConnect() {
        super.onConnect();
        if (callback != null) {
            callback.onConnect(this);
        }
    }

    @Override
    protected void onDisconnect() {
        super.onDisconnect();
        if (callback != null) {
            callback.onDisconnect(this);
        }
    }

    public byte[] getMeshName() {
        return meshName;
    }

    public String getMeshNameByString() {
        // Returns null rather than an empty string for a null or empty name, and decodes with the
        // platform default charset.
        return meshName==null||meshName.length==0?null:new String(meshName);
    }

    public void setMeshName(byte[] meshName) {
        this.meshName = meshName;
    }

    public byte[] getPassWord() {
        return passWord;
    }

    public void setPassWord(byte[] passWord) {
        this.passWord = passWord;
    }

    public int getMeshAddr() {
        return meshAddr;
    }

    public void setMeshAddr(int meshAddr) {
        this.meshAddr = meshAddr;
    }

    public int getNewMeshAddr() {
        return newMeshAddr;
    }

    public void setNewMeshAddr(int newMeshAddr) {
        this.newMeshAddr = newMeshAddr;
    }

}
