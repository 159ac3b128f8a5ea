/*
 * Opens the peripherals tab's pages from their rows and checks a wall switch's group edit and a
 * sensor's delay choice. setUp builds one run for every test, with a light, a wall switch and a
 * sensor, and tearDown closes it. openPeripheral finds the tab by type among the main activity's
 * fragments and returns the page that opens. row idles before reading a holder, and list searches
 * a view tree for the first RecyclerView.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lannedex.mesh.ble.AppRun;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.fragment.device.sensor.SensorFitterFragment;
import com.lannedex.mesh.ble.ui.fragment.device.sensor.SensorSelectDelayFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The peripherals tab's pages: a wall switch's groups (PERIPHERAL_DETAIL, then GROUP_EDIT) and a
 * sensor's settings (FITTER_SENSOR, FITTER_SENSOR_DELAY), with a stand-in light, wall switch and
 * motion sensor.
 */
@RunWith(RobolectricTestRunner.class)
public class PeripheralPagesTest {

    private AppRun run;

    @Before
    public void setUp() {
        // With these three types, run.light(0) is the light, and the tab lists the switch at
        // position 0 and the sensor at position 1.
        run = new AppRun("Switch", "pw12", 0x02, 0x12, 0x14);
    }

    @After
    public void tearDown() {
        run.close();
    }

    /** Taps the row of the peripherals tab (switches first, then sensors); returns its page. */
    private <T extends Fragment> T openPeripheral(int position) {
        run.main.findViewById(R.id.main_tab_peripheral).performClick();
        AppRun.idle();
        // Every PeripheralsFragment present gets the click; with the single tab, exactly one page
        // opens.
        for (Fragment tab : run.main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof PeripheralsFragment) {
                row((RecyclerView) tab.getView().findViewById(R.id.fragment_mesh_list_recyclerView), position).performClick();
            }
        }
        return run.next(run.main);
    }

    private static View row(RecyclerView list, int position) {
        // Idling first lets the list lay out its rows; otherwise the holder can be null.
        AppRun.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Depth-first search that returns the first RecyclerView, or null when there is none; used
     * where the page's list has no known id.
     */
    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    @Test
    public void wallSwitchEditsAGroup() {
        PeripheralDetailFragment wallSwitch = openPeripheral(0);
        RecyclerView groups = (RecyclerView) wallSwitch.getView().findViewById(R.id.fragment_peripheral_detail_list);
        row(groups, 1).performLongClick();  // the first group, under the banner; empty, so it opens GROUP_EDIT
        GroupEditFragment edit = run.next(wallSwitch.getActivity());
        row((RecyclerView) edit.getView().findViewById(R.id.fragment_select_device_recyclerView), 0)
                .findViewById(R.id.adapter_select_device_check).performClick();
        // The item is clicked through the activity's shadow, so the page's own menu handling runs.
        shadowOf(edit.getActivity()).clickMenuItem(R.id.menu_complete);
        // The light's group list and the page's count text are awaited together.
        AppRun.await(() -> run.light(0).getGroups().contains(0x8001) && AppRun.texts(groups).contains("1  lights"));
    }

    @Test
    public void sensorTakesTheChosenDelay() {
        SensorFitterFragment sensor = openPeripheral(1);
        sensor.getView().findViewById(R.id.fragment_sensor_sgv_delay).performClick();
        SensorSelectDelayFragment delay = run.next(sensor.getActivity());
        // Row 3 of the delay list is expected to show up on the sensor page as 1min.
        row(list(delay.getView()), 3).performClick();
        // Robolectric does not pass results between activities, so the delay page's result is
        // handed to the sensor's activity by hand.
        shadowOf(sensor.getActivity()).receiveResult(delay.getActivity().getIntent(), shadowOf(delay.getActivity()).getResultCode(),
                shadowOf(delay.getActivity()).getResultIntent());
        AppRun.idle();
        assertTrue(AppRun.texts(sensor.getView()).contains("1min"));
    }
}
