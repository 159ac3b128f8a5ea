package com.lannedex.mesh.ble;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannedex.hosts.MeshLights;
import com.lannedex.mesh.ble.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app from its launcher, AppStart, with a stand-in light of the factory mesh
 * around: the splash, the storage and location permissions as the user answers them, Bluetooth
 * (on), then MainActivity. startShowsTheMainScreen is also the README's start command: it prints
 * the text the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private MeshLights lights;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        new File(AppConfig.FILE_SAVEPATH + AppConfig.DB_NAME).delete();  // a first start: no regions stored yet
        lights = MeshLights.start();
        lights.add("LEMesh", "5188", 1, 0x04);
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        ((AppContext) RuntimeEnvironment.getApplication()).destoryMeshBle();
        lights.close();
    }

    /** The splash runs out and the start asks for its first permission. */
    private static AppStart launch() {
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return start;
    }

    /** Answers the permission request the activity made last, as the user would. */
    private static void answer(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheMainScreen() {
        AppStart start = launch();
        answer(start, true);  // storage
        answer(start, true);  // location
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collectShownText(main.get().getWindow().getDecorView(), texts);
        System.out.println("Main screen: " + texts);

        assertTrue(texts.containsAll(Arrays.asList("Lights", "Group", "Scene", "Accessories", "Music")));
        assertTrue(texts.contains(main.get().getString(R.string.lable_groups_empty)));
        main.get().findViewById(R.id.main_tab_scene).performClick();
        texts.clear();
        collectShownText(main.get().getWindow().getDecorView(), texts);
        assertTrue(texts.contains(main.get().getString(R.string.lable_scenes_empty)));
    }

    @Test
    public void deniedLocationEndsTheStart() {
        AppStart start = launch();
        answer(start, true);  // storage
        shadowOf(start.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        answer(start, false);  // location

        assertTrue(start.isFinishing());
        assertEquals(start.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        for (Intent started; (started = shadowOf(start).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(),
                    started.getComponent() == null ? null : started.getComponent().getClassName());
        }
    }

    private static void collectShownText(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectShownText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
