/*
 * Opens the remote's detail page and drives its settings wizard with an AppRun whose mesh has a
 * light of type 0x04 at address 1 and a one-key remote, type 0x11, at address 2. It then checks
 * the bytes the light ends up holding and what the detail page and appDb read back. The wizard is
 * built separately with Robolectric from the Intent the detail page starts, and tearDown takes it
 * through pause, stop and destroy before closing the run. Steps of the wizard are tapped through
 * tap and tapRow, both of which idle afterwards.
 */
package com.lannedex.mesh.ble.ui.fragment.onekey;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lannedex.mesh.ble.AppRun;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshOneKey;
import com.lannedex.mesh.ble.ui.OneKeySettingsActivity;
import com.lannedex.mesh.ble.ui.SingleBackPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The one-key remote's page (ONE_KEY_DETAIL) and its settings wizard (OneKeySettingsActivity),
 * with a stand-in RGB light and one-key remote.
 */
@RunWith(RobolectricTestRunner.class)
public class OneKeyPagesTest {

    private AppRun run;
    /**
     * Set only by the test that opens the wizard, so tearDown checks it for null.
     */
    private ActivityController<OneKeySettingsActivity> wizard;

    @Before
    public void setUp() {
        run = new AppRun("OneKey", "pw12", 0x04, 0x11);
    }

    @After
    public void tearDown() {
        if (wizard != null) {
            // Ends the wizard's lifecycle before the run is closed.
            wizard.pause().stop().destroy();
        }
        run.close();
    }

    /** Taps view of the wizard's current step. */
    private void tap(int id) {
        wizard.get().findViewById(id).performClick();
        AppRun.idle();
    }

    private void tapRow(int listId, int position) {
        // Idles first so the list has laid out its rows; findViewHolderForAdapterPosition returns
        // null for a row that is not laid out.
        AppRun.idle();
        ((RecyclerView) wizard.get().findViewById(listId)).findViewHolderForAdapterPosition(position).itemView.performClick();
        AppRun.idle();
    }

    @Test
    public void bindingIsSavedThroughTheWizardAndReadBack() {
        final MeshDevice remote = run.app.meshBle.getMeshDevice(2);
        Bundle args = new Bundle();
        args.putSerializable("MeshDevice", remote);  // as the peripherals tab opens it
        final OneKeyDetailFragment detail = run.open(SingleBackPage.ONE_KEY_DETAIL, args);
        AppRun.await(() -> run.app.appDb.findMeshOneKey(remote.getMacs()) != null);  // its (empty) binding was read
        detail.getView().findViewById(R.id.fragment_onekey_detail_layout_set).performClick();
        // The Intent the click started is taken from the shadow and used both to build the wizard
        // and to hand its result back.
        Intent settings = shadowOf(detail.getActivity()).getNextStartedActivity();
        wizard = Robolectric.buildActivity(OneKeySettingsActivity.class, settings).setup();

        tapRow(R.id.fragment_base_select_recyclerView, 0);  // all lights (the stored binding has light 0)
        tap(R.id.fragment_base_select_btn_next);
        tapRow(R.id.fragment_base_select_recyclerView, 2);  // dynamic colours (the RGB light's functions)
        tap(R.id.fragment_base_select_btn_next);
        tap(R.id.fragment_one_key_select_shortclick_root);
        tapRow(R.id.fragment_onekey_select_dynamic_root, 1);  // mode 2, back to the summary
        assertEquals("Dynamic 2", ((TextView) wizard.get().findViewById(R.id.fragment_one_key_select_finish_tv_short)).getText().toString());
        tap(R.id.fragment_one_key_select_finish_btn_finish);

        // dynamic, all lights (FFFF), mode 2
        AppRun.await(() -> run.light(1).getOneKey()[3] == 2);
        // Waiting for byte 3 first lets the write reach the light; the whole array then pins the
        // other bytes, 4 first and zeros after the mode.
        assertArrayEquals(new byte[]{4, -1, -1, 2, 0, 0, 0, 0, 0, 0}, run.light(1).getOneKey());
        // The result code and Intent the wizard set are passed to the detail page through
        // receiveResult with the Intent it started, and the page then shows the new short-click
        // action.
        shadowOf(detail.getActivity()).receiveResult(settings, shadowOf(wizard.get()).getResultCode(), shadowOf(wizard.get()).getResultIntent());
        final View action = detail.getView().findViewById(R.id.fragment_onekey_detail_tv_shortclick_action);
        AppRun.await(() -> "Dynamic 2 (jump)".equals(((TextView) action).getText().toString()));
    }

    @Test
    public void aBindingToTheEighthGroupIsReadAsAGroup() {
        final MeshDevice remote = run.app.meshBle.getMeshDevice(2);
        MeshOneKey key = new MeshOneKey(2);
        key.setType(MeshOneKey.ONEKEY_TYPE_SWITCH_LEVEL);
        // The light's byte 2 becomes 0x80, the high byte of 0x8008.
        key.setShortAddr(0x8008);
        run.app.meshBle.updateOneKey(2, key);  // as the wizard binds a group
        AppRun.await(() -> run.light(1).getOneKey()[2] == (byte) 0x80);
        Bundle args = new Bundle();
        args.putSerializable("MeshDevice", remote);
        run.open(SingleBackPage.ONE_KEY_DETAIL, args);
        AppRun.await(() -> run.app.appDb.findMeshOneKey(remote.getMacs()) != null);
        // Read back from appDb once the page has opened, the binding's mesh type is 2.
        assertEquals(2, run.app.appDb.findMeshOneKey(remote.getMacs()).getMeshType());
    }
}
