/*
 * Drives the SDK's local-network gateway features end to end under Robolectric. Each test starts a
 * GatewayDevice on loopback, then initialises and starts the SDK with listeners that append state
 * changes, gateway events, passthroughs and data-point lists to the shared EVENTS list. The test
 * then runs tasks and checks both the task results and what the gateway recorded on its side. The
 * helper run turns any task builder into a blocking call, and await polls a condition while idling
 * the main looper. Tests that need a sub-device register a node on the gateway before addGateway,
 * then scan and pair it through addSubDevice.
 */
package cn.aldevia.sdk.v5;

import android.app.Application;
import android.os.Looper;

import cn.aldevia.sdk.common.BaseLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalAddOrUpdateTriggerTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalExecuteTriggerTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalGetAttributeTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalGetStatusTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalGetTriggerTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalRemoveTriggerTask;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalSetAttributeTask;
import cn.aldevia.sdk.core.model.XLinkCategory;
import cn.aldevia.sdk.core.model.XLinkDeviceAttribute;
import cn.aldevia.sdk.core.model.XLinkDeviceStatus;
import cn.aldevia.sdk.core.model.XLinkTrigger;
import cn.aldevia.sdk.core.model.XLinkTriggerDataPointAction;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.gateway.HandleCategoryAction;
import cn.aldevia.sdk.v5.module.gateway.HandleDeviceCategoryAction;
import cn.aldevia.sdk.v5.module.gateway.HandleTriggerAction;
import cn.aldevia.sdk.v5.module.gateway.XLinkGatewayCategoryDeviceHandleTask;
import cn.aldevia.sdk.v5.module.gateway.XLinkGatewayCategoryHandleTask;
import cn.aldevia.sdk.v5.module.gateway.XLinkGatewayCategorySetDataPointTask;
import cn.aldevia.sdk.v5.module.gateway.XLinkGatewayPassthroughTask;
import cn.aldevia.sdk.v5.module.gateway.XLinkGatewaySetTimeTask;
import cn.aldevia.sdk.v5.module.datapoint.XLinkGetDataPointTask;
import cn.aldevia.sdk.v5.module.datapoint.XLinkSetDataPointTask;
import cn.aldevia.sdk.v5.util.XLinkGatewayDeviceHelper;
import java.nio.charset.StandardCharsets;
import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkGatewayEvent;
import cn.aldevia.sdk.core.model.XLinkPassThrough;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.listener.XLinkDeviceStateListener;
import cn.aldevia.sdk.v5.listener.XLinkScanDeviceListener;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.connection.XLinkGatewayGetSubDeviceListTask;
import cn.aldevia.sdk.v5.module.connection.XLinkGatewayGetSubDeviceTicketTask;
import cn.aldevia.sdk.v5.module.connection.XLinkGatewayScanSubDevicesTask;
import cn.aldevia.sdk.v5.module.connection.XLinkGatewayUnpairSubDeviceTask;
import cn.aldevia.sdk.v5.module.connection.XLinkGetTicketTask;
import cn.aldevia.sdk.v5.module.connection.XLinkScanDeviceTask;
import cn.aldevia.sdk.v5.module.http.XLinkGatewaySyncSubDeviceListTask;
import cn.aldevia.sdk.v5.module.main.XLinkGatewayConfig;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;
import cn.aldevia.sdk.v5.module.subscription.XLinkAddDeviceTask;
import cn.aldevia.sdk.v5.module.subscription.XLinkGatewayAddSubDeviceTask;
import cn.aldevia.wrapper.XLinkAndroidSDK;

import com.lannedex.hosts.GatewayDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's LAN jobs through XLinkSDK and its tasks, as a caller starts them, against the stand-in
 * gateway on loopback. XLinkSDK is initialised once per process (here: per Robolectric sandbox;
 * the app's tests init it in the one they share, so this class asks for its own, with an
 * instrumented package that holds nothing), with a gateway config whose listeners record into
 * EVENTS. Each add waits for the SDK's next discovery round (every 10 s).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "cn.aldevia.none")
public class LanGatewayTest {

    /**
     * Product id of the gateway: it starts the GatewayDevice, filters the scan and goes into
     * scanned(), so the SDK sees one consistent device.
     */
    private static final String PID = "160fa8b7889e03e9160fa8b7889e6601";
    /**
     * Also the key DeviceHelper.isPairingSessionValid is queried with after the gateway is reset.
     */
    private static final String MAC = "A0B1C2D3E4F5";
    /**
     * Set on the gateway only after its reset; the wrong-pin attempt sends 4321, which differs
     * from it.
     */
    private static final short PIN = 1234;
    /**
     * Product id of every sub-device node; it filters the sub-device scan and keys the category
     * data-point map and the trigger action.
     */
    private static final String LIGHT_PID = "160fa8b7889e03e9160fa8b7889e7701";
    /**
     * Copy-on-write because SDK listeners append from their own threads while the test thread
     * streams over it inside await.
     */
    private static final List<Object> EVENTS = new CopyOnWriteArrayList<>();

    private GatewayDevice gateway;

    @Before
    public void setUp() throws Exception {
        // A fresh gateway per test, started before the SDK is initialised and started against it.
        gateway = GatewayDevice.start(PID, MAC);
        // Cleared before init so each test only sees events raised since its own setUp.
        EVENTS.clear();
        // Callbacks map onto EVENTS as follows: a state change adds the XDevice.State, gateway
        // events and passthroughs add each element, and a data callback adds the whole point list.
        // That is why tests look for List entries when waiting for data points.
        XLinkAndroidSDK.init(new XLinkGatewayConfig.Builder()
                .setLogConfig(new BaseLog.Config().setDebugLevel(BaseLog.WARN))
                .setDeviceStateListener(new XLinkDeviceStateListener() {
                    @Override
                    public void onDeviceStateChanged(XDevice device, XDevice.State state) {
                        EVENTS.add(state);
                    }

                    // Device changes are not recorded; no test waits for them.
                    @Override
                    public void onDeviceChanged(XDevice device, XDevice.Event event) {
                    }
                })
                .setGatewayEventListener((device, events, from) -> EVENTS.addAll(events))
                .setPassthroughListener((device, passThroughs, from) -> EVENTS.addAll(passThroughs))
                .setDataListener((device, points) -> EVENTS.add(points))
                .build());
        XLinkAndroidSDK.start();
    }

    @After
    public void tearDown() {
        // The SDK is stopped before the gateway closes, the reverse of setUp's order.
        XLinkAndroidSDK.stop();
        gateway.close();
    }

    /** Waits (running the main looper, where the SDK reports) until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 20 s real-time deadline; once it passes, the assertTrue fails the test with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advancing the Robolectric main looper runs the SDK callbacks posted to it; without
            // this, listeners would never fire. The real sleep gives the SDK's background threads
            // time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * Returns null on an empty list, which never equals the State values the tests compare it
     * against.
     */
    private static Object lastEvent() {
        return EVENTS.isEmpty() ? null : EVENTS.get(EVENTS.size() - 1);
    }

    /** Starts the task the builder makes through XLinkSDK and waits for its result; its error fails. */
    private static <V> V run(Task.Builder<? extends Task<V>, ?, V> builder) throws Exception {
        // Slot 0 holds the result and slot 1 holds Boolean.TRUE or the error. Completion is
        // flagged separately, so a task that completes with null still ends the wait.
        final Object[] outcome = new Object[2];
        builder.setListener(new TaskListenerAdapter<V>() {
            @Override
            public void onComplete(Task<V> task, V result) {
                outcome[0] = result;
                outcome[1] = Boolean.TRUE;
            }

            @Override
            public void onError(Task<V> task, Throwable error) {
                outcome[1] = error;
            }
        });
        XLinkSDK.startTask(builder.build());
        // Any non-null slot 1 ends the wait, whether the task completed or failed.
        await(() -> outcome[1] != null);
        if (outcome[1] instanceof Throwable) {
            // The SDK error becomes the cause, which callers unwrap with getCause to read its
            // error code.
            throw new AssertionError(outcome[1]);
        }
        @SuppressWarnings("unchecked") V result = (V) outcome[0];
        return result;
    }

    /** The gateway as the scan reports it. */
    private static XDevice scanned() {
        // Built by hand with the gateway's MAC, product id and protocol version 6, so an add can
        // run without scanning first.
        XDevice device = new XDevice();
        device.setMacAddress(MAC);
        device.setProductId(PID);
        device.setProtocolVersion((byte) 6);
        return device;
    }

    /** The gateway added locally (no cloud subscription), connected. */
    private XDevice addGateway() throws Exception {
        // No subscription keeps the add on the LAN. The 20 s timeout leaves room for a whole 10 s
        // discovery round.
        XDevice added = run(XLinkAddDeviceTask.newBuilder().setXDevice(scanned()).setNeedSubscription(false).setTimeout(20000));
        // The device manager's instance, looked up by tag, is the one whose local connection state
        // is polled and returned.
        XDevice managed = XLinkSDK.getDeviceManager().getDevice(added.getDeviceTag());
        await(() -> managed.getLocalConnectionState() == XDevice.State.CONNECTED);
        return managed;
    }

    private XDevice addSubDevice(XDevice gatewayDevice, GatewayDevice.Node node) throws Exception {
        final List<XDevice> found = new CopyOnWriteArrayList<>();
        // Filters the scan to the node's product id; each batch the listener receives is appended
        // to found.
        Task<List<XDevice>> scan = XLinkGatewayScanSubDevicesTask.newBuilder().setXDevice(gatewayDevice)
                .setProductIds(Collections.singletonList(node.getProductId())).setSearchSubDevicesListener(found::addAll)
                .build();
        XLinkSDK.startTask(scan);
        // Waits for the first batch, then cancels the scan so it does not keep running beside the
        // pairing.
        await(() -> !found.isEmpty());
        scan.cancel();
        // Takes the first result; each test registers only one node, so there is only one
        // sub-device to find.
        XDevice sub = found.get(0);
        // Pairs through the gateway, locally only, within 10 s; the returned XDevice is the paired
        // sub-device.
        return run(XLinkGatewayAddSubDeviceTask.newBuilder().setXDevice(gatewayDevice).setTargetDevice(sub)
                .setNeedSubscription(false).setTimeout(10000));
    }

    @Test
    public void scanFindsTheGateway() throws Exception {
        final List<XDevice> found = new CopyOnWriteArrayList<>();
        // A 15 s scan filtered by PID; it is cancelled as soon as one result arrives, so the
        // timeout only bounds a failing run.
        XLinkScanDeviceTask task = XLinkScanDeviceTask.newBuilder().setProductIds(PID).setTimeout(15000)
                .setScanDeviceListener(new XLinkScanDeviceListener() {
                    @Override
                    public void onScanResult(XDevice device) {
                        found.add(device);
                    }

                    @Override
                    public void onComplete(Void result) {
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError(XLinkCoreException e) {
                    }
                }).build();
        XLinkSDK.startTask(task);
        await(() -> !found.isEmpty());
        task.cancel();
        assertEquals(MAC, found.get(0).getMacAddress());
    }

    @Test
    public void gatewayAddedLocallyTracksItsStateAndGivesItsTicketAndDataPoints() throws Exception {
        XDevice device = addGateway();
        // The gateway side must show both a pairing and an open session once the add has
        // connected.
        assertTrue(gateway.isPaired() && gateway.hasSession());
        await(() -> EVENTS.contains(XDevice.State.CONNECTED));
        // The ticket fetched over the LAN must match, byte for byte, the one the gateway holds.
        assertArrayEquals(gateway.ticket(), run(XLinkGetTicketTask.newBuilder().setXDevice(device)));

        // The app's points: 1 on/off, 2 the bind table (set by the device, synced to the app).
        run(XLinkSetDataPointTask.newBuilder().setXDevice(device)
                .setDataPoints(Collections.singletonList(new XLinkDataPoint(1, DataPointValueType.BOOL, true))));
        // The on/off set by the SDK must reach the gateway's point 1.
        assertEquals(true, gateway.dataPoint(1).getValue());
        byte[] bindTable = {1, 5, 0x34, 0x12};
        // A device-side change is pushed to the SDK. The await matches a data callback list of
        // exactly one point with index 2.
        gateway.putDataPoint(new XLinkCoreDataPoint(2, DataPointValueType.BYTE_ARRAY, bindTable));
        await(() -> EVENTS.stream().anyMatch(e -> e instanceof List && ((List<?>) e).size() == 1
                && ((XLinkDataPoint) ((List<?>) e).get(0)).getIndex() == 2));
        // A full read is expected to list point 1 first and point 2 second.
        List<XLinkDataPoint> points = run(XLinkGetDataPointTask.newBuilder().setXDevice(device));
        assertEquals(true, points.get(0).getValue());
        assertArrayEquals(bindTable, (byte[]) points.get(1).getValue());

        XLinkSDK.disconnectLocal(device);
        // lastEvent, not contains, because the list already holds earlier states; only the newest
        // must be DISCONNECTED.
        await(() -> lastEvent() == XDevice.State.DISCONNECTED);
        XLinkSDK.connectLocal(device);
        // Polled on the device rather than on EVENTS, which already holds a CONNECTED from the
        // first connect.
        await(() -> device.getLocalConnectionState() == XDevice.State.CONNECTED);
    }

    @Test
    public void subDevicesScannedPairedListedAndUnpaired() throws Exception {
        // Registered before the gateway is added, so it is present when the sub-device scan runs.
        GatewayDevice.Node light = gateway.addSubDevice(LIGHT_PID, "C0FFEE000001");
        XDevice device = addGateway();
        XDevice sub = addSubDevice(device, light);
        assertTrue(light.isPaired());
        assertEquals(light.getDeviceId(), sub.getDeviceId());
        // The sub-device ticket comes through the gateway and must equal the node's own.
        assertArrayEquals(light.ticket(), run(XLinkGatewayGetSubDeviceTicketTask.newBuilder().setXDevice(device)
                .setTargetDevice(sub)));
        // With an empty ticket, the request fails. run's AssertionError is caught, and its cause
        // carries the SDK error code checked below.
        light.setTicket(new byte[0]);
        AssertionError noTicket = assertThrows(AssertionError.class,
                () -> run(XLinkGatewayGetSubDeviceTicketTask.newBuilder().setXDevice(device).setTargetDevice(sub)));
        assertEquals(400316, XLinkErrorCodeHelper.getErrorCodeFromException(noTicket.getCause()));
        // The gateway's sub-device list must report the node's MAC.
        List<XLinkCoreDevice> listed = run(XLinkGatewayGetSubDeviceListTask.newBuilder().setXDevice(device));
        assertEquals("C0FFEE000001", listed.get(0).getMacAddress());
        // Syncing the sub-device list must yield the one paired node.
        List<XDevice> synced = run(XLinkGatewaySyncSubDeviceListTask.newBuilder().setXDevice(device));
        assertEquals(1, synced.size());

        run(XLinkGatewayUnpairSubDeviceTask.newBuilder().setXDevice(device).setTargetDevice(sub));
        // Unpairing through the gateway must clear the node's paired flag.
        assertFalse(light.isPaired());
    }

    @Test
    public void passthroughCategoriesAndTriggers() throws Exception {
        // Each test gives its node a different MAC from the other tests.
        GatewayDevice.Node light = gateway.addSubDevice(LIGHT_PID, "C0FFEE000002");
        XDevice device = addGateway();
        XDevice sub = addSubDevice(device, light);

        run(XLinkGatewayPassthroughTask.newBuilder().setXDevice(device)
                .setPassThrough(new XLinkPassThrough().setType(XLinkPassThrough.TYPE_UTF8_STRING).setPayload("scene 1")));
        // The gateway records each passthrough as raw bytes; the first one decodes back to the
        // UTF-8 payload.
        assertEquals("scene 1", new String(gateway.getPassthroughs().get(0), StandardCharsets.UTF_8));
        // A gateway-originated passthrough must reach the passthrough listener, which appends each
        // XLinkPassThrough to EVENTS.
        gateway.passthrough(XLinkPassThrough.TYPE_UTF8_STRING, "button 2".getBytes(StandardCharsets.UTF_8));
        await(() -> EVENTS.stream().anyMatch(e -> e instanceof XLinkPassThrough
                && "button 2".equals(((XLinkPassThrough) e).getPayload())));

        // ADD returns a list; its first entry carries the category id that GET must report back.
        XLinkCategory room = run(XLinkGatewayCategoryHandleTask.newBuilder().setXDevice(device)
                .setAction(HandleCategoryAction.ADD).setCategory(XLinkCategory.newBuilder().setName("Hall")
                        .setType(XLinkCategory.CATEGORY_TYPE_ROOM).build())).get(0);
        List<XLinkCategory> categories = run(XLinkGatewayCategoryHandleTask.newBuilder().setXDevice(device)
                .setAction(HandleCategoryAction.GET));
        assertEquals("Hall", categories.get(0).getName());
        assertEquals(room.getCategoryId(), categories.get(0).getCategoryId());
        run(XLinkGatewayCategoryDeviceHandleTask.newBuilder().setXDevice(device).setCategory(room)
                .setAction(HandleDeviceCategoryAction.ADD).setTargetDevices(Collections.singletonList(sub)));
        // SYNC_LIST needs only the category's id and name. The result maps each member's MAC to
        // its product id.
        XLinkCategory synced = run(XLinkGatewayCategoryDeviceHandleTask.newBuilder().setXDevice(device)
                .setCategory(XLinkCategory.newBuilder().setCategoryId(room.getCategoryId()).setName("Hall").build())
                .setAction(HandleDeviceCategoryAction.SYNC_LIST));
        assertEquals(LIGHT_PID, synced.getDeviceMacPidMap().get("C0FFEE000002"));
        // Data points are addressed per product id inside the category, so the light's point 1
        // becomes true.
        run(XLinkGatewayCategorySetDataPointTask.newBuilder().setXDevice(device).setCategory(room)
                .setPidDataPointMap(Collections.singletonMap(LIGHT_PID,
                        Collections.singletonList(new XLinkDataPoint(1, DataPointValueType.BOOL, true)))));
        assertEquals(true, light.dataPoint(1).getValue());

        // The trigger's one action sets point 1 of the light, by MAC and product id, to false.
        XLinkTrigger off = new XLinkTrigger(0, true, "off", new byte[0]).addAction(new XLinkTriggerDataPointAction(
                "C0FFEE000002", LIGHT_PID, Collections.singletonList(new XLinkCoreDataPoint(1, DataPointValueType.BOOL, false))));
        // ADD returns the trigger id that the later execute and remove tasks take.
        int id = run(XLinkGatewayLocalAddOrUpdateTriggerTask.newBuilder().setCoreDevice(device)
                .setAction(HandleTriggerAction.ADD).setTrigger(off));
        List<XLinkTrigger> triggers = run(XLinkGatewayLocalGetTriggerTask.newBuilder().setCoreDevice(device));
        assertEquals("off", triggers.get(0).getName());
        run(XLinkGatewayLocalExecuteTriggerTask.newBuilder().setCoreDevice(device).setTriggerId(id));
        // Running the trigger flips point 1 from the true set through the category to false.
        assertEquals(false, light.dataPoint(1).getValue());
        run(XLinkGatewayLocalRemoveTriggerTask.newBuilder().setCoreDevice(device).setTriggerId(id));
        // After removal, the trigger list must be empty.
        assertTrue(run(XLinkGatewayLocalGetTriggerTask.newBuilder().setCoreDevice(device)).isEmpty());
    }

    @Test
    public void timeAttributesStatusAndEvents() throws Exception {
        GatewayDevice.Node light = gateway.addSubDevice(LIGHT_PID, "C0FFEE000003");
        XDevice device = addGateway();
        XDevice sub = addSubDevice(device, light);

        // Timezone 8 and a millisecond timestamp; the gateway must store both values exactly as
        // sent.
        run(XLinkGatewaySetTimeTask.newBuilder().setXDevice(device).setTimezone(8).setTimestamp(1700000000000L));
        assertEquals(1700000000000L, gateway.getTime());
        assertEquals(8, gateway.getTimezone());

        byte[] name = "porch".getBytes(StandardCharsets.UTF_8);
        run(XLinkGatewayLocalSetAttributeTask.newBuilder().setCoreDevice(device)
                .setAttributes(Collections.singletonList(new XLinkDeviceAttribute((byte) 1, (short) name.length, name))));
        assertArrayEquals(name, gateway.attribute(1));
        List<XLinkDeviceAttribute> attributes = run(XLinkGatewayLocalGetAttributeTask.newBuilder().setCoreDevice(device)
                .setAttributeType(1));
        assertArrayEquals(name, attributes.get(0).value);
        XLinkDeviceStatus status = run(XLinkGatewayLocalGetStatusTask.newBuilder().setCoreDevice(device));
        // Only this SDK has paired with the gateway, so one paired client is expected.
        assertEquals(1, status.pairedClient);

        // Changing the node's state must reach the SDK's sub-device hardware state and also raise
        // a gateway event of type 6.
        light.setState(3);
        await(() -> XLinkGatewayDeviceHelper.getSubDeviceHardwareState(sub.getDeviceTag()) == 3);
        assertTrue(EVENTS.stream().anyMatch(e -> e instanceof XLinkGatewayEvent && ((XLinkGatewayEvent) e).type == 6));
    }

    @Test
    public void resetGatewayIsPairedAgainAndRefusesAWrongPin() throws Exception {
        XDevice device = addGateway();
        // Disconnected first, so the reset happens while the SDK holds no live session.
        XLinkSDK.disconnectLocal(device);
        await(() -> lastEvent() == XDevice.State.DISCONNECTED);
        // The reset gateway no longer holds its pairing and now requires PIN.
        gateway.reset();
        gateway.setPinCode(PIN);

        // The reset gateway refuses the session of the pairing it forgot: the SDK drops that pairing.
        XLinkSDK.connectLocal(device);
        await(() -> !DeviceHelper.isPairingSessionValid(MAC));

        // A hand-built listener instead of run, since only the error matters and run would turn it
        // into a thrown AssertionError.
        final Throwable[] refused = new Throwable[1];
        XLinkSDK.startTask(XLinkAddDeviceTask.newBuilder().setXDevice(device).setNeedSubscription(false)
                .setPinCode((short) 4321).setTimeout(1000).setListener(new TaskListenerAdapter<XDevice>() {
                    @Override
                    public void onError(Task<XDevice> task, Throwable error) {
                        refused[0] = error;
                    }
                }).build());
        await(() -> refused[0] != null);
        // The refused attempt must leave the gateway unpaired.
        assertFalse(gateway.isPaired());

        // the right pin, for the gateway as the scan reports it: its client is connected already
        run(XLinkAddDeviceTask.newBuilder().setXDevice(scanned()).setNeedSubscription(false).setPinCode(PIN));
        // With the right PIN, pairing and a session must both be back.
        assertTrue(gateway.isPaired() && gateway.hasSession());
    }
}
