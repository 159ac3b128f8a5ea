/*
 * Wraps Android BLE scanning behind one start and stop API. On Lollipop and newer it uses
 * BluetoothLeScanner, and on older versions it uses BluetoothAdapter.startLeScan. Every raw result
 * passes through the subclass's filter, and only non-null peripherals reach the ScanCallback.
 * Callers must call getAdapter, directly or through isSupport, so the adapter and scanner are
 * cached. They must then call setLeScanCallback so the platform callback exists, and only then
 * startScan and later stopScan. Two volatile flags, guarded by this object's monitor, track a
 * requested scan (mStarted) and one the platform accepted (mScanning).
 */
package com.lannedex.ble.lib.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;

import com.lannedex.ble.lib.bluetooth.Peripheral;
import com.lannedex.utils.LeLogUtils;

import java.util.UUID;

/**
 * 1. init bluetooth adapter.
 * 2. setcallback to get a device what you want.
 * 3. start scan to get a bluetooth device.
 * 4. stop scan when connected.
 */
public abstract class LeBluetooth<T extends Peripheral> {

    /**
     * Every failure reported here uses this code. The value 4 matches the platform ScanCallback
     * constant of the same name.
     */
    public static final int SCAN_FAILED_FEATURE_UNSUPPORTED = 4;

    private BluetoothAdapter mAdapter;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private ScanCallback<T> mCallback;
    private volatile boolean mStarted = false;
    private volatile boolean mScanning = false;

    private BluetoothLeScanner mScanner;
    private android.bluetooth.le.ScanCallback mScanCallback;

    /**
     * Stores the listener and builds the platform callback for the running API level. With a null
     * listener, any callback built earlier stays in place.
     */
    public void setLeScanCallback(ScanCallback<T> callback) {
        this.mCallback = callback;
        if (mCallback == null) {
            return;
        }
        if (isSupportLollipop()) {
            mScanCallback = new android.bluetooth.le.ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    if (isSupportLollipop()) {
                        byte[] scanRecord = null;
                        if (result.getScanRecord() != null) {
                            scanRecord = result.getScanRecord().getBytes();
                        }
                        T t = filter(result.getDevice(), result.getRssi(), scanRecord);
                        if (t == null) {
                            return;
                        } else {
                            if (mCallback != null)
                                mCallback.onLeScan(t);
                        }
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    // This constant resolves to the inherited platform field. An already-started
                    // report is dropped, and any other code is passed on as
                    // SCAN_FAILED_FEATURE_UNSUPPORTED whatever its real value.
                    if (errorCode == SCAN_FAILED_ALREADY_STARTED) {
                    } else {
                        if (mCallback != null)
                            mCallback.onScanFail(LeBluetooth.SCAN_FAILED_FEATURE_UNSUPPORTED);
                    }
                }
            };
        } else {
            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {
                    T t = filter(bluetoothDevice, rssi, bytes);
                    if (t == null) {
                        return;
                    } else {
                        if (mCallback != null)
                            mCallback.onLeScan(t);
                    }
                }
            };
        }
    }

    public boolean isScanning() {
        synchronized (this) {
            return mScanning;
        }
    }

    public boolean isEnabled() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    /**
     * Returns true when a Bluetooth adapter exists. As a side effect, it caches the adapter and
     * scanner for later calls.
     */
    public boolean isSupport(Context context) {
        if (getAdapter(context) == null)
            return false;
        return true;
    }

    /**
     * Fetches and caches the adapter once, and later calls ignore the context. On Lollipop and
     * newer the LE scanner is cached here too, and only here.
     */
    public BluetoothAdapter getAdapter(Context context) {
        synchronized (this) {
            if (mAdapter == null) {
                BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                mAdapter = bm.getAdapter();
                if (mAdapter != null) {
                    if (isSupportLollipop()) {
                        mScanner = mAdapter.getBluetoothLeScanner();
                    }
                }
            }
            return mAdapter;
        }
    }

    /**
     * Acts only while mScanning is true. It stops the platform scan, clears both flags and
     * notifies onStoppedScan.
     */
    public void stopScan() {
        synchronized (this) {
            synchronized (this) {
                if (!mScanning)
                    return;
            }
            LeLogUtils.v("LeBluetooth stop scan");
            if (isSupportLollipop()) {
                if (mScanner != null)
                    mScanner.stopScan(mScanCallback);
            } else {
                if (mAdapter != null)
                    mAdapter.stopLeScan(mLeScanCallback);
            }
            synchronized (this) {
                mStarted = false;
                mScanning = false;
            }
            if (mCallback != null)
                mCallback.onStoppedScan();
        }
    }

    /**
     * Returns true if a scan is already requested or running. Returns false only when the adapter
     * is missing or disabled. A platform refusal still returns true and is reported through
     * onScanFail. For example, on Lollipop with a null scanner the listener gets onScanFail(4).
     */
    public boolean startScan(UUID[] serviceUuids) {
        synchronized (this) {
            synchronized (this) {
                if (mScanning || mStarted) {
                    return true;
                }
            }
            boolean enable = isEnabled();
            if (!enable) {
                return false;
            }
            synchronized (this) {
                mStarted = true;
                scan(serviceUuids);
            }
            return true;
        }
    }

    /**
     * On Lollipop and newer, serviceUuids are ignored: the scanner starts with no filters and
     * filter does all selection. Only the older path passes them to startLeScan.
     */
    private void scan(UUID[] serviceUuids) {
        if (isSupportLollipop()) {
            if (mScanner == null) {
                synchronized (this) {
                    mStarted = false;
                    mScanning = false;
                }
                if (mCallback != null)
                    mCallback.onScanFail(SCAN_FAILED_FEATURE_UNSUPPORTED);
            } else {
                mScanner.startScan(mScanCallback);
                synchronized (this) {
                    mScanning = true;
                }
                if (mCallback != null)
                    mCallback.onStartedScan();
            }
        } else {
            // A refusal resets both flags, so a later startScan can try again.
            if (!mAdapter.startLeScan(serviceUuids, mLeScanCallback)) {
                synchronized (this) {
                    mStarted = false;
                    mScanning = false;
                }
                if (mCallback != null)
                    mCallback.onScanFail(SCAN_FAILED_FEATURE_UNSUPPORTED);
            } else {
                synchronized (this) {
                    mScanning = true;
                }
                if (mCallback != null)
                    mCallback.onStartedScan();
            }
        }
    }

    /**
     * Drops every cached reference and clears both flags. getAdapter and setLeScanCallback must
     * run again before another scan.
     */
    public void destory() {
        mStarted = false;
        mScanning = false;
        mCallback = null;
        mLeScanCallback = null;
        mScanner = null;
        mScanCallback = null;
        mAdapter = null;
    }

    /**
     * Returns a peripheral to report it through onLeScan, or null to drop the result.
     */
    protected abstract T filter(BluetoothDevice device, int rssi, byte[] scanRecord);

    private boolean isSupportLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
