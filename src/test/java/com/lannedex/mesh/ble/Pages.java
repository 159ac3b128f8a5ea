/*
 * Gives a RecyclerView a fixed 480 by 800 pixel layout, so its rows exist as views, then returns
 * or taps the row at an adapter position and runs what the tap posted.
 */
package com.lannedex.mesh.ble;

import android.support.v7.widget.RecyclerView;
import android.view.View;


/**
 * Rows of a list, laid out and tapped.
 */
public final class Pages {

    private Pages() {
    }

    /** Lays the list out; returns its row at position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Positions that do not fit in 800 pixels have no holder; the null then throws here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the list's row at position. */
    public static void clickRow(RecyclerView list, int position) {
        row(list, position).performClick();
        // Runs what the click posted on the main looper.
        AppRun.idle();
    }
}
