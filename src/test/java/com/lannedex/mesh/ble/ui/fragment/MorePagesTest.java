/*
 * Opens pages of the more-menu directly with run.open and checks what each one shows or does. The
 * update tests start an UpdateHost with a given version code and file, point the app at it through
 * the meshlamp.host system property, then watch the page's status text with awaitStatus. tearDown
 * closes the run and the host and clears that property. The command-log test switches collection
 * on in the test settings, builds the run again, and looks for a switch command in the log page's
 * text.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lannedex.hosts.UpdateHost;
import com.lannedex.mesh.ble.AppConfig;
import com.lannedex.mesh.ble.AppRun;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.settings.SettingsForTestFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pages of MainActivity's more-menu: about, help, the app update against the stand-in update
 * server, and the command log after the test settings turn command collection on.
 */
@RunWith(RobolectricTestRunner.class)
public class MorePagesTest {

    private AppRun run;
    /**
     * Only the update tests create a host; in the other tests it stays null.
     */
    private UpdateHost host;

    @After
    public void tearDown() {
        if (run != null) run.close();
        if (host != null) host.close();
        // Cleared on every teardown; clearing a property that was never set does nothing.
        System.clearProperty("meshlamp.host");
    }

    @Test
    public void aboutShowsTheVersion() {
        run = new AppRun("Home01", "123456");
        AboutFragment about = run.open(SingleBackPage.ABOUT, null);
        // The version text must equal one view's whole text, not just a part of it.
        assertTrue(AppRun.texts(about.getView()).contains("Version 1.0 (1)"));
    }

    @Test
    public void helpShowsAnIllustration() {
        run = new AppRun("Home01", "123456");
        IllustrateFragment help = run.open(SingleBackPage.ILLUSTRATE, null);
        // The first row is taken as the parent of the first name view, because the click that
        // opens details goes to the row.
        View firstRow = (View) help.getView().findViewById(R.id.adapter_illustrate_name).getParent();
        firstRow.performClick();
        IllustrateDetailsFragment detail = run.next(help.getActivity());
        // A non-null drawable shows that the illustration was loaded.
        assertNotNull(((ImageView) detail.getView().findViewById(R.id.fragment_illustrate_details_ivw)).getDrawable());
    }

    private UpdateFragment openUpdate(int versionCode, byte[] file) {
        // The host offers version name 1.1 with the given version code; the app's own code is 1,
        // as the about text shows.
        host = UpdateHost.start(versionCode, "1.1", file);
        // The property is set before the run is built, so the app reaches this host's url.
        System.setProperty("meshlamp.host", host.url());
        // AppConfig took the storage directory once, maybe in an earlier test; a device keeps one.
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConfig.FILE_SAVEPATH).getParentFile().toPath());
        run = new AppRun("Home01", "123456");
        return run.open(SingleBackPage.UPDATE, null);
    }

    /**
     * Passes once some text on the page equals status as a whole string.
     */
    private static void awaitStatus(final UpdateFragment page, final String status) {
        AppRun.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRun.texts(page.getView()).contains(status);
            }
        });
    }

    @Test
    public void newerVersionIsDownloadedAndOfferedToInstall() throws Exception {
        byte[] apk = new byte[50000];
        // Random seeded with 1 gives the same 50000 bytes on every run, so a failure repeats the
        // same way.
        new Random(1).nextBytes(apk);
        UpdateFragment update = openUpdate(2, apk);
        awaitStatus(update, update.getString(R.string.update_found, "1.1"));

        update.getView().findViewById(R.id.fragment_update_btn).performClick();
        awaitStatus(update, update.getString(R.string.update_downloaded));
        // The file at INSTALL_APK_PATH must match the served bytes exactly, and the progress bar
        // must read 100.
        assertArrayEquals(apk, Files.readAllBytes(new File(AppConfig.INSTALL_APK_PATH).toPath()));
        assertEquals(100, ((ProgressBar) update.getView().findViewById(R.id.fragment_update_progress)).getProgress());

        // After the download the same button starts the installer instead of downloading again.
        update.getView().findViewById(R.id.fragment_update_btn).performClick();
        Intent install = shadowOf(update.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void sameVersionIsTheLatest() {
        // The same version code as the app's, so no download is offered and a one-byte file is
        // enough.
        UpdateFragment update = openUpdate(1, new byte[1]);
        awaitStatus(update, update.getString(R.string.update_latest));
        assertFalse(update.getView().findViewById(R.id.fragment_update_btn).isShown());
    }

    @Test
    public void commandLogShowsACommandSentToALight() {
        run = new AppRun("Home01", "123456", 0x04);
        SettingsForTestFragment settings = run.open(SingleBackPage.SETTINGS_TEST, null);
        // Command collection is switched on here, but it is used only after the run is built again
        // below.
        settings.getView().findViewById(R.id.fragment_settings_for_test_switch_kqsjmlrk).performClick();
        run.close();  // the restart the page asks for
        run = new AppRun("Home01", "123456", 0x04);

        TestFragment log = run.open(SingleBackPage.TEST, null);
        // The light must start on, so that switching it off changes its state.
        assertTrue(run.light(0).isOn());
        // The command is sent through meshBle directly, to device 1 with off.
        run.app.meshBle.callSwitch(1, false);
        // F3 to address 1 (0X01 0X00): switch (0X01) off (0X00), shown once the light is off
        AppRun.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each pass idles the looper for 16 ms, and the expected bytes, with a space on
                // each side, must appear inside a longer log line.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));  // a frame: the list lays out its new rows
                return !run.light(0).isOn()
                        && String.join("\n", AppRun.texts(log.getView())).contains(" 0X00 0X00 0X01 0X00 0XF3 0X11 0X02 0X01 0X00 ");
            }
        });
    }
}
