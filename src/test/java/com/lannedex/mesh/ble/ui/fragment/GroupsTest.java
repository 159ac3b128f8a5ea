/*
 * Drives the groups tab against three lights of main type 0x02 in mesh Mesh12. A single group row
 * is edited to take two lights, brightened with a touch, switched off, opened as a detail page,
 * and edited again to drop a light. After each step the test checks the lights' own group lists,
 * levels and on states. tearDown closes the run even when a step fails, so the lights and database
 * are released.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lannedex.mesh.ble.AppRun;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The groups tab and the group editor (GROUP_EDIT) against the stand-in lights.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    private AppRun run;

    @After
    public void tearDown() {
        if (run != null) run.close();
    }

    @Test
    public void membershipReachesTheLightsAndTheGroupSwitchTurnsThem() {
        run = new AppRun("Mesh12", "1234", 0x02, 0x02, 0x02);
        run.main.findViewById(R.id.main_tab_group).performClick();
        AppRun.idle();
        // The groups tab's fragment is found by the tag main_tab_1.
        GroupsFragment groups = (GroupsFragment) run.main.getSupportFragmentManager().findFragmentByTag("main_tab_1");
        RecyclerView list = groups.xRecyclerView;

        // a long press on the empty first group edits it: tick the first two lights, complete
        list.getChildAt(0).performLongClick();
        // The long press starts the editor through SingleBackActivity, and next starts that page
        // and returns its fragment.
        GroupEditFragment edit = run.next(run.main);
        edit.recyclerView.getChildAt(0).findViewById(R.id.adapter_select_device_check).performClick();
        edit.recyclerView.getChildAt(1).findViewById(R.id.adapter_select_device_check).performClick();
        // Waits until the app's group holds the two ticked lights.
        complete(edit, 2);
        // Both ticked lights report 0x8001, the first group's address that complete also reads
        // back.
        assertEquals(Collections.singletonList(0x8001), run.light(0).getGroups());
        assertEquals(Collections.singletonList(0x8001), run.light(1).getGroups());
        assertTrue(run.light(2).getGroups().isEmpty());

        // a touch at the right end of the group's brightness (on Robolectric's narrow default screen) brightens its members
        View brightness = list.getChildAt(0).findViewById(R.id.adapter_group_widget_birghtness);
        // A point one pixel inside the right end of the bar.
        LightDetailTest.touch(brightness, brightness.getWidth() - 1, brightness.getHeight() - 1);
        AppRun.await(() -> run.light(0).getLevel() == 0xFF && run.light(1).getLevel() == 0xFF);
        // The third light is not a member and keeps its level of 0x7F.
        assertEquals(0x7F, run.light(2).getLevel());

        // the group's switch turns its members off
        View groupSwitch = list.getChildAt(0).findViewById(R.id.adapter_group_ibt_switch);
        assertTrue(groupSwitch.isShown());
        groupSwitch.performClick();
        // A single idle is enough here: the switch's effect on the lights is checked straight
        // after, with no wait.
        AppRun.idle();
        // Only the two members turn off; the third light stays on.
        assertEquals(Arrays.asList(false, false, true), Arrays.asList(run.light(0).isOn(), run.light(1).isOn(), run.light(2).isOn()));

        // the row opens the detail page with the group as its agent
        list.getChildAt(0).performClick();
        Fragment detail = run.next(run.main);
        assertTrue(detail instanceof LightDetailFragment);
        // The agent is passed under tag_device; state 0 reflects the group just switched off.
        MeshAgent agent = (MeshAgent) detail.getArguments().getSerializable("tag_device");
        assertEquals(0x8001, agent.getShortAddr());
        assertEquals(0, agent.getState());

        // long press, settings: untick the second light
        list.getChildAt(0).performLongClick();
        list.getChildAt(0).findViewById(R.id.adapter_group_ibt_settings).performClick();
        edit = run.next(run.main);
        // The second light was ticked, so this click unticks it, leaving one member.
        edit.recyclerView.getChildAt(1).findViewById(R.id.adapter_select_device_check).performClick();
        complete(edit, 1);
        assertEquals(Collections.singletonList(0x8001), run.light(0).getGroups());
        assertTrue(run.light(1).getGroups().isEmpty());
    }

    /** Completes the group editor and waits for the app to see the first group hold size lights. */
    private void complete(final GroupEditFragment edit, final int size) {
        // The complete menu item is clicked on the editor's activity, as a tap on it would be.
        shadowOf(edit.getActivity()).clickMenuItem(R.id.menu_complete);
        AppRun.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait covers both the editor closing and the app's group reaching size
                // members, so the lights' lists are checked only after the mesh has answered.
                return edit.getActivity().isFinishing() && run.app.meshBle.getGroup(0x8001).getDeviceArray().size() == size;
            }
        });
    }
}
