package cn.aldevia.sdk.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Round-trip timer: resetTimer starts timing an id, markCurrentTime ends it and folds the sample
 * into a smoothed RTT (srtt = 7/8 srtt + 1/8 sample, the first sample taken as is).
 */
public class SmoothedRTTs {

    private final Map<Integer, Long> mStartTimes = new ConcurrentHashMap<>();
    private volatile int mSmoothedRtt = 0;

    /** Smoothed RTT in milliseconds, 0 before the first sample. */
    public int getRTT() {
        return mSmoothedRtt;
    }

    public void resetTimer(int id) {
        mStartTimes.put(id, System.currentTimeMillis());
    }

    /** Milliseconds since resetTimer(id), or -1 when that id is not being timed. */
    public int markCurrentTime(int id) {
        Long start = mStartTimes.remove(id);
        if (start == null) {
            return -1;
        }
        int sample = (int) (System.currentTimeMillis() - start);
        synchronized (this) {
            mSmoothedRtt = mSmoothedRtt == 0 ? sample : (mSmoothedRtt * 7 + sample) / 8;
        }
        return sample;
    }
}
