/*
 * Shows a popup with a countdown label above a list filled by AdapterDelay. start() takes a
 * remaining time in milliseconds. It posts a tick on a Handler every 999 ms that takes off 1000
 * and shows the result. The chain stops once the value drops below zero, on stop() or on
 * dismiss(). The label is formatted in GMT as HH:mm:ss, so 3,725,000 ms shows 01:02:05, and a
 * value of 24 hours or more wraps round.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterDelay;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DelayPop extends PopMenu {
    private TextView tvTime;
    private long curSecond;

    public DelayPop(Activity context) {
        super(context);
    }

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_delay_pop, null);
        tvTime = view.findViewById(R.id.layout_delay_pop_tv_time);

        // tvTime is set just above because show() writes to it; curSecond is still 0 here, so the
        // label reads 00:00:00.
        show();

        return view;
    }

    public void start(long timeStamp) {
        // Does nothing until onCreateView has found the label.
        if (tvTime != null) {
            // Clears any running tick chain so only one counts down.
            stop();

            curSecond = timeStamp;

            show();

            if (mHandler != null) {
                mHandler.postDelayed(runnable, 999);
            }
        }
    }

    public long getCurSecond() {
        return curSecond;
    }

    public void stop() {
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
            // Passing null removes every callback and message pending on this Handler.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void reset() {
        tvTime.setText("00:00:00");
    }

    private Handler mHandler = new Handler();


    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            // start(2500) shows 00:00:02, then 00:00:01, then 00:00:00; the next tick makes -500
            // and the chain ends with 00:00:00 still shown.
            curSecond -= 1000;

            if (curSecond >= 0) {
                show();

                mHandler.postDelayed(this, 999);
            }
        }
    };

    private void show() {
        SimpleDateFormat outSDF = new SimpleDateFormat("HH:mm:ss", Locale.GERMANY);
        outSDF.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        Calendar rightNow = Calendar.getInstance();
        // The remaining milliseconds are treated as an instant and formatted in GMT, so only
        // hours, minutes and seconds of the remainder appear.
        rightNow.setTimeInMillis(curSecond);

        tvTime.setText(outSDF.format(rightNow.getTime()));
    }

    @Override
    protected ListView findListView(View contentView) {
        return contentView.findViewById(R.id.layout_delay_pop_list);
    }

    private AdapterDelay mAdapter;

    @Override
    protected BaseAdapter onCreateAdapter() {
        mAdapter = new AdapterDelay(mContext);

        return mAdapter;
    }

    @Override
    public int popWidth() {
        return (int) mContext.getResources().getDimension(R.dimen.pop_menu_width);
    }

    @Override
    public int popHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void dismiss() {
        super.dismiss();

        stop();
    }
}
