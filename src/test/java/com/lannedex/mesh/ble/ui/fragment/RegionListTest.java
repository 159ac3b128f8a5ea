/*
 * Drives the region list page with two stored meshes. It checks which row is marked as in use,
 * renames the mesh in use through the name dialog, then selects the other mesh and waits for the
 * app to move its connection to that mesh's light. Finally it deletes the first mesh through the
 * long-press delete button. Every view lookup goes through row, which idles the main looper first,
 * and every dialog goes through answer, so the UI has settled before each assertion.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lannedex.hosts.MeshLight;
import com.lannedex.mesh.ble.AppRun;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshShare;
import com.lannedex.mesh.ble.ui.SingleBackPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Regions (J14): the stored meshes listed with the current one marked; the one in use renamed, the
 * app switched to the other (it connects to that mesh's light), then the first one deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionListTest {

    /**
     * Built inside the test with its mesh, key and light; tearDown closes it.
     */
    private AppRun run;

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void regionsRenamedSwitchedAndOneDeleted() {
        // Home01 with key 1234 and one light is the mesh in use when the page opens.
        run = new AppRun("Home01", "1234", 0x04);
        MeshShare office = new MeshShare("Home02", "5678");
        office.setTimestamp(1);
        // Saved straight to the database, so the app knows Home02 only as a stored region and not
        // as the one in use.
        run.app.appDb.saveMeshShare(office);
        // This light is reachable only after the app switches to Home02; the await below polls its
        // connection.
        final MeshLight officeLight = run.air.add("Home02", "5678", 1, 0x03);

        RegionListFragment page = run.open(SingleBackPage.REGION_LIST, new Bundle());
        RecyclerView list = page.xRecyclerView;
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(row(list, 0, R.id.adapter_share_btn_select).isSelected());  // Home01, in use
        assertFalse(row(list, 1, R.id.adapter_share_btn_select).isSelected());

        // Tapping the name of row 0 opens the rename dialog, which answer then fills in and
        // confirms.
        row(list, 0, R.id.adapter_share_name).performClick();
        answer("Terrace");
        assertEquals("Terrace", run.app.appDb.getMeshShare("Home01").getName());
        assertEquals("Terrace", run.app.meshBle.getMeshShare().getName());  // the share in use, as the QR code shares it

        // Switching is asynchronous, so the await needs the new light connected and run.light(0)
        // dropped before the stored and live shares are checked.
        row(list, 1, R.id.adapter_share_btn_select).performClick();
        AppRun.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return officeLight.isConnected() && !run.light(0).isConnected();
            }
        });
        assertEquals("Home02", run.app.meshBle.getMeshShare().getUserName());
        assertEquals("Home02", run.app.appDb.getNewMeshShare().getUserName());
        assertTrue(row(list, 1, R.id.adapter_share_btn_select).isSelected());

        // Id 0 makes row return the row view itself; the long press reveals the delete button, and
        // the idle lets it lay out before it is clicked.
        row(list, 0, 0).performLongClick();
        AppRun.idle();
        row(list, 0, R.id.adapter_share_btn_del).performClick();
        // Null leaves the confirm dialog's text alone and only presses its positive button.
        answer(null);
        assertNull(run.app.appDb.getMeshShare("Home01"));
        assertEquals(1, list.getAdapter().getItemCount());
        // Deleting a region that is not in use leaves Home02 as the active share.
        assertEquals("Home02", run.app.meshBle.getMeshShare().getUserName());
    }

    /** The view id of the row at position (the row itself for 0). */
    private static View row(RecyclerView list, int position, int id) {
        AppRun.idle();
        // findViewHolderForAdapterPosition returns null for a row that is not laid out; the idle
        // before it lets pending adapter changes bind first.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? row : row.findViewById(id);
    }

    /** Confirms the dialog shown last, typing text into it first when not null. */
    private static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            // Reuses ScanTest's depth-first search for the first EditText in the dialog's view
            // tree.
            ScanTest.editText(dialog.getWindow().getDecorView()).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posts to the main looper before the caller asserts.
        AppRun.idle();
    }
}
