/*
 * Listener for scan start, stop, failure codes and each filtered device.
 */
package com.lannedex.ble.lib.scan;

import com.lannedex.ble.lib.bluetooth.Peripheral;

public interface ScanCallback<T extends Peripheral> {

	void onStartedScan();

	void onStoppedScan();

	void onScanFail(int error);

	void onLeScan(T device);
}
