/*
 * Simulates nearby mesh lights under Robolectric: start turns on the shadow Bluetooth adapter and
 * starts a daemon thread that, every 50 ms until close, passes each light's advert to every scan
 * callback on the shadow LE scanner, skipping a round if reading those callbacks throws
 * ConcurrentModificationException. add names each light's MAC from its position in the list, and
 * meshOf keeps the lights matching a mesh name and password.
 */
package com.lannedex.hosts;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in (stubs/hosts) for the Bluetooth-mesh lights around the phone, under Robolectric's
 * Bluetooth shadows (sdk 35). Use from a Robolectric test:
 * <pre>
 *   MeshLights lights = MeshLights.start();              // Bluetooth on, lights advertise
 *   MeshLight a = lights.add("LEMesh", "5188", 1, 0x04); // a factory RGB light at mesh address 1
 *   MeshLight b = lights.add("Home01", "1234", 2, 0x03); // a CCT light in the mesh Home01 / 1234
 *   ... the app scans, connects and logs in through MeshAdapter as it does on a phone ...
 *   a.isOn(); a.getLevel(); a.getGroups(); ...           // the light's state
 *   lights.close();                                      // in @After: stops advertising
 * </pre>
 * Each light gets the MAC AA:BB:CC:DD:EE:nn (nn = 01, 02, ... in order of add) and advertises every
 * 50 ms to each running LE scan. The app's connectGatt reaches the light at once (the light connects
 * the link itself), and the light answers each write synchronously on the writing thread. Main
 * types: 0x02 dimmable, 0x03 CCT, 0x04 RGB, 0x05 RGBW, 0x06 RGBWC, 0x11 one-key, 0x20 gateway, ...
 */
public final class MeshLights {

    private static final long ADVERTISING_INTERVAL = 50;

    private final BluetoothAdapter adapter;
    private final List<MeshLight> lights = new CopyOnWriteArrayList<>();
    private final Thread advertiser;
    private volatile boolean running = true;

    private MeshLights() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        advertiser = new Thread(new Runnable() {
            @Override
            public void run() {
                advertise();
            }
        }, "MeshLights advertiser");
        advertiser.setDaemon(true);
        advertiser.start();
    }

    /** Turns Bluetooth on and starts the air the lights advertise in. */
    public static MeshLights start() {
        return new MeshLights();
    }

    /** A new light in the mesh meshName / password at the given mesh address. */
    public MeshLight add(String meshName, String password, int address, int mainType) {
        String mac = String.format(Locale.ROOT, "AA:BB:CC:DD:EE:%02X", lights.size() + 1);
        MeshLight light = new MeshLight(this, adapter.getRemoteDevice(mac), meshName, password, address, mainType);
        lights.add(light);
        return light;
    }

    public List<MeshLight> getLights() {
        return Collections.unmodifiableList(lights);
    }

    /** Stops advertising. */
    public void close() {
        running = false;
        advertiser.interrupt();
        try {
            advertiser.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The lights of one mesh, the ones a connected light reaches. */
    List<MeshLight> meshOf(String meshName, String password) {
        List<MeshLight> mesh = new ArrayList<>();
        for (MeshLight light : lights) {
            if (light.inMesh(meshName, password)) {
                mesh.add(light);
            }
        }
        return mesh;
    }

    private void advertise() {
        while (running) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            Set<ScanCallback> scans = Collections.emptySet();
            try {
                if (scanner != null) {
                    scans = shadowOf(scanner).getScanCallbacks();
                }
            } catch (ConcurrentModificationException e) {
                // a scan started at that moment: next round
            }
            for (ScanCallback scan : scans) {
                for (MeshLight light : lights) {
                    scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, light.advert());
                }
            }
            try {
                Thread.sleep(ADVERTISING_INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
