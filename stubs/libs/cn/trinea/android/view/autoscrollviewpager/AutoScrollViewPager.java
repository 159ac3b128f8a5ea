/*
 * Stand-in for android-auto-scroll-view-pager's AutoScrollViewPager (no registry serves it),
 * written from this project's caller (ScanFragment): a support ViewPager that, between
 * startAutoScroll and stopAutoScroll, turns to the next page every interval ms, back to the first
 * after the last.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Touching the pager does not pause the turning in this stub, unlike AutoScrollViewPager, which by
 * default stops scrolling while it is touched.
 */
public class AutoScrollViewPager extends ViewPager {
    private long interval = 1500;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        removeCallbacks(turn);
        postDelayed(turn, interval);
    }

    public void stopAutoScroll() {
        removeCallbacks(turn);
    }
}
