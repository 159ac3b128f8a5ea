/*
 * Covers the scenes tab and the scene picker. One test ticks lights into scene 1 from its settings
 * page and checks what each light stored. It recalls the scene after dimming and switching all
 * lights off, edits the scene down to one light, then deletes it. The other test checks that the
 * picker returns the chosen scene as an activity result. The helpers chain in a fixed order: row
 * scrolls and idles so the holder exists, tap checks visibility before clicking, and complete
 * ticks rows, presses complete, then waits for the page to close and the scene size to match.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lannedex.mesh.ble.AppRun;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshScene;
import com.lannedex.mesh.ble.ui.SingleBackPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scenes tab, a scene's settings (SCENE_SETTING) and the scene picker (SELECT_SCENE) against
 * the stand-in lights.
 */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {

    private AppRun run;

    @After
    public void tearDown() {
        // Guarded because run is assigned inside each test, so a failure before that point leaves
        // it null.
        if (run != null) run.close();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first binds a row that lies beyond the visible area, since
        // findViewHolderForAdapterPosition only finds laid-out rows.
        list.scrollToPosition(position);
        AppRun.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the shown view id of row. */
    private static void tap(View row, int id) {
        View view = row.findViewById(id);
        // Fails on a button that stays hidden until a long press or an unfold, rather than
        // clicking a view that cannot be seen.
        assertTrue(view.isShown());
        view.performClick();
        AppRun.idle();
    }

    /** Ticks the row at each position of the settings page, then completes it and waits for the scene to hold size lights. */
    private void complete(final SceneSettingsFragment settings, final int size, int... positions) {
        for (int position : positions) {
            View row = row(settings.recyclerView, position);
            // Header rows and light rows use different layouts with different select buttons, so
            // the row's root id decides which one to tap.
            tap(row, row.getId() == R.id.adapter_scene_setting_head_root ? R.id.adapter_scene_setting_head_btn_select
                    : R.id.adapter_scene_setting_desc_btn_select);
        }
        shadowOf(settings.getActivity()).clickMenuItem(R.id.menu_complete);
        AppRun.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the page is closing and scene 1 in the app's mesh state holds
                // exactly size devices, since the save reaches the lights asynchronously.
                return settings.getActivity().isFinishing() && run.app.meshBle.getScene(1).getDeviceArray().size() == size;
            }
        });
    }

    @Test
    public void sceneSavedRecalledAndDeletedOnTheLights() {
        run = new AppRun("Mesh12", "1234", 0x02, 0x03);
        // Switches the first light on at 0x40 before the scene is saved, which is the level that
        // recall is later checked against.
        run.app.meshBle.callSwitchAndLevel(1, true, 0x40);
        run.main.findViewById(R.id.main_tab_scene).performClick();
        AppRun.idle();
        // Found by its tag once the tab click and the idle have committed the tab's fragment.
        ScenesFragment scenes = (ScenesFragment) run.main.getSupportFragmentManager().findFragmentByTag("main_tab_2");
        RecyclerView tab = scenes.recyclerView;

        // scene 1 is empty: its arrow opens its settings; tick all lights (the last of the 8 groups' sections)
        tap(row(tab, 2), R.id.adapter_scene_ibt_arrow_right);
        // In the settings list, position 8 is the all-lights header, so completing waits for both
        // lights in the scene.
        complete(run.<SceneSettingsFragment>next(run.main), 2, 8);
        assertArrayEquals(new byte[]{2, 1, 0x40, 0, 0}, run.light(0).getScenes().get(1));
        // Scene id 1 as the second light's only key shows the scene also went to that light.
        assertEquals(Collections.singleton(1), run.light(1).getScenes().keySet());

        // dim, "all off", then the scene brings the first light back at its level
        run.app.meshBle.callLevel(1, 0x10);
        // Row 1's switch turns every light off; both must be off before recall is checked.
        tap(row(tab, 1), R.id.adapter_scene_ibt_switch);
        assertFalse(run.light(0).isOn() || run.light(1).isOn());
        tap(row(tab, 2), R.id.adapter_scene_ibt_switch);
        assertTrue(run.light(0).isOn() && run.light(1).isOn());
        // Recall restores the stored 0x40, not the 0x10 set just before.
        assertEquals(0x40, run.light(0).getLevel());

        // long press, settings: unfold all lights and untick the second
        row(tab, 2).performLongClick();
        tap(row(tab, 2), R.id.adapter_scene_ibt_settings);
        SceneSettingsFragment settings = run.next(run.main);
        // Unfolding the header at 8 puts one row per light after it, so position 10 is the second
        // light; unticking it leaves a scene of size 1.
        tap(row(settings.recyclerView, 8), R.id.adapter_scene_setting_head_btn_arrow);
        complete(settings, 1, 10);
        assertEquals(Collections.singleton(1), run.light(0).getScenes().keySet());
        // Dropping a light from the scene must also clear the scene on that light, not only in the
        // app.
        assertTrue(run.light(1).getScenes().isEmpty());

        // long press, delete, confirm
        row(tab, 2).performLongClick();
        tap(row(tab, 2), R.id.adapter_scene_ibt_del);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // Deleting the scene clears it from the light that still held it.
        assertTrue(run.light(0).getScenes().isEmpty());
    }

    @Test
    public void selectSceneReturnsTheChosenScene() {
        run = new AppRun("Mesh12", "1234", 0x02);
        SelectSceneFragment select = run.open(SingleBackPage.SELECT_SCENE, new Bundle());
        // Only the first two rows are compared, so any rows after scene 2 do not affect the check.
        assertEquals(Arrays.asList("Scene 1", "Scene 2"), AppRun.texts(select.recyclerView).subList(0, 2));
        // Position 1 is Scene 2; tapping it finishes the page with RESULT_OK and the MeshScene
        // under bundle_select_scene.
        row(select.recyclerView, 1).performClick();
        ShadowActivity page = shadowOf(select.getActivity());
        assertEquals(Activity.RESULT_OK, page.getResultCode());
        assertEquals(2, ((MeshScene) page.getResultIntent().getSerializableExtra("bundle_select_scene")).getSceneId());
    }
}
