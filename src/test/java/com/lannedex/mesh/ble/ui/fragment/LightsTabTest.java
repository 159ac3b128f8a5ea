/*
 * Checks deleting devices from the lights and accessories tabs and renaming a light from its
 * detail page, against the devices and database that AppRun provides. Deleting is a long press,
 * then the row's delete button, then the dialog's positive button, with idles in between so that
 * the row's buttons and the dialog exist before they are clicked. Results are read in three
 * places: the light's own mesh name, meshBle's live device list and AppDb's stored devices for the
 * region.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lannedex.hosts.MeshLight;
import com.lannedex.mesh.ble.AppRun;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.SingleBackActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Deleting a light (and an accessory) from its tab, renaming it on its detail page. */
@RunWith(RobolectricTestRunner.class)
public class LightsTabTest {

    private AppRun run;

    @After
    public void tearDown() {
        if (run != null) run.close();
    }

    /**
     * Only rows that are laid out are found; any other position gives a null holder and a
     * NullPointerException here.
     */
    private View row(int position) {
        RecyclerView list = (RecyclerView) run.main.findViewById(R.id.fragment_mesh_list_recyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void deleteKicksTheLightOutOfTheMesh() {
        // Two devices, so row 2 belongs to run.light(1) and row 1 stays.
        run = new AppRun("Home01", "1234", 0x04, 0x03);
        MeshLight light = run.light(1);
        row(2).performLongClick();
        AppRun.idle();
        row(2).findViewById(R.id.adapter_device_ibt_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();

        // A deleted light goes back to MeshLight.FACTORY_NAME as its mesh name, which shows it
        // left the region.
        assertEquals(MeshLight.FACTORY_NAME, light.getMeshName());
        // Only the remaining light is left in the live list.
        assertEquals(1, run.app.meshBle.getDevices().size());
        // gone for good: not listed again on the next start
        assertEquals(1, run.app.appDb.getMeshDevices("Home01").size());
    }

    /** The same on the accessories tab: a one-key remote. */
    @Test
    public void deleteOnTheAccessoriesTabForgetsTheDeviceToo() {
        // A light and a remote; run.light(1) is the remote.
        run = new AppRun("Home01", "1234", 0x04, 0x11);
        run.main.findViewById(R.id.main_tab_peripheral).performClick();
        AppRun.idle();
        // The accessories list has the same id as the lights list, so it is searched only under
        // the fragment tagged main_tab_3.
        RecyclerView list = (RecyclerView) run.main.getSupportFragmentManager().findFragmentByTag("main_tab_3").getView()
                .findViewById(R.id.fragment_mesh_list_recyclerView);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.performLongClick();
        AppRun.idle();
        row.findViewById(R.id.vh_peripheral_ibt_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();

        // As on the lights tab, the deleted device's mesh name goes back to the factory name and
        // one device stays stored.
        assertEquals(MeshLight.FACTORY_NAME, run.light(1).getMeshName());
        assertEquals(1, run.app.appDb.getMeshDevices("Home01").size());
    }

    @Test
    public void theDetailTitleRenamesTheLight() {
        run = new AppRun("Home01", "1234", 0x04);
        final MeshLight light = run.light(0);
        LightDetailFragment detail = LightDetailTest.openDetail(run, 1);
        ((SingleBackActivity) detail.getActivity()).tvTitle.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's field is found by walking its view tree, because the test has no id for it.
        editText(dialog.getWindow().getDecorView()).setText("Desk");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.await(() -> "Desk".equals(light.getName()));
        // The new name must reach both the light and AppDb; the list row is checked only after
        // going back to the tab.
        AppRun.await(() -> "Desk".equals(run.app.appDb.getMeshDevices("Home01").get(0).getName()));
        detail.getActivity().onBackPressed();
        AppRun.idle();
        assertTrue(AppRun.texts(row(1)).contains("Desk"));
    }

    /**
     * Depth-first: it checks the view itself before its children and returns the first EditText
     * found, or null. For a view that is not a group, the instanceof test ends the loop at once.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
