package com.lannedex.mesh.ble.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lannedex.hosts.UpdateHost;
import com.lannedex.mesh.ble.AppConfig;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update page against the stand-in update server: a newer version is found, downloaded and
 * offered to the installer; the same version is reported as the latest.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFragmentTest {

    private UpdateHost host;

    @After
    public void tearDown() {
        System.clearProperty("meshlamp.host");
        host.close();
    }

    private Activity openUpdate(int versionCode, byte[] file) {
        host = UpdateHost.start(versionCode, "1.1", file);
        System.setProperty("meshlamp.host", host.url());
        new File(AppConfig.FILE_SAVEPATH).mkdirs();
        SingleBackActivity.showSimpleBack(RuntimeEnvironment.getApplication(), SingleBackPage.UPDATE, Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(SingleBackActivity.class, intent).setup().get();
    }

    /** Idles the main looper until the status shows text, for the server's answer. */
    private static void awaitStatus(Activity page, String expected) throws InterruptedException {
        TextView status = page.findViewById(R.id.fragment_update_tv_status);
        for (int i = 0; i < 500 && !status.getText().toString().equals(expected); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, status.getText().toString());
    }

    @Test
    public void newerVersionIsDownloadedAndOfferedToInstall() throws Exception {
        byte[] apk = new byte[50000];
        new Random(1).nextBytes(apk);
        Activity page = openUpdate(2, apk);
        awaitStatus(page, page.getString(R.string.update_found, "1.1"));

        page.findViewById(R.id.fragment_update_btn).performClick();
        awaitStatus(page, page.getString(R.string.update_downloaded));
        assertArrayEquals(apk, Files.readAllBytes(new File(AppConfig.INSTALL_APK_PATH).toPath()));
        assertEquals(100, ((android.widget.ProgressBar) page.findViewById(R.id.fragment_update_progress)).getProgress());

        page.findViewById(R.id.fragment_update_btn).performClick();
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void sameVersionIsTheLatest() throws Exception {
        Activity page = openUpdate(1, new byte[1]);
        awaitStatus(page, page.getString(R.string.update_latest));
        assertFalse(page.findViewById(R.id.fragment_update_btn).isShown());
    }
}
