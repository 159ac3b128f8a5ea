/*
 * Tests the launch from AppStart. Each test starts with no database file and a MeshLights set
 * holding one light at address 1 in the factory mesh. launch builds AppStart and runs a second of
 * the main looper, so the splash ends and the storage permission is asked. Each test answers
 * storage and then location with AppRun.answer. It then checks either the intent that starts
 * MainActivity, or a finished start with a toast and no MainActivity. tearDown destroys
 * MainActivity if a test built it, stops the mesh and closes the lights.
 */
package com.lannedex.mesh.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannedex.hosts.MeshLight;
import com.lannedex.hosts.MeshLights;
import com.lannedex.mesh.ble.bean.MeshShare;
import com.lannedex.mesh.ble.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app from its launcher, AppStart, with a stand-in light of the factory mesh
 * around: the splash, the storage and location permissions as the user answers them, Bluetooth
 * (on, or turned on when the start asks), then MainActivity. startShowsTheMainScreen is also the
 * README's start command: it prints the text the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private MeshLights lights;
    /**
     * Left null by tests that never reach MainActivity; tearDown checks it.
     */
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
        // Advances the clock by a second, running what AppStart posted with a delay up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return start;
    }

    @Test
    public void startShowsTheMainScreen() {
        AppStart start = launch();
        AppRun.answer(start, true);  // storage
        AppRun.answer(start, true);  // location
        // With both permissions granted and Bluetooth on, the start finishes itself after starting
        // MainActivity.
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is built from the start's own intent, as Android would hand it on.
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collectShownText(main.get().getWindow().getDecorView(), texts);
        System.out.println("Main screen: " + texts);

        // The five tab labels must be among the shown texts.
        assertTrue(texts.containsAll(Arrays.asList("Lights", "Group", "Scene", "Accessories", "Music")));
        assertTrue(texts.contains(main.get().getString(R.string.lable_groups_empty)));
        // Switching tabs changes what is shown, so the texts are collected again from an empty
        // list.
        main.get().findViewById(R.id.main_tab_scene).performClick();
        texts.clear();
        collectShownText(main.get().getWindow().getDecorView(), texts);
        assertTrue(texts.contains(main.get().getString(R.string.lable_scenes_empty)));
    }

    @Test
    public void bluetoothTurnedOnAtTheStartConnectsTheStoredRegion() {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        // Stores the share before the launch, so the start finds a region; its light sits at
        // address 2 in that mesh.
        app.createDb();
        app.appDb.saveMeshShare(new MeshShare("Home01", "1234"));
        MeshLight light = lights.add("Home01", "1234", 2, 0x04);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off, the start must ask for Bluetooth after the permissions.
        shadowOf(adapter).setEnabled(false);

        AppStart start = launch();
        AppRun.answer(start, true);  // storage
        AppRun.answer(start, true);  // location
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(start).getNextStartedActivity().getAction());
        shadowOf(adapter).setEnabled(true);  // the user turns it on
        // The system's state broadcast is sent by hand after enabling the adapter; the idle
        // delivers it and lets the start go on.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // isConnected is used as the Callable, so the wait polls until the light reports a
        // connection.
        AppRun.await(light::isConnected);
        assertEquals("Home01", app.meshBle.getMeshShare().getUserName());
    }

    @Test
    public void deniedLocationEndsTheStart() {
        AppStart start = launch();
        AppRun.answer(start, true);  // storage
        // Makes the coming denial one the user could still be asked about again, rather than a
        // permanent one.
        shadowOf(start.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        AppRun.answer(start, false);  // location

        assertTrue(start.isFinishing());
        assertEquals(start.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        // Drains every started intent; intents with no component, such as the permission requests,
        // are compared as null.
        for (Intent started; (started = shadowOf(start).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(),
                    started.getComponent() == null ? null : started.getComponent().getClassName());
        }
    }

    /**
     * Collects the same way as AppRun.texts: shown views only, trimmed, blanks left out.
     */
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
