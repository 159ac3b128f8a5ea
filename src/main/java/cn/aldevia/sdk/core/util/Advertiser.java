/*
 * Runs periodic advertisement broadcasts from a reference-counted singleton. The first acquire
 * creates a Timer that calls broadcastAdvertisement at once and then every speedUpInterval ms.
 * Nested acquires only raise the count. The release that drops the count to zero cancels the timer
 * and the task. Callers must pair every acquire with a release, or the broadcasts keep running.
 */
package cn.aldevia.sdk.core.util;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreSDK;

import java.util.Timer;
import java.util.TimerTask;

public class Advertiser {

    private static final String TAG = "Advertiser";
    /**
     * A value of -1 reaches AdvertiseTimerTask, which turns any non-positive count into
     * Integer.MAX_VALUE runs.
     */
    private static final int UNLIMITED_SPEED_UP_TIMES = -1;
    private static final int DEFAULT_SPEED_UP_INTERVAL = 3000; // ms

    /**
     * The holder class is loaded only on the first getInstance call, which creates the single
     * instance lazily without locking.
     */
    private static class LazyHolder {
        private static final Advertiser INSTANCE = new Advertiser();
    }

    /**
     * 广播加速的次数
     */
    private int speedUpTimes = UNLIMITED_SPEED_UP_TIMES;

    /**
     * 每次广播的间隔时间
     */
    private int speedUpInterval = DEFAULT_SPEED_UP_INTERVAL;

    private Timer timer;
    private AdvertiseTimerTask advertiseTask;

    /**
     * Counts outstanding acquire calls; timer and advertiseTask are non-null only while this is
     * above zero.
     */
    private volatile int refCount;

    private Advertiser() {}

    public static Advertiser getInstance() {
        return Advertiser.LazyHolder.INSTANCE;
    }

    public synchronized void acquire() {
        XLog.d(TAG, "acquire, refCount:" + refCount);
        // A second or later acquire just bumps the count, so only one timer ever runs.
        if (refCount > 0) {
            refCount += 1;
            return;
        }
        refCount = 1;
        XLog.d(TAG, "schedule advertise: speedUpTimes -> " + speedUpTimes + " speedUpInterval -> " + speedUpInterval);
        timer = new Timer();
        advertiseTask = new AdvertiseTimerTask(speedUpTimes);
        // The delay of 0 fires the first broadcast at once; later runs follow every
        // speedUpInterval ms, 3000 by default.
        timer.scheduleAtFixedRate(advertiseTask, 0, speedUpInterval);
    }

    public synchronized void release() {
        XLog.d(TAG, "release, refCount:" + refCount);
        // With a count of 1, 1 - 1 = 0 fails the test and stops the timer. An extra release at 0
        // also lands here and leaves the count at 0 rather than going negative.
        if (refCount - 1 > 0) {
            refCount -= 1;
            return;
        }
        refCount = 0;
        XLog.d(TAG, "stop");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (advertiseTask != null) {
            advertiseTask.cancel();
            advertiseTask = null;
        }
    }

    private static class AdvertiseTimerTask extends TimerTask {

        private int remainingRuns;

        public AdvertiseTimerTask(int runsCount) {
            // Zero or negative counts, including UNLIMITED_SPEED_UP_TIMES, become
            // Integer.MAX_VALUE so the task effectively runs until released.
            if(runsCount <= 0) {
                runsCount = Integer.MAX_VALUE;
            }
            this.remainingRuns = runsCount;
        }

        @Override
        public void run() {
            XLog.d(TAG, "AdvertiseTimerTask run: " + hashCode());
            boolean success = XLinkCoreSDK.getInstance().broadcastAdvertisement();
            // A failed broadcast is retried on the next run; stops once remainingRuns passes below zero;
            // post-decrement means a count of N allows N+2 runs.
            if (!success) {
                XLog.d(TAG, "AdvertiseTimerTask broadcast failed: " + hashCode());
            }
            if(remainingRuns-- < 0) {
                cancel();
            }
        }
    }

}
