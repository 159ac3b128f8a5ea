/*
 * Takes an alarm on one dimmable light from creation to deletion. It is added from the list page,
 * given a time and weekday on the detail page, assigned its light and its action on sub-pages,
 * saved, switched off and deleted. At each stage the test checks both the rows shown and the raw
 * bytes the light stored. Pages pass results through activities, so the test plays the activity's
 * part. asked reads the request code a fragment just started with, and answer hands the finished
 * page's result code and intent to the caller's onActivityResult. Each sub-page must be answered
 * in the order it was opened.
 */
package com.lannedex.mesh.ble.ui.fragment.alarm;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lannedex.mesh.ble.AppRun;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshAgent;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.widgets.NumberWheel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alarms from the more-menu: ALARM_LIST, ALARM_DETAIL and its device and function pages, against
 * a stand-in dimmable light.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmPagesTest {

    private AppRun run;

    @Before
    public void setUp() {
        // Every test gets a fresh app with mesh Alarms and one light of type 0x02; tearDown closes
        // it.
        run = new AppRun("Alarms", "pw12", 0x02);
    }

    @After
    public void tearDown() {
        run.close();
    }

    /** The request code of the page from asked for last, as its activity hands it back. */
    private static int asked(Fragment from) {
        // The support library's FragmentActivity packs the fragment's index into the upper 16 bits
        // of the request code, so masking with 0xffff recovers the code the fragment passed.
        // getNextStartedActivityForResult also removes the entry, so each start can be read only
        // once.
        return shadowOf(from.getActivity()).getNextStartedActivityForResult().requestCode & 0xffff;
    }

    /** Hands the result page finished with to from, as from's activity does on return. */
    private static void answer(Fragment from, int requestCode, Fragment page) {
        // Robolectric does not pass results between activities on its own, so the calling fragment
        // gets them directly; the idle lets it update its views.
        from.onActivityResult(requestCode, shadowOf(page.getActivity()).getResultCode(), shadowOf(page.getActivity()).getResultIntent());
        AppRun.idle();
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Idles first so pending adapter updates are bound; the result is null for a position that
        // is not laid out.
        AppRun.idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void alarmIsAddedListedAndDeleted() {
        final AlarmListFragment list = run.open(SingleBackPage.ALARM_LIST, new Bundle());
        final RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.fragment_alarm_list_recyclerView);
        shadowOf(list.getActivity()).clickMenuItem(R.id.menu_add);
        // Read right after the menu click and before next, so that this start is the one consumed.
        int detailCode = asked(list);
        AlarmDetailFragment detail = run.next(list.getActivity());
        NumberWheel wheel = (NumberWheel) detail.getView().findViewById(R.id.fragment_alarm_detail_wheel);
        // 7 and 30 become the hour and minute bytes of the stored alarm.
        wheel.setLeftNumber(7);
        wheel.setRightNumber(30);
        ((ViewGroup) detail.getView().findViewById(R.id.fragment_alarm_detail_layout_week)).getChildAt(1).performClick();

        detail.getView().findViewById(R.id.fragment_alarm_detail_tv_devices).performClick();
        int code = asked(detail);
        AlarmSelectDeviceFragment devices = run.next(detail.getActivity());
        // Row 0 is the only light in this mesh.
        row((RecyclerView) devices.getView().findViewById(R.id.fragment_alarm_select_device_recyclerView), 0).itemView.performClick();
        shadowOf(devices.getActivity()).clickMenuItem(R.id.menu_complete);
        answer(detail, code, devices);

        RecyclerView alarms = (RecyclerView) detail.getView().findViewById(R.id.fragment_alarm_detail_recyclerView);
        row(alarms, 0).itemView.performClick();
        code = asked(detail);
        AlarmSelectFunctionFragment function = run.next(detail.getActivity());
        // This opens the state page for a result; the test answers it with a MeshAgent built by
        // hand instead of driving that page.
        function.getView().findViewById(R.id.adapter_alarm_select_enable_tv_change).performClick();
        MeshAgent state = new MeshAgent();  // what LIGHT_DETAIL (From.EDIT) returns: the chosen state
        state.setDataType(2);
        state.setLevel(0x80);
        // asked(function) consumes the request code of the start just made; dataType 2 and level
        // 0x80 are the action the stored alarm must carry.
        function.onActivityResult(asked(function), Activity.RESULT_OK, new Intent().putExtra("tag_device", state));
        answer(detail, code, function);
        assertTrue(AppRun.texts(alarms).contains("50%"));

        shadowOf(detail.getActivity()).clickMenuItem(R.id.menu_complete);
        // The list page gets the detail page's result, which is what triggers the save of the new
        // alarm.
        answer(list, detailCode, detail);
        // Waits for the list to show one alarm before the light's table is read.
        AppRun.await(() -> rows.getAdapter().getItemCount() == 1);
        Map<Integer, byte[]> stored = run.light(0).getAlarms();
        assertEquals(1, stored.size());
        // id 1, dimming | weekly | enabled, Monday, 07:30, on at level 0x80
        assertArrayEquals(new byte[]{0, 1, (byte) 0x92, 0x02, 7, 30, 1, (byte) 0x80, 0, 0}, stored.get(1));
        assertTrue(AppRun.texts(rows).containsAll(Arrays.asList("07:30", "Mon")));

        row(rows, 0).itemView.findViewById(R.id.adapter_alarm_ivw_enable).performClick();
        // Switching the alarm off must clear 0x80 from the third byte (0x92 becomes 0x12) while
        // the alarm stays listed.
        AppRun.await(() -> run.light(0).getAlarms().get(1)[2] == 0x12 && rows.getAdapter().getItemCount() == 1);
        assertFalse(row(rows, 0).itemView.findViewById(R.id.adapter_alarm_ivw_enable).isSelected());

        row(rows, 0).itemView.performLongClick();
        row(rows, 0).itemView.findViewById(R.id.adapter_alarm_ibt_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The light's table must be empty before the list is checked.
        AppRun.await(() -> run.light(0).getAlarms().isEmpty());
        assertEquals(0, rows.getAdapter().getItemCount());
    }
}
