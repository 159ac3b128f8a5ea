/*
 * Exercises the add-lights flow. The first test opens a new-region scan from the main menu, waits
 * until two factory-named lights are listed, renames one, and completes, so both lights are moved
 * into a freshly made mesh name and key and stored. The second test checks that the groups tab
 * opens the scan page aimed at the mesh in use, with the quick search count. ScanFragment's
 * AddTask is an AsyncTask, so the first test gives it a real thread. It then waits for that thread
 * and runs the main looper before checking the lights and the database.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lannedex.hosts.MeshLight;
import com.lannedex.mesh.ble.AppRun;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterScan;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshShare;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scan and add (J2): from the main screen's add item, a new region; two factory lights found, one
 * renamed, both provisioned into the new mesh and stored; the groups tab scans into the mesh in use.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private AppRun run;

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void twoLightsFoundOneRenamedBothAddedToANewMesh() throws InterruptedException {
        run = new AppRun("Home01", "1234");
        // Both lights start with the factory name and password at addresses 1 and 2; after
        // completion each must report the new mesh's name and key.
        final MeshLight a = run.air.add(MeshLight.FACTORY_NAME, MeshLight.FACTORY_PASSWORD, 1, 0x04);
        final MeshLight b = run.air.add(MeshLight.FACTORY_NAME, MeshLight.FACTORY_PASSWORD, 2, 0x03);

        assertTrue(shadowOf(run.main).clickMenuItem(R.id.menu_add));
        SelectScanFragment select = run.next(run.main);
        select.getView().findViewById(R.id.fragment_select_scan_new).performClick();
        final ScanFragment scan = run.next(select.getActivity());
        final Activity page = scan.getActivity();

        scan.btnSearch.performClick();
        final RecyclerView list = scan.xRecyclerView;
        // Results arrive asynchronously, so the adapter is polled; its count includes one row that
        // is not a light, so light rows start at position 1.
        AppRun.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 3;  // the banner and two lights
            }
        });
        scan.btnSearch.performClick();
        AppRun.idle();

        // Row 2 may hold either light, so its item is kept; its address later tells which of a and
        // b was renamed.
        MeshDevice renamed = ((AdapterScan) list.getAdapter()).getItem(2);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.adapter_scan_device_name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText("Desk");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // With the executor overridden, the task's background work runs on this thread. shutdown
        // and awaitTermination then wait up to 10 seconds for that work to end before the main
        // looper is run.
        ExecutorService background = Executors.newSingleThreadExecutor();  // runs ScanFragment's AddTask
        ShadowPausedAsyncTask.overrideExecutor(background);
        assertTrue(shadowOf(page).clickMenuItem(R.id.menu_complete));
        background.shutdown();
        assertTrue(background.awaitTermination(10, TimeUnit.SECONDS));
        // idleFor advances the main looper's clock by ten seconds, running the task's posted
        // results and any delayed messages before the page is expected to be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(page.isFinishing());

        MeshShare mesh = run.app.appDb.getNewMeshShare();
        // A new region must get a name of its own, not the one already in use.
        assertNotEquals("Home01", mesh.getUserName());
        for (MeshLight light : Arrays.asList(a, b)) {
            assertEquals(mesh.getUserName(), light.getMeshName());
            assertEquals(mesh.getUserKey(), light.getPassword());
        }
        assertEquals(2, run.app.appDb.getMeshDevices(mesh.getUserName()).size());
        // The light whose MAC bytes equal the kept item's address must carry the new name,
        // whatever row order the scan produced.
        assertEquals("Desk", (Arrays.equals(renamed.getAddr(), a.getMacBytes()) ? a : b).getName());
    }

    @Test
    public void theGroupsTabScansIntoTheRegionInUse() {
        run = new AppRun("Home01", "1234");
        run.main.findViewById(R.id.main_tab_group).performClick();
        run.main.findViewById(R.id.fragment_groups_empty).performClick();
        ScanFragment scan = run.next(run.main);
        // The groups tab hands the current share to the scan as its target mesh instead of
        // creating a new one.
        assertEquals("Home01", ((MeshShare) scan.getArguments().getSerializable(ScanFragment.KEY_SCAN_MESH)).getUserName());
        assertEquals(ScanFragment.SEARCH_TIMES_QUICK, scan.getArguments().getInt(ScanFragment.SCAN_TIME));
    }

    /** The first EditText under view (a dialog's input). */
    static EditText editText(View view) {
        // Depth-first: returns the view itself when it is an EditText, otherwise searches the
        // children in order and returns the first hit, or null when there is none.
        if (view instanceof EditText) return (EditText) view;
        // The instanceof test in the loop condition ends the loop at once for a leaf view, so the
        // cast never fails.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
