/*
 * Mutable holder for scan settings: a single-scan flag, a scan timeout and an offline-check
 * interval. The no-argument constructor fills in the static defaults true, 40000 and 10000.
 */
package com.lannedex.ble.lib.scan;

public class Parameters {

    public static final boolean SINGLE_SCAN = true;
    public static final int SCAN_TIMEOUT = 40 * 1000;
    public static final int CHECK_OFFLINE_TIME = 10 * 1000;

    public boolean singleScan;
    public int scanTimeout;
    public int checkOfflineTime;


    public Parameters() {
        this(SINGLE_SCAN, SCAN_TIMEOUT, CHECK_OFFLINE_TIME);
    }

    public Parameters(boolean singleScan, int scanTimeout, int checkOfflineTime) {
        this.singleScan = singleScan;
        this.scanTimeout = scanTimeout;
        this.checkOfflineTime = checkOfflineTime;
    }
}
