/*
 * Builds one app session for a screen test. The constructor clears the event bus and the database,
 * then stores the share. It stores one MeshDevice for each requested main type, matching a light
 * added to the MeshLights air. It starts MainActivity and waits until every light's status has
 * been pulled. Tests then open SingleBackActivity pages with open or next, return their results
 * with back, answer permission requests with answer, and read screens with texts, idle and await.
 * The started controllers, each page's starter, start intent and request code are recorded so back
 * can route a result and close can destroy activities newest first. close must end every run,
 * since it stops the mesh, closes the lights and deletes the database.
 */
package com.lannedex.mesh.ble;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannedex.hosts.MeshLight;
import com.lannedex.hosts.MeshLights;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshShare;
import com.lannedex.mesh.ble.ui.MainActivity;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackPage;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test harness for the screens: stand-in lights in the user mesh meshName / password (addresses 1,
 * 2, ... in order of their main types), stored as the app stores lights it added (ScanFragment's
 * AddTask with the devices AppMesh's scan events made), the app started as AppStart starts it, and
 * MainActivity connected to that mesh with the lights' status pulled.
 */
public final class AppRun {

    /** The app's database file: one path for every test of the run, so each run starts and leaves it empty. */
    private static final File DB = new File(AppConfig.FILE_SAVEPATH + AppConfig.DB_NAME);

    /**
     * Started when the field is set, before the constructor body, so close must close it even when
     * start fails.
     */
    public final MeshLights air = MeshLights.start();
    public final List<MeshLight> lights = new ArrayList<>();
    public MeshShare share;
    public final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
    public MainActivity main;
    /**
     * In start order, so close can destroy them in reverse.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /**
     * Keyed by the page's own activity, so back can find where its result goes.
     */
    private final Map<Activity, Activity> starters = new HashMap<>();
    private final Map<Activity, Intent> startIntents = new HashMap<>();
    /** The request code each page opened for a result was asked with (pages to one host share its intent's filter). */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();

    /**
     * One light per entry of mainTypes, with short addresses 1, 2, 3 in that order.
     */
    public AppRun(String meshName, String password, int... mainTypes) {
        try {
            start(meshName, password, mainTypes);
        } catch (RuntimeException | Error e) {
            close();
            throw e;
        }
    }

    private void start(String meshName, String password, int... mainTypes) {
        freshEventBus();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Deleting and then making the parent folder ensures createDb finds no old data and has a
        // folder to write into.
        DB.delete();
        DB.getParentFile().mkdirs();
        app.createDb();
        share = new MeshShare(meshName, password);
        app.appDb.saveMeshShare(share);
        for (int i = 0; i < mainTypes.length; i++) {
            // Entry i becomes address i + 1, so mainTypes {0x02, 0x04} gives lights 1 and 2.
            MeshLight light = air.add(meshName, password, i + 1, mainTypes[i]);
            lights.add(light);
            // Index 0 stays zero; 1 holds the main type, 2 the second type, 3 the firmware, and 4
            // to 9 the six MAC bytes.
            byte[] info = new byte[10];  // the EB F1 record: main type, second type, firmware, MAC
            info[1] = (byte) light.getMainType();
            info[2] = (byte) light.getSecondType();
            info[3] = (byte) light.getFirmware();
            System.arraycopy(light.getMacBytes(), 0, info, 4, 6);
            MeshDevice device = new MeshDevice(light.getAddress(), info);
            device.setCopyright(true);
            device.setName(light.getName());
            device.setFromUsername(meshName);
            if (light.getMainType() == 0x20) {  // a gateway: its MAC as its answer to getGatewayInfo (EB F7 01) gave it to the scan
                byte[] mac = light.getMacBytes();
                // The MAC is stored with its bytes reversed: {1, 2, 3, 4, 5, 6} is stored as {6,
                // 5, 4, 3, 2, 1}.
                device.setGatewayMacAddress(new byte[]{mac[5], mac[4], mac[3], mac[2], mac[1], mac[0]});
            }
            app.appDb.addMeshDevice(device);
        }
        // Creates app.meshBle, which MainActivity and the wait below both read.
        app.createMeshBle().isSupport();  // as AppStart checks, before MainActivity
        main = start(new Intent(app, MainActivity.class), MainActivity.class);
        // Every light must have a MeshDevice in meshBle with its status pulled. A missing device
        // counts as not done, and after 10 s the start fails with await's AssertionError.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (MeshLight light : lights) {
                    MeshDevice device = app.meshBle.getMeshDevice(light.getAddress());
                    if (device == null || !device.isHasPullStatus()) return false;
                }
                return true;
            }
        });
    }

    /**
     * Gives the run a new default EventBus. Robolectric drops the main looper's messages between
     * tests; one dropped there leaves the old bus's main-thread poster waiting for it, and no
     * event reaches a MAIN subscriber again.
     */
    private static void freshEventBus() {
        try {
            // With the static field null, the next EventBus.getDefault builds a new bus.
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public MeshLight light(int index) {
        return lights.get(index);
    }

    private <T extends Activity> T start(Intent intent, Class<T> type) {
        // setup takes the activity through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        // Runs what the activity posted while starting.
        idle();
        return controller.get();
    }

    /** Opens page as SingleBackActivity.showSimpleBack(main, page, args) does; returns its fragment. */
    public <T extends Fragment> T open(SingleBackPage page, Bundle args) {
        SingleBackActivity.showSimpleBack(main, page, args);
        return next(main);
    }

    /** Starts the SingleBackActivity that from started last (its intent parcelled, as Android hands it on); returns its page fragment. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T next(Activity from) {
        // getNextStartedActivity removes the intent from the queue, while the peek leaves the
        // for-result entry in place.
        Intent intent = shadowOf(from).getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
        // The page gets a parcelled copy, so it shares no extras objects with the starter.
        FragmentActivity page = start(parcelled(intent), SingleBackActivity.class);
        starters.put(page, from);
        startIntents.put(page, intent);
        // Comparing by identity ensures the for-result entry is the one for this same start and
        // not an older one; only then is it taken and its request code kept.
        if (forResult != null && forResult.intent == intent) {
            requestCodes.put(page, shadowOf(from).getNextStartedActivityForResult().requestCode);
        }
        // The cast is unchecked, so a page of another type fails where the caller assigns it.
        return (T) page.getSupportFragmentManager().findFragmentById(R.id.x_fragment_content);
    }

    /** Presses back on page unless it is already finishing, then hands its result to the page that started it. */
    public void back(Fragment page) {
        Activity activity = page.getActivity();
        // A page may already have finished itself, for example on its complete menu item; back is
        // pressed only otherwise.
        if (!activity.isFinishing()) {
            activity.onBackPressed();
        }
        // A request code means the page was opened for a result, so onActivityResult is called
        // directly. Without one, receiveResult matches the recorded start intent. Either way the
        // result intent is parcelled first.
        Integer requestCode = requestCodes.get(activity);
        if (requestCode != null) {
            shadowOf(starters.get(activity)).callOnActivityResult(requestCode,
                    shadowOf(activity).getResultCode(), parcelled(shadowOf(activity).getResultIntent()));
        } else {
            shadowOf(starters.get(activity)).receiveResult(startIntents.get(activity),
                    shadowOf(activity).getResultCode(), parcelled(shadowOf(activity).getResultIntent()));
        }
        // Lets the starter's handling of the result run.
        idle();
    }

    /** A copy of intent as another activity gets it: through a Parcel. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        // Android parcels it in startActivity; here it is later, while the mesh thread may still be
        // updating a list in its extras: written again until that write is whole
        for (boolean written = false; !written; ) {
            try {
                // Rewinding before each try makes a retry overwrite the partly written data.
                parcel.setDataPosition(0);
                intent.writeToParcel(parcel, 0);
                written = true;
            } catch (ConcurrentModificationException e) {
                Thread.yield();
            }
        }
        // Rewinds so the copy is read from the start.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Lets the copy's extras resolve the app's bean classes when they are read.
        copy.setExtrasClassLoader(AppRun.class.getClassLoader());
        return copy;
    }

    /**
     * Answers the permission request the activity made last as the user would: the system's
     * permission screen hands its result back to the activity.
     */
    public static void answer(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One result per requested permission, all granted or all denied.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // A grant is also made in the application, so later permission checks see it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // The request shows as a started activity; its result carries the permission names and
        // results extras, and receiveResult hands them back as the system's screen would.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
    }

    /** The text of every shown TextView under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown also checks ancestors, so a hidden view and everything under it are skipped.
        if (!view.isShown()) return;
        // Text is trimmed, and views with blank text are left out.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        // Runs only what is already due; it does not move the clock ahead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds (at most 10 s of real time). */
    public static void await(Callable<Boolean> done) {
        try {
            // The deadline is 10000 ms of wall time. The 10 ms sleep between polls lets other
            // threads, such as the mesh thread, move on. A condition already true returns after a
            // single idle.
            for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(10)) {
                idle();
                if (done.call()) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            }
        } catch (Exception e) {
            // Checked exceptions, such as the sleep's InterruptedException, are wrapped. The
            // timeout's AssertionError is an Error, so it is not caught here and passes out as it
            // is.
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        }
    }

    public void close() {
        // what the test left queued runs first: ButterKnife's DebouncingOnClickListener takes clicks
        // again only from a posted runnable, and its switch is static, shared with the next tests
        idle();
        // Newest first, so pages go before the main activity that started them; activities already
        // destroyed are skipped.
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).get().isDestroyed()) {
                started.get(i).pause().stop().destroy();
            }
        }
        // Stops the mesh before the lights close, then the file is deleted so the next run starts
        // empty.
        app.destoryMeshBle();
        air.close();
        DB.delete();
    }
}
