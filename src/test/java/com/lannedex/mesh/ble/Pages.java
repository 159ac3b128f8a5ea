package com.lannedex.mesh.ble;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Pages opened for a result and their answers, as the system passes them; rows of a list tapped.
 */
public final class Pages {

    private final AppRun run;
    private final Deque<Integer> requestCodes = new ArrayDeque<>();

    public Pages(AppRun run) {
        this.run = run;
    }

    /** Starts the page from asked for with startActivityForResult; returns its fragment. */
    public <T extends Fragment> T openForResult(Activity from) {
        requestCodes.push(shadowOf(from).getNextStartedActivityForResult().requestCode);
        return run.next(from);
    }

    /** The page opened last for a result has finished: caller gets what it set. */
    public void result(Activity caller, Fragment page) {
        ShadowActivity shadow = shadowOf(page.getActivity());
        shadowOf(caller).callOnActivityResult(requestCodes.pop(), shadow.getResultCode(), shadow.getResultIntent());
        AppRun.idle();
    }

    /** Lays the list out; returns its row at position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the list's row at position. */
    public static void clickRow(RecyclerView list, int position) {
        row(list, position).performClick();
        AppRun.idle();
    }
}
