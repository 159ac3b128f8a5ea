/*
 * Exercises the SDK's cloud side end to end. A CloudHost REST server and a CloudBroker MQTT broker
 * start once per class, and the SDK is configured against them without SSL. Every SDK listener
 * funnels into the EVENTS queue, which tests drain through next to wait for one kind of event.
 * Each test starts the SDK, registers a user with a fresh mail address and ends with
 * logoutAndStop. run turns a task builder into a blocking call, and syncedDevice sets up a
 * cloud-subscribed device synced into the device manager.
 */
package cn.aldevia.sdk.v5;

import cn.aldevia.restful.XLinkRestfulEnum;
import cn.aldevia.restful.XLinkRestfulError;
import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.restful.api.CommonQuery;
import cn.aldevia.restful.api.app.ApplicationApiProxy;
import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.restful.api.app.HomeApi;
import cn.aldevia.restful.api.app.UserMessageApi;
import cn.aldevia.restful.api.app.XFileApi;
import cn.aldevia.restful.api.plugin.PluginTypeEnum;
import cn.aldevia.restful.api.app.UserApi;
import cn.aldevia.restful.api.app.UserAuthApi;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.cloud.XLinkCloudGetTask;
import cn.aldevia.sdk.core.java.cloud.XLinkCoreSubscribeCombineTask;
import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.v5.manager.XLinkCloudConnectionManager;
import cn.aldevia.sdk.v5.manager.XLinkSendDataPolicy;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.connection.XLinkGetTicketTask;
import cn.aldevia.sdk.v5.module.datapoint.XLinkGetDataPointMetaInfoTask;
import cn.aldevia.sdk.v5.module.datapoint.XLinkGetDataPointTask;
import cn.aldevia.sdk.v5.module.datapoint.XLinkProbeDataPointTask;
import cn.aldevia.sdk.v5.module.datapoint.XLinkSetDataPointTask;
import cn.aldevia.sdk.v5.module.http.XLinkRefreshTokenTask;
import cn.aldevia.sdk.v5.module.http.XLinkRemoveDeviceTask;
import cn.aldevia.sdk.v5.module.http.XLinkSyncDeviceListTask;
import cn.aldevia.sdk.v5.module.share.XLinkHandleShareDeviceTask;
import cn.aldevia.sdk.v5.module.share.XLinkShareDeviceTask;
import cn.aldevia.sdk.common.handler.XLinkHandlerHelper;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.listener.XLinkCloudListener;
import cn.aldevia.sdk.v5.listener.XLinkUserListener;
import cn.aldevia.sdk.v5.manager.CloudConnectionState;
import cn.aldevia.sdk.v5.model.EventNotify;
import cn.aldevia.sdk.v5.module.http.XLinkUserAuthorizeTask;
import cn.aldevia.sdk.v5.module.main.XLinkConfig;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import com.lannedex.hosts.CloudBroker;
import com.lannedex.hosts.CloudHost;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The SDK's cloud jobs through XLinkSDK and its tasks, as a caller starts them, against the
 * stand-in cloud (CloudHost REST + CloudBroker MQTT on loopback). XLinkSDK is initialised once per
 * process, so one config serves every test; each test starts the SDK and logs a new user in.
 */
public class XLinkSDKCloudTest {

    /**
     * Product id shared by the cloud's data-point template and every device the tests add.
     */
    private static final String PID = "160fa8b7889e03e9160fa8b7889e6601";
    /**
     * Incremented once per test, so mails are unique. Its current value also ends the device MACs
     * as two hex digits, e.g. 3 gives "03".
     */
    private static final AtomicInteger USERS = new AtomicInteger();
    /**
     * A blocking queue so next can wait with a timeout. It mixes cloud states, event notifies,
     * logout reasons and data-point lists.
     */
    private static final BlockingQueue<Object> EVENTS = new LinkedBlockingQueue<>();
    private static CloudHost cloud;
    private static CloudBroker broker;

    private String mail;
    private int uid;

    @BeforeClass
    public static void initSdk() throws Exception {
        cloud = CloudHost.start();
        broker = CloudBroker.start(cloud);
        // Defines data point 1, named "power", in the product's template; the meta-info test reads
        // its type back.
        cloud.addDataPoint(PID, 1, "power", 1);
        // Installed before init, so the handler helper is in place before the SDK posts anything.
        XLinkHandlerHelper.getInstance().setHandlerHelperable(new JvmHandlers());
        XLinkSDK.init(XLinkConfig.newBuilder()
                .setApiServer(cloud.url(), cloud.port())
                .setCloudServer(broker.host(), broker.port())
                .setEnableSSL(false)
                .setXLinkCloudListener(new XLinkCloudListener() {
                    @Override
                    public void onCloudStateChanged(CloudConnectionState state) {
                        EVENTS.add(state);
                    }

                    @Override
                    public void onEventNotify(EventNotify eventNotify) {
                        EVENTS.add(eventNotify);
                    }
                })
                .setUserListener(EVENTS::add)
                .setDataListener((device, points) -> EVENTS.add(points))
                .setPluginId(PluginTypeEnum.FEEDBACK, "feedback-plugin")
                .build());
        if (XLinkRestful.isInitialized()) {
            // XLinkSDK.start inits XLinkRestful only once a process; another test class made that init
            XLinkRestful.init(XLinkSDK.getConfig().getXLinkApiConfig().getServerHost(), XLinkUserManager.getInstance(),
                    XLinkUserManager.getInstance(), null, false);
        }
    }

    @Before
    public void startWithNewUser() throws Exception {
        // Cleared before start, so leftovers from the previous test cannot satisfy next.
        EVENTS.clear();
        XLinkSDK.start();
        mail = "user" + USERS.incrementAndGet() + "@mesh.example";
        // The cloud assigns the user id that login results and sync tasks are checked against.
        uid = cloud.addUser(mail, "secret1");
    }

    @After
    public void logoutAndStop() {
        // Logs the user out as well as stopping, so the next test's login starts from no session.
        XLinkSDK.logoutAndStop();
    }

    @AfterClass
    public static void closeCloud() {
        broker.close();
        cloud.close();
    }

    private UserAuthApi.UserAuthResponse logIn(String password) throws Exception {
        // Uses the current mail field, so reassigning mail switches which user logs in.
        return run(XLinkUserAuthorizeTask.newBuilder().setEmail(mail, password).setCorpId("corp"));
    }

    /**
     * Failures surface from get as an ExecutionException whose cause is the SDK error. No result
     * within 30 s raises a TimeoutException.
     */
    private static <V> V run(Task.Builder<?, ?, V> builder) throws Exception {
        CompletableFuture<V> done = new CompletableFuture<>();
        builder.setListener(new TaskListenerAdapter<V>() {
            @Override
            public void onComplete(Task<V> task, V result) {
                done.complete(result);
            }

            @Override
            public void onError(Task<V> task, Throwable error) {
                done.completeExceptionally(error);
            }
        });
        XLinkSDK.startTask(builder.build());
        return done.get(30, TimeUnit.SECONDS);
    }

    private static void awaitConnected() throws InterruptedException {
        // the config's cloud listener hears each state twice (as the config's and as a registered one)
        while (next(CloudConnectionState.class) != CloudConnectionState.CONNECTED) {
            // Each next call may block up to 20 s; a missing CONNECTED ends the loop with an
            // AssertionError.
            Thread.yield();
        }
    }

    private static Object next(Class<?> type) throws InterruptedException {
        // Events of other types are discarded while scanning, so they are gone for later calls.
        for (Object e; (e = EVENTS.poll(20, TimeUnit.SECONDS)) != null; ) {
            if (type.isInstance(e)) {
                return e;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A device of the gateway's product that the logged-in user has subscribed, synced into the SDK. */
    private XDevice syncedDevice() throws Exception {
        // MAC prefix plus the two-digit counter suffix keeps each test's device distinct in the
        // shared cloud.
        int id = cloud.addDevice(PID, "A0B1C2D3E4" + String.format("%02X", USERS.get()));
        // Subscribed before login, so the sync after login sees the device.
        cloud.subscribe(uid, id);
        logIn("secret1");
        // No local connection, so the device stays cloud-only.
        List<XDevice> devices = run(XLinkSyncDeviceListTask.newBuilder().setUserId(uid).setConnectLocal(false));
        assertEquals(1, devices.size());
        assertEquals(id, devices.get(0).getDeviceId());
        return devices.get(0);
    }

    @Test
    public void startedSdkLogsInAndConnectsTheCloudThenStops() throws Exception {
        assertTrue(XLinkSDK.isStarted());
        UserAuthApi.UserAuthResponse auth = logIn("secret1");

        assertEquals(uid, auth.userId);
        assertEquals(uid, XLinkSDK.getUser().getUid());
        // The first state heard after login must be CONNECTING, before any CONNECTED.
        assertEquals(CloudConnectionState.CONNECTING, next(CloudConnectionState.class));
        awaitConnected();
        // A cloud round-trip time is only expected once the connection is up.
        assertTrue(XLinkSDK.getDeviceManager().getCloudRTT() >= 0);

        XLinkSDK.stop();
        assertFalse(XLinkSDK.isStarted());
        // After stop, the connection manager must report DISCONNECTED.
        assertEquals(CloudConnectionState.DISCONNECTED, XLinkCloudConnectionManager.getInstance().getConnectionState());
    }

    @Test(timeout = 10000) // the login task's own timeout is 45 s
    public void logInWithoutConnectingTheCloudCompletesAtOnce() throws Exception {
        XLinkConfig config = XLinkSDK.getConfig();
        // A copy of the shared config, restored in finally, because one config serves every test.
        XLinkConfig kept = XLinkConfig.newBuilder().withXlinkConfig(config).build();
        config.updateConfig(XLinkConfig.newBuilder().withXlinkConfig(config)
                .setConnectCloudAfterAuthorizationFinished(false).build());
        try {
            assertEquals(uid, logIn("secret1").userId);
            // Without connect-after-authorization, login must leave the cloud disconnected.
            assertEquals(CloudConnectionState.DISCONNECTED, XLinkCloudConnectionManager.getInstance().getConnectionState());
        } finally {
            config.updateConfig(kept);
        }
    }

    @Test
    public void refreshTokenLogoutAndKickOff() throws Exception {
        logIn("secret1");
        String oldToken = XLinkSDK.getUser().getAccessToken();
        UserApi.TokenRefreshResponse refreshed = run(XLinkRefreshTokenTask.newBuilder()
                .setRefreshToken(XLinkSDK.getUser().getRefreshToken()));
        assertEquals(refreshed.accessToken, XLinkSDK.getUser().getAccessToken());
        // The cloud must map the new token to the user and the old one to no user (0).
        assertEquals(uid, cloud.userOf(refreshed.accessToken));
        assertEquals(0, cloud.userOf(oldToken));

        XLinkSDK.getUserManager().logout();
        // A user logout must be reported with the USER_LOGOUT reason.
        assertEquals(XLinkUserListener.LogoutReason.USER_LOGOUT, next(XLinkUserListener.LogoutReason.class));
        assertFalse(XLinkSDK.getUserManager().isUserAuthorized());

        logIn("secret1");
        broker.kickOff(uid);
        // A broker kick-off must log the user out with SINGLE_SIGN_KICK_OFF and stop the SDK.
        assertEquals(XLinkUserListener.LogoutReason.SINGLE_SIGN_KICK_OFF, next(XLinkUserListener.LogoutReason.class));
        assertFalse(XLinkSDK.isStarted());
    }

    @Test
    public void deviceIsSubscribedWithItsTicketThenHandsItOut() throws Exception {
        logIn("secret1");
        XDevice device = new XDevice();
        // Prefix "B0", unlike syncedDevice's "A0", so this device never clashes with a synced one.
        device.setMacAddress("B0B1C2D3E4" + String.format("%02X", USERS.get()));
        device.setProductId(PID);
        int id = cloud.addDevice(PID, device.getMacAddress());

        // the ticket the device hands out on the LAN is the one the cloud holds for it
        run(XLinkCoreSubscribeCombineTask.newBuilder().setCoreDevice(device).setTicket(broker.ticket(id)));

        // Subscribing fills in the device id the cloud assigned.
        assertEquals(id, device.getDeviceId());
        assertTrue(cloud.subscribers(id).containsKey(uid));
        // CLOUD_ONLY forces the ticket request through the broker rather than the LAN.
        assertArrayEquals(broker.ticket(id), run(XLinkGetTicketTask.newBuilder().setXDevice(device)
                .setSendPolicy(XLinkSendDataPolicy.CLOUD_ONLY)));
    }

    @Test
    public void syncedDeviceIsRemoved() throws Exception {
        XDevice device = syncedDevice();
        assertTrue(cloud.subscribers(device.getDeviceId()).containsKey(uid));

        run(XLinkRemoveDeviceTask.newBuilder().setUserId(uid).setXDevice(device));

        assertFalse(cloud.subscribers(device.getDeviceId()).containsKey(uid));
        // Polls at most 100 × 20 ms = 2 s for the manager to forget the device.
        for (int i = 0; i < 100 && XLinkSDK.getDeviceManager().getDevice(device.getDeviceTag()) != null; i++) {
            Thread.sleep(20); // the manager drops the device on its looper
        }
        assertNull(XLinkSDK.getDeviceManager().getDevice(device.getDeviceTag()));
    }

    @Test
    public void dataPointsAreSetGotProbedAndPushed() throws Exception {
        XDevice device = syncedDevice();

        run(XLinkSetDataPointTask.newBuilder().setXDevice(device).setSendPolicy(XLinkSendDataPolicy.CLOUD_ONLY)
                .setDataPoints(Arrays.asList(new XLinkDataPoint(1, DataPointValueType.BOOL, true),
                        new XLinkDataPoint(2, DataPointValueType.USHORT, 300))));
        // Both points sent over the cloud must be stored by the broker.
        assertEquals(2, broker.dataPoints(device.getDeviceId()).size());

        List<XLinkDataPoint> got = run(XLinkGetDataPointTask.newBuilder().setXDevice(device)
                .setSendPolicy(XLinkSendDataPolicy.CLOUD_ONLY));
        // A cloud read must return the two values in the order they were set.
        assertEquals(Arrays.asList(true, 300), Arrays.asList(got.get(0).getValue(), got.get(1).getValue()));

        // A probe of index 2 alone must return just that point.
        List<XLinkDataPoint> probed = run(XLinkProbeDataPointTask.newBuilder().setXDevice(device)
                .setSendPolicy(XLinkSendDataPolicy.CLOUD_ONLY).addIndex(2));
        assertEquals(1, probed.size());
        assertEquals(300, probed.get(0).getValue());

        List<XLinkDataPoint> template = run(XLinkGetDataPointMetaInfoTask.newBuilder().setXDevice(device));
        // The template's first entry is point 1, defined when the class starts.
        assertEquals(DataPointValueType.BOOL, template.get(0).getType());

        // Cleared so that next(List.class) can only match the pushed report.
        EVENTS.clear();
        broker.report(device.getDeviceId(), XLinkCoreDataPoint.packetDataPoints(
                Collections.singletonList(new XLinkCoreDataPoint(1, DataPointValueType.BOOL, false))));
        // The broker's report must reach the data listener as a one-point list.
        XLinkDataPoint pushed = (XLinkDataPoint) ((List<?>) next(List.class)).get(0);
        assertEquals(false, pushed.getValue());
    }

    @Test
    public void deviceSharedWithAnotherUserIsAccepted() throws Exception {
        XDevice device = syncedDevice();
        // The friend's mail reuses the counter value, so it is unique per test.
        String friend = "friend" + USERS.get() + "@mesh.example";
        int friendId = cloud.addUser(friend, "secret2");
        DeviceApi.ShareDeviceResponse share = run(XLinkShareDeviceTask.newBuilder().setXDevice(device)
                .setAccount(friend).setMode(XLinkRestfulEnum.ShareMode.ACCOUNT)
                .setAuthority(XLinkRestfulEnum.DeviceAuthority.R));

        // Switching mail makes logIn act as the friend from here on.
        mail = friend;
        logIn("secret2");
        run(XLinkHandleShareDeviceTask.newBuilder().setUid(friendId).setInviteCode(share.inviteCode)
                .setAction(XLinkHandleShareDeviceTask.Action.ACCEPT));

        // Accepting the share must subscribe the friend to the device.
        assertTrue(cloud.subscribers(device.getDeviceId()).containsKey(friendId));
        List<XDevice> devices = run(XLinkSyncDeviceListTask.newBuilder().setUserId(friendId).setConnectLocal(false));
        assertEquals(device.getDeviceId(), devices.get(0).getDeviceId());
    }

    @Test
    public void restProxiesActForTheLoggedInUser() throws Exception {
        syncedDevice();
        // The REST proxies carry the session of the user that syncedDevice logged in.
        ApplicationApiProxy api = XLinkRestful.getApplicationApi();

        assertEquals(mail, api.getUserInfo(uid).execute().body().email);
        assertEquals(1, api.getSubscribeDeviceList(uid, 0).execute().body().list.size());
        HomeApi.HomeRequest home = new HomeApi.HomeRequest();
        home.name = "Flat";
        assertEquals(uid, api.createHome(home).execute().body().creator);
        UserMessageApi.SendMessagesRequest message = new UserMessageApi.SendMessagesRequest();
        message.receiver = uid;
        message.content = "hello";
        assertTrue(api.userSendMessages(uid, message).execute().isSuccessful());
        // Sending one message to oneself yields a message list count of 1.
        assertEquals(1, api.getUserMessageList(uid, new CommonQuery.Request()).execute().body().count);
        XFileApi.XFileUploadRequest file = new XFileApi.XFileUploadRequest();
        file.type = "txt";
        file.fileName = "note.txt";
        assertNotNull(api.xFileUpload("text/plain", "note".getBytes(), file).execute().body().id);
        // The path prefix matches the plugin id set in the config.
        assertNotNull(XLinkRestful.getPluginApi().getFeedbackGroup("/feedback-plugin", new CommonQuery.Request())
                .execute().body().list);
        cloud.on("DELETE", "/feedback-plugin/feedback/delete/7", CloudHost.Auth.PLUGIN, r -> "deleted");  // a plain-text answer
        assertEquals("deleted", XLinkRestful.getPluginApi().deleteFeedback("/feedback-plugin", "7").execute().body());
    }

    @Test
    public void wrongPasswordExpiredTokenAndTimeout() throws Exception {
        try {
            logIn("secret9");
            fail();
        } catch (ExecutionException e) {
            // A wrong password must fail with the ACCOUNT_PASSWORD_ERROR code.
            assertEquals(XLinkRestfulError.ACCOUNT_PASSWORD_ERROR, XLinkErrorCodeHelper.getErrorCodeFromException(e.getCause()));
        }

        XDevice device = syncedDevice();
        String oldToken = XLinkSDK.getUser().getAccessToken();
        cloud.expireTokens();
        // After the cloud expires all tokens, a sync must still succeed, and the SDK must hold a
        // new access token afterwards.
        assertEquals(1, run(XLinkSyncDeviceListTask.newBuilder().setUserId(uid).setConnectLocal(false)).size());
        assertNotEquals(oldToken, XLinkSDK.getUser().getAccessToken());

        // The broker no longer answers for this device.
        broker.mute(device.getDeviceId());
        try {
            // A 1.5 s total timeout keeps the muted request short; it must fail with error code
            // 300101.
            run(XLinkCloudGetTask.newBuilder().setCoreDevice(device).setTotalTimeout(1500));
            fail();
        } catch (ExecutionException e) {
            assertEquals(300101, XLinkErrorCodeHelper.getErrorCodeFromException(e.getCause()));
        }
    }
}
