/*
 * Drives the light settings page and the two pages it opens (device type change and colour test),
 * and checks each action on the MeshLight from AppRun. The page is reached either by long-pressing
 * a lights-tab row and tapping its settings button (openSettings), or from the detail page through
 * LightDetailTest's helpers. Two app flags, timing by hand and modify device type, are switched on
 * on the AppContext before the run is built, and tearDown switches them off again.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lannedex.hosts.MeshLight;
import com.lannedex.mesh.ble.AppContext;
import com.lannedex.mesh.ble.AppRun;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** LIGHT_SETTING (from a long-pressed row of the lights tab or the light's detail), MODIFY_DEVICE_TYPE and COLOR_TEST. */
@RunWith(RobolectricTestRunner.class)
public class LightSettingTest {

    private AppRun run;

    @After
    public void tearDown() {
        if (run != null) run.close();
        // The flags are reset even when run is null, because a test sets them before it creates
        // its run.
        app().changeTimingByHand(false);
        app().changeModifyDeviceType(false);
    }

    /**
     * The flag methods are on AppContext, so the Robolectric application is cast to it.
     */
    private static AppContext app() {
        return (AppContext) RuntimeEnvironment.getApplication();
    }

    private LightSettingFragment openSettings() {
        View row = ((RecyclerView) run.main.findViewById(R.id.fragment_mesh_list_recyclerView)).findViewHolderForAdapterPosition(1).itemView;
        // The settings button is clicked only after the long press and an idle, which is when the
        // row shows it.
        row.performLongClick();
        AppRun.idle();
        row.findViewById(R.id.adapter_device_ibt_settings).performClick();
        return run.next(run.main);
    }

    @Test
    public void powerMemoryAndTimingByHandReachTheLight() {
        app().changeTimingByHand(true);
        run = new AppRun("Home01", "1234", 0x04);
        final MeshLight light = run.light(0);
        View page = openSettings().getView();

        page.findViewById(R.id.fragment_light_setting_switch_memory).performClick();
        AppRun.await(() -> !light.isPowerMemory());
        // The label is compared with the string resource rather than a literal, so the check holds
        // in any locale.
        assertEquals(page.getContext().getString(R.string.lable_light_memory_close),
                ((TextView) page.findViewById(R.id.fragment_light_setting_tv_memory)).getText().toString());

        // The first timing button sends the phone's time. The light keeps the year in the first
        // two bytes of its time array, low byte first, which the await rebuilds with a shift and
        // an or.
        LightDetailTest.click(page, R.id.fragment_light_setting_test_timing_btn_xs);
        final int year = Calendar.getInstance().get(Calendar.YEAR);
        AppRun.await(() -> ((light.getTime()[0] & 0xFF) | (light.getTime()[1] & 0xFF) << 8) == year);
        final TextView time = (TextView) page.findViewById(R.id.fragment_light_setting_test_timing_tvw_sj);
        // The second timing button reads the time back; text that starts with the current year
        // shows the round trip.
        LightDetailTest.click(page, R.id.fragment_light_setting_test_timing_btn_dq);
        AppRun.await(() -> time.getText().toString().startsWith(String.valueOf(year)));
    }

    @Test
    public void theColourTestSendsColoursToTheLight() {
        app().changeTimingByHand(true);
        // the page's sound, 100 ms long, as the shadowed MediaPlayer.create names it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.qr_sacn),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        run = new AppRun("Home01", "1234", 0x04);
        final MeshLight light = run.light(0);
        LightSettingFragment settings = openSettings();
        LightDetailTest.click(settings.getView(), R.id.fragment_light_setting_test_timing_btn_color);
        View page = run.next(settings.getActivity()).getView();
        LightDetailTest.click(page, R.id.fragment_color_test_btn_start);
        // Any non-zero hue or saturation shows that a colour was sent; which colour comes first is
        // not checked.
        AppRun.await(() -> light.getHue() != 0 || light.getSat() != 0);
        // Stop is clicked so the colour sequence ends together with the test.
        LightDetailTest.click(page, R.id.fragment_color_test_btn_stop);
    }

    @Test
    public void aNewDeviceTypeReachesTheLightAndTheList() {
        app().changeModifyDeviceType(true);
        run = new AppRun("Home01", "1234", 0x04);
        final MeshLight light = run.light(0);
        // this time from the light's detail page
        LightDetailFragment detail = LightDetailTest.openDetail(run, 1);
        LightDetailTest.click(detail.getView(), R.id.fragment_light_detail_ibt_settings);
        LightSettingFragment settings = run.next(detail.getActivity());
        LightDetailTest.click(settings.getView(), R.id.fragment_light_setting_btn_modify_device_type);
        View page = run.next(settings.getActivity()).getView();
        // The CCT main type and the ceiling second type reach the light as main type 3 and second
        // type 2.
        page.findViewById(R.id.modify_device_main_type_cct).performClick();
        page.findViewById(R.id.modify_device_second_type_ceiling).performClick();
        LightDetailTest.click(page, R.id.modify_device_btn_modify);

        AppRun.await(() -> light.getMainType() == 3 && light.getSecondType() == 2);
        // forgotten, then found again with its new type
        AppRun.await(() -> {
            // The device is looked up again in meshBle's live list and in AppDb; the region must
            // still store exactly one device, now with main type 3.
            MeshDevice device = run.app.meshBle.getMeshDevice(1);
            List<MeshDevice> stored = run.app.appDb.getMeshDevices("Home01");
            return device != null && device.getMainType() == 3 && stored.size() == 1 && stored.get(0).getMainType() == 3;
        });
    }
}
