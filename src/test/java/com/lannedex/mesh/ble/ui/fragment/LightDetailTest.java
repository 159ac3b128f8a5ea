/*
 * Drives the light detail page through its views and checks that each change shows up on the
 * MeshLight that AppRun provides. When the page is opened for editing, the chosen state shows up
 * in the page's result instead. Each test builds its own AppRun and reaches the page by tapping a
 * lights-tab row with openDetail, or by opening it directly. It then alternates UI actions (click,
 * touch, item clicks) with AppRun.await on the light's state. The static helpers openDetail, touch
 * and click are also used by LightSettingTest and LightsTabTest. tearDown closes whichever run the
 * test made.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.lannedex.ble.lib.utils.ColorUtils;
import com.lannedex.hosts.MeshLight;
import com.lannedex.mesh.ble.AppRun;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.Atmosphere;
import com.lannedex.mesh.ble.bean.MeshAgent;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.fragment.device.LightBunchDynamicFragment;
import com.lannedex.mesh.ble.ui.fragment.device.LightSelectDynamicFragment;
import com.lannedex.mesh.ble.ui.widgets.CctView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LIGHT_DETAIL from the lights tab, against a stand-in light (on a phone-sized screen). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LightDetailTest {

    /**
     * Assigned in each test rather than in a setup method, because every test picks its own
     * region, password and device types; it stays null until then.
     */
    private AppRun run;

    @After
    public void tearDown() {
        // The null check lets tearDown run cleanly for a test that failed before it created its
        // run.
        if (run != null) run.close();
    }

    /** Taps the row of the lights tab (0 is all lights) and returns the detail page it opens. */
    static LightDetailFragment openDetail(AppRun run, int row) {
        RecyclerView list = (RecyclerView) run.main.findViewById(R.id.fragment_mesh_list_recyclerView);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row
        // must be on screen or this line throws.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The detail page is taken from run.next on the main activity, the activity the row click
        // started from.
        return run.next(run.main);
    }

    static void touch(View view, float x, float y) {
        // Both events share the down time t, and the up event comes 10 ms later, so the view sees
        // one short tap at (x, y) rather than a long press or a drag.
        long t = SystemClock.uptimeMillis();
        // x and y are in the view's own coordinates, because the events go straight to its
        // dispatchTouchEvent.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets work the view posted on ACTION_UP run before the caller checks anything.
        AppRun.idle();
    }

    static void click(View page, int id) {
        // findViewById searches the whole given tree, so page may be a decor view or a fragment's
        // root; an id that is not there throws a NullPointerException.
        page.findViewById(id).performClick();
        AppRun.idle();
    }

    @Test
    public void switchColourBrightnessCctAndModeReachTheLight() {
        // One device type, so run.light(0) is the only light and row 1 of the list is its row.
        run = new AppRun("Home01", "1234", 0x06);
        final MeshLight light = run.light(0);
        // The decor view is used so that findViewById reaches views anywhere in the activity's
        // window.
        View page = openDetail(run, 1).getActivity().getWindow().getDecorView();

        // The switch toggles: this click turns the light off and the next turns it back on, and
        // each is awaited before the next click.
        click(page, R.id.fragment_light_detail_ibt_switch);
        AppRun.await(() -> !light.isOn());
        click(page, R.id.fragment_light_detail_ibt_switch);
        AppRun.await(light::isOn);

        // an RGBWC light opens on the CCT ring: touch its top
        final CctView cct = (CctView) page.findViewById(R.id.fragment_light_color_cctview);
        // The touch lands one block-bitmap width inside the edge, straight above the centre: with
        // a 300 by 300 view and a 40-pixel block, radius = 150 - 40 = 110, so the touch is at
        // (150, 40).
        int border = BitmapFactory.decodeResource(cct.getResources(), R.drawable.icon_cct_block).getWidth();
        float radius = Math.min(cct.getWidth(), cct.getHeight()) / 2 - border;
        touch(cct, cct.getWidth() / 2, cct.getHeight() / 2 - radius);
        // The exact progress at the top of the ring is not fixed, so the await below compares the
        // light with whatever value the view chose.
        assertTrue(cct.getProgress() > 100 && cct.getProgress() < 150);
        AppRun.await(() -> light.getCct() == cct.getProgress());

        // next page but one: the colour swatches; touch the first arc (red), right of the centre
        click(page, R.id.fragment_light_color_ibt_right);
        click(page, R.id.fragment_light_color_ibt_right);
        View lumps = page.findViewById(R.id.fragment_light_color_clview);
        // A third of the smaller side to the right of the centre lands on the first arc; a 300 by
        // 300 view is touched at (250, 150).
        float r = Math.min(lumps.getWidth(), lumps.getHeight()) / 3f;
        touch(lumps, lumps.getWidth() / 2 + r, lumps.getHeight() / 2);
        final int[] hsl = new int[3];
        // Color2Hsl fills hsl for pure red; & 0xFF keeps only the low byte of each value, and that
        // is what the check compares with the light.
        ColorUtils.Color2Hsl(0xFFFF0000, hsl);
        // Red's hue is zero, which a light may already report before any colour is sent, so the
        // non-zero saturation is what shows the colour arrived.
        AppRun.await(() -> light.getHue() == (hsl[0] & 0xFF) && light.getSat() == (hsl[1] & 0xFF) && light.getSat() != 0);

        final SeekBar brightness = (SeekBar) page.findViewById(R.id.fragment_light_color_sbar_brightness);
        // A quarter of the way across the bar puts the progress in its lower part; the bounds are
        // loose, so the await compares the light with the actual progress.
        touch(brightness, brightness.getWidth() / 4, brightness.getHeight() / 2);
        assertTrue(brightness.getProgress() > 0 && brightness.getProgress() < 128);
        AppRun.await(() -> light.getLevel() == brightness.getProgress());

        RecyclerView modes = (RecyclerView) page.findViewById(R.id.fragment_light_detail_rv_dynamic);
        // Item 1 is clicked twice: the first click sets mode id 2 on the light and the second sets
        // it back to 0, so picking the same mode again acts as a toggle.
        modes.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppRun.await(() -> light.getModeId() == 2);
        modes.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppRun.await(() -> light.getModeId() == 0);
    }

    @Test
    public void delayOffAndAnAtmosphereReachTheLight() {
        run = new AppRun("Home01", "1234", 0x04);
        final MeshLight light = run.light(0);
        LightDetailFragment detail = openDetail(run, 1);
        View page = detail.getView();

        click(page, R.id.fragment_light_detail_btn_delay);
        // The delay list lives in a popup window, reached through Robolectric's latest popup
        // rather than through the page.
        ListView delays = (ListView) shadowOf(run.app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_delay_pop_list);
        // Position 1 of the delay list reaches the light as an off delay of 30.
        delays.performItemClick(null, 1, 1);
        AppRun.await(() -> light.getOffDelay() == 30);
        // Setting a delay must not switch the light off straight away.
        assertTrue(light.isOn());
        click(page, R.id.fragment_light_detail_btn_delay);
        // Position 0 sets the delay back to 0.
        delays.performItemClick(null, 0, 0);
        AppRun.await(() -> light.getOffDelay() == 0);

        // The first stored atmosphere is read before its row is clicked, so it gives the expected
        // colour and level now, and later the old level that the edited level must differ from.
        Atmosphere first = run.app.appDb.findAtmospheres().get(0);
        RecyclerView atmospheres = (RecyclerView) page.findViewById(R.id.fragment_light_detail_rv_atmosphere);
        atmospheres.findViewHolderForAdapterPosition(0).itemView.performClick();
        final int[] hsl = new int[3];
        ColorUtils.Color2Hsl(first.getColor(), hsl);
        AppRun.await(() -> light.getHue() == (hsl[0] & 0xFF) && light.getSat() == (hsl[1] & 0xFF) && light.getLevel() == first.getLevel());

        // its arrow edits it: a new brightness, kept in AppDb
        atmospheres.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_atmosphere_btn_arrow).performClick();
        // The edit page follows the detail page's activity, not the main one.
        EditAtmosphereFragment edit = run.next(detail.getActivity());
        SeekBar level = (SeekBar) edit.getView().findViewById(R.id.fragment_eidt_atmosphere_color_sbar_bright);
        // A touch in the middle of the bar gives a new level; the last assertion needs it to
        // differ from the stored one.
        touch(level, level.getWidth() / 2, level.getHeight() / 2);
        // The complete item is passed straight to onOptionsItemSelected without a real menu, which
        // saves the edit before going back.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_complete));
        run.back(edit);
        // The level is read back from AppDb, not from the page, so the check shows the edit was
        // stored.
        assertEquals(level.getProgress(), run.app.appDb.findAtmospheres().get(0).getLevel());
        assertTrue(level.getProgress() != first.getLevel());
    }

    @Test
    public void beltAndBunchModesArePickedOnTheirPages() {
        // Two lights of different types: row 1 opens the first light's page, with the belt views,
        // and row 2 opens the second light's page, with the bunch mode button.
        run = new AppRun("Home01", "1234", 0x09, 0x08);
        LightDetailFragment belt = openDetail(run, 1);
        click(belt.getView(), R.id.fragment_light_belt_dynamic_sgv);
        // On this page the mode is chosen on a separate LightSelectDynamicFragment, and the result
        // is awaited after run.back returns from it.
        LightSelectDynamicFragment select = run.next(belt.getActivity());
        ((RecyclerView) select.getView().findViewById(R.id.fragment_light_select_dynamic_rv))
                .findViewHolderForAdapterPosition(1).itemView.performClick();
        run.back(select);
        AppRun.await(() -> run.light(0).getModeId() == 34);
        // Going back puts the lights tab on top again for the second openDetail.
        belt.getActivity().onBackPressed();

        LightDetailFragment bunch = openDetail(run, 2);
        click(bunch.getView(), R.id.fragment_light_detail_btn_mode);
        LightBunchDynamicFragment modes = run.next(bunch.getActivity());
        ((RecyclerView) modes.getView().findViewById(R.id.fragment_light_bunch_dynamic_rv))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        AppRun.await(() -> run.light(1).getModeId() == 18);
    }

    /** An alarm or a light show asks for a state: it comes back in the result and the light keeps its own. */
    @Test
    public void editReturnsTheChosenStateWithoutSendingIt() {
        run = new AppRun("Home01", "1234", 0x04);
        // The agent wraps the device that getMeshDevice(1) returns and is marked EDIT, so nothing
        // comes from the lights tab.
        MeshAgent agent = new MeshAgent(0, 0, run.app.meshBle.getMeshDevice(1));
        agent.setFrom(MeshAgent.From.EDIT);
        Bundle args = new Bundle();
        // tag_device is the key the page reads its agent from, and the same key the result intent
        // carries.
        args.putSerializable("tag_device", agent);
        LightDetailFragment detail = run.open(SingleBackPage.LIGHT_DETAIL, args);
        View page = detail.getView();
        assertFalse(page.findViewById(R.id.fragment_light_detail_btn_delay).isShown());
        assertFalse(page.findViewById(R.id.fragment_light_detail_ibt_settings).isShown());

        ((RecyclerView) page.findViewById(R.id.fragment_light_detail_rv_dynamic)).findViewHolderForAdapterPosition(2).itemView.performClick();
        // The back press is what sets the activity result that is read below.
        detail.getActivity().onBackPressed();
        Intent result = shadowOf(detail.getActivity()).getResultIntent();
        MeshAgent chosen = (MeshAgent) result.getSerializableExtra("tag_device");
        assertEquals(Activity.RESULT_OK, shadowOf(detail.getActivity()).getResultCode());
        assertEquals(5, chosen.getDataType());
        assertEquals(3, chosen.getModeId());
        // Idling first gives any command a chance to go out; the light's mode still being 0 shows
        // that none did.
        AppRun.idle();
        assertEquals(0, run.light(0).getModeId());
    }
}
