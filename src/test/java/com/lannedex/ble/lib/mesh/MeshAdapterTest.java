/*
 * Runs MeshAdapter against lights from MeshLights under Robolectric, covering login, a refused
 * password, switch and level commands, group changes and reads answered by sub-code. Each test
 * adds lights and scans with one mesh name and password. A single callback turns every
 * notification and disconnect into an entry of the events queue. The await helper drains that
 * queue until it meets a given opcode from a given address, so tests alternate calls on the
 * MeshController with waits for the answer they expect. setUp starts the lights before the
 * adapter, and tearDown stops the adapter before closing them.
 */
package com.lannedex.ble.lib.mesh;

import android.app.Application;

import com.lannedex.ble.lib.command.Command;
import com.lannedex.hosts.MeshLight;
import com.lannedex.hosts.MeshLights;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Scan, login and commands through MeshAdapter / MeshController as AppMesh drives them, against stand-in lights. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeshAdapterTest {

    /**
     * Stands in the opcode slot for disconnect events; 0x100 lies outside -128..127, the only
     * values a byte cast can give, so await can never match it.
     */
    private static final int DISCONNECT = 0x100;

    private MeshLights lights;
    /**
     * Made anew in setUp for each test; the callback reads this field when a connection comes up.
     */
    private MeshAdapter adapter;
    /** Each event: opcode (or DISCONNECT), source address (or reason), the 10 parameter bytes. */
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

    /**
     * Used by every scan; errors, status changes and command responses are ignored, so tests only
     * ever see notifications and disconnects.
     */
    private final MeshAdapter.Callback callback = new MeshAdapter.Callback() {
        @Override
        public void onConnect(MeshController controller) {
            // Notifications are switched on as soon as a connection exists, and login and every
            // await below depend on receiving them.
            adapter.startNotify();
        }

        @Override
        public void onDisconnect(MeshController controller, int reason) {
            // The reason takes the address slot and the parameter slot stays null, so readers must
            // check event[0] before using event[2].
            events.add(new Object[]{DISCONNECT, reason, null});
        }

        @Override
        public void onNotify(MeshPeripheral peripheral, int mode, int commandId, int vendorId, byte[] data) {
            // Indices in the tests count from byte 10 of data, so info[0] in the status test is
            // data[10]; a data array shorter than 20 bytes would throw here.
            events.add(new Object[]{commandId, vendorId, Arrays.copyOfRange(data, 10, 20)});
        }

        @Override
        public void onError(int errorCode) {
        }

        @Override
        public void onStatusChanged(MeshController controller, int mode, int oldStatus, int newStatus) {
        }

        @Override
        public boolean onLeScan(MeshPeripheral peripheral, int mode, byte[] scanRecord) {
            return false;
        }

        @Override
        public void onCommandResponse(MeshPeripheral peripheral, int mode, Command operation, boolean isSuccess) {
        }
    };

    @Before
    public void setUp() {
        lights = MeshLights.start();
        adapter = new MeshAdapter();
        adapter.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        adapter.stop();
        lights.close();
    }

    private void scan(String name, String password) {
        adapter.scan(Collections.singletonList(new MeshParameters(name, password)), true, callback);
    }

    /** The parameters of the next notification with this opcode and source; fails after 5 s. */
    private byte[] await(int opcode, int addr) throws InterruptedException {
        // One 5000 ms deadline covers the whole wait, so events discarded along the way use up the
        // same budget rather than restarting it.
        long end = System.currentTimeMillis() + 5000;
        Object[] event;
        // poll returns null once the remaining time is used up, which ends the loop; every event
        // that does not match is dropped for good.
        while ((event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            // The opcode is cast to byte before comparing, so 0xDC is matched as -36 and 0xEB as
            // -21 against commandId.
            if ((int) event[0] == (byte) opcode && (int) event[1] == addr) {
                return (byte[]) event[2];
            }
        }
        throw new AssertionError(String.format("no 0x%X from %d", opcode, addr));
    }

    /**
     * Waits for the 0xDC notification from the light's own address before returning the
     * controller, so commands sent afterwards go over a logged-in link.
     */
    private MeshController login(MeshLight light) throws InterruptedException {
        scan(light.getMeshName(), light.getPassword());
        await(0xDC, light.getAddress());
        return adapter.getMeshController();
    }

    @Test
    public void scanLogsInToALightOfItsMeshAndReadsItsStatus() throws Exception {
        // A light of another mesh is added so the test can show that the scan connects only to the
        // one whose name and password were given.
        MeshLight factory = lights.add("LEMesh", "5188", 1, 0x04);
        MeshLight home = lights.add("Home01", "1234", 5, 0x04);

        MeshController controller = login(home);

        assertTrue(controller.isLogin());
        assertTrue(home.isConnected());
        assertFalse(factory.isConnected());
        MeshPeripheral peripheral = controller.getMeshPeripheral();
        assertArrayEquals(home.getMacBytes(), peripheral.getMacBytes());
        // Sends address 5 and the first three bytes of the light's MAC.
        controller.getStatus(5, Arrays.copyOf(home.getMacBytes(), 3));
        byte[] info = await(0xEB, 5);
        // The answer starts with sub-code 0xF1, then the fourth value given to lights.add, and
        // bytes 4 to 9 repeat the MAC.
        assertEquals((byte) 0xF1, info[0]);
        assertEquals(0x04, info[1]);
        assertArrayEquals(peripheral.getMacBytes(), Arrays.copyOfRange(info, 4, 10));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        lights.add("Home01", "9999", 5, 0x04);

        scan("Home01", "1234");

        // A plain poll is used because the expected event is the disconnect, which await skips.
        Object[] event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull(event);
        assertEquals(DISCONNECT, event[0]);
        assertEquals(MeshAdapter.ERROR_CODE_LOGIN_FAIL, event[1]);
        assertFalse(adapter.getMeshController().isLogin());
    }

    @Test
    public void aCommandChangesTheLightAndItsStatusComesBack() throws Exception {
        MeshLight light = lights.add("Home01", "1234", 5, 0x02);
        MeshController controller = login(light);

        // Address 5, level 0x40, switched off; the status comes back with 0 in byte 3 and 0x40 in
        // byte 4.
        controller.callSwitchAndLevel(5, 0x40, false);

        byte[] status = await(0xDC, 5);
        assertEquals(0, status[3]);
        assertEquals(0x40, status[4]);
        assertFalse(light.isOn());
        assertEquals(0x40, light.getLevel());

        // Neither call takes an address, yet the light at 5 still answers each with a 0xDC
        // notification, and waiting for it orders the isOn checks.
        controller.changeOpen();  // all lights
        await(0xDC, 5);
        assertTrue(light.isOn());
        controller.changeClose();
        await(0xDC, 5);
        assertFalse(light.isOn());
    }

    @Test
    public void groupAddAndRemoveReachTheLight() throws Exception {
        MeshLight light = lights.add("Home01", "1234", 5, 0x04);
        MeshController controller = login(light);

        // Group 0x8003 comes back as 3 in the first byte of the 0xD4 answer, and the light lists
        // 0x8003 among its groups.
        controller.updateGroup(5, 0x8003, true);
        controller.getGroup(5);
        assertEquals(3, await(0xD4, 5)[0]);
        assertEquals(Collections.singletonList(0x8003), light.getGroups());

        controller.callSwitch(0x8003, false);
        await(0xDC, 5);
        assertFalse(light.isOn());

        // The removal is sent to the group address 0x8003 rather than to address 5; afterwards the
        // first byte reads 0xFF and no groups are left.
        controller.updateGroup(0x8003, 0x8003, false);
        controller.getGroup(5);
        assertEquals((byte) 0xFF, await(0xD4, 5)[0]);
        assertTrue(light.getGroups().isEmpty());
    }

    @Test
    public void requestsAreAnsweredByTheirSubCode() throws Exception {
        MeshLight light = lights.add("Home01", "1234", 5, 0x04);
        MeshController controller = login(light);

        // All three writes go out before any read; replies are matched only by opcode and address,
        // so the order of the reads is what pairs each reply with its request.
        controller.modifyDeviceName(5, "Desk");
        controller.switchPowerMemory(5, false);
        controller.addAlarm(5, new byte[]{0, 0, 0x01, 0x7F, 7, 30, 1, 0, 0, 0});

        controller.getDeviceName(5);
        byte[] name = await(0xEB, 5);
        assertEquals((byte) 0xF0, name[0]);
        assertEquals("Desk", new String(name, 1, 4, StandardCharsets.UTF_8));
        controller.getPowerMemory(5);
        // The false passed to switchPowerMemory is read back as 1 after the sub-code 0xF2.
        assertArrayEquals(new byte[]{(byte) 0xF2, 1}, Arrays.copyOf(await(0xEB, 5), 2));
        controller.getAlarmAllIds(5);
        assertArrayEquals(new byte[]{(byte) 0xAA, 1, 0}, Arrays.copyOf(await(0xE7, 5), 3));
    }
}
