/*
 * Drives the gateway pages through AppRun. It covers account registration, login, logout and
 * password reset against CloudHost, Wi-Fi setup and LAN pairing against a GatewayDevice, and the
 * table that binds mesh lights to the gateway's sub-devices through CloudBroker. The cloud and
 * broker start once for the class, and their addresses reach the app through the xlink.api and
 * xlink.cloud system properties, which are cleared after the last test. Each test builds its own
 * AppRun, which tearDown closes. Pages are reached by clicking and taking the next started page
 * with run.next. Results are awaited with AppRun.await, or with tick where the SDK needs the main
 * looper's clock to move.
 */
package com.lannedex.mesh.ble.ui.fragment.device.gateway;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;

import com.lannedex.hosts.CloudBroker;
import com.lannedex.hosts.CloudHost;
import com.lannedex.hosts.GatewayDevice;
import com.lannedex.mesh.ble.AppRun;
import com.lannedex.mesh.ble.AppXLink;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.gateway.Gateway;
import com.lannedex.mesh.ble.bean.gateway.UserGateway;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.fragment.ChoiceDeviceFragment;
import com.syrerix.BaseAdapter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gateway's pages (J17-J19) as the peripherals tab opens them for a gateway node (main type
 * 0x20, MAC AA:BB:CC:DD:EE:01) of the mesh, against the stand-in cloud and the stand-in Wi-Fi
 * gateway. The SDK is set up once a Robolectric sandbox, from xlink.api and xlink.cloud, and other
 * classes share theirs: this one asks for its own (an instrumented package that holds nothing).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lannedex.hosts.none")
public class GatewayPagesTest {

    /**
     * Written without colons; the tests build mesh sub-device ids from it by appending two hex
     * digits, so MAC + "0A" is sub-device 10.
     */
    private static final String MAC = "AABBCCDDEE01";
    /**
     * Static, so one cloud and one broker serve every test; nothing here clears their users or
     * devices between tests, which is why each test registers its own mail address.
     */
    private static CloudHost cloud;
    private static CloudBroker broker;
    private AppRun run;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudHost.start();
        broker = CloudBroker.start(cloud);
        // Set here, before any test creates an AppRun, so the app's SDK is pointed at these
        // servers.
        System.setProperty("xlink.api", cloud.baseUrl());
        System.setProperty("xlink.cloud", broker.host() + ":" + broker.port());
    }

    @AfterClass
    public static void closeCloud() {
        System.clearProperty("xlink.api");
        System.clearProperty("xlink.cloud");
        broker.close();
        cloud.close();
    }

    @After
    public void tearDown() {
        // run is still null when a test fails before creating it.
        if (run != null) run.close();
    }

    @Test
    public void accountIsRegisteredLoggedInAndOut() {
        // The types after the password take addresses 1, 2, 3 in order; the gateway type 0x20 is
        // therefore the node at address 1 that openDetail looks up.
        run = new AppRun("Gate01", "1234", 0x20);
        final GatewayDetailFragment detail = openDetail();

        click(detail.userCenter);
        GatewayUserCenterFragment center = run.next(detail.getActivity());
        // register returns right after the button click; confirm then waits for the success dialog
        // and presses OK, after which the register page is finishing.
        GatewayUserRegisterFragment register = register(center, "ann@home.example", "secret1");
        confirm(R.string.register_success_tip);
        assertNotNull(cloud.user("ann@home.example"));
        assertTrue(register.getActivity().isFinishing());
        register(center, "ann@home.example", "secret1");  // once more: the cloud's error body tells why not
        confirm(R.string.error_account_mail_registered);

        click(center.sgvLoginIn);
        final GatewayUserLoginFragment login = run.next(center.getActivity());
        type(login, R.id.fragment_gateway_user_login_account_mail, "ann@home.example");
        type(login, R.id.fragment_gateway_user_login_account_password, "secret1");
        click(login.btnLogin);
        // The login page finishing is the sign that the cloud accepted the credentials.
        AppRun.await(() -> login.getActivity().isFinishing());
        run.back(login);  // the user center closes with it
        run.back(center);
        // The mail now shows on the detail page and is also held by the UserGateway in appDb.
        assertTrue(AppRun.texts(detail.getView()).contains("ann@home.example"));
        assertEquals("ann@home.example", run.app.appDb.getUserGateway().getMail());

        // Logging out is checked by the unlogin label and by meshBle's user no longer being logged
        // in.
        click(detail.getView().findViewById(R.id.fragment_gateway_detail_loginout));
        AppRun.await(() -> AppRun.texts(detail.getView()).contains(text(R.string.unlogin)));
        assertFalse(run.app.meshBle.getUserGateway().isLogin());
    }

    @Test
    public void signingInAgainAfterSigningOutReachesTheCloud() {
        cloud.addUser("gus@home.example", "secret1");
        run = new AppRun("Gate01", "1234", 0x20);
        // logIn stores the user and logs in through meshBle directly, so the detail page opens
        // already signed in.
        logIn("gus@home.example", "secret1");
        final GatewayDetailFragment detail = openDetail();
        click(detail.getView().findViewById(R.id.fragment_gateway_detail_loginout));  // logs out and stops the SDK
        AppRun.await(() -> AppRun.texts(detail.getView()).contains(text(R.string.unlogin)));

        click(detail.userCenter);
        GatewayUserCenterFragment center = run.next(detail.getActivity());
        click(center.sgvLoginIn);
        final GatewayUserLoginFragment login = run.next(center.getActivity());
        // No mail is typed, yet the detail page must show gus afterwards, so the login has to
        // reach the cloud with the signed-out user's mail.
        type(login, R.id.fragment_gateway_user_login_account_password, "secret1");
        click(login.btnLogin);
        AppRun.await(() -> login.getActivity().isFinishing());
        run.back(login);
        run.back(center);
        assertTrue(AppRun.texts(detail.getView()).contains("gus@home.example"));
    }

    @Test
    public void aNewPasswordTypedForTheStoredUserIsStored() {
        cloud.addUser("ida@home.example", "secret2");
        run = new AppRun("Gate01", "1234", 0x20);
        run.app.appDb.saveUserGateway(new UserGateway("ida@home.example", "secret1"));  // changed on the cloud since
        Bundle args = new Bundle();
        args.putParcelable("UserGateway", run.app.appDb.getUserGateway());  // as the user center passes it
        // Opened directly with the stored user in its arguments, skipping the user center.
        final GatewayUserLoginFragment login = run.open(SingleBackPage.GATEWAY_USER_LOGIN, args);
        type(login, R.id.fragment_gateway_user_login_account_password, "secret2");
        click(login.btnLogin);
        AppRun.await(() -> login.getActivity().isFinishing());
        // After logging in with the new password, appDb holds secret2 in place of secret1.
        assertEquals("secret2", run.app.appDb.getUserGateway().getPwd());
    }

    @Test
    public void wrongPasswordIsToldAndNobodyIsStored() {
        cloud.addUser("bob@home.example", "secret1");
        run = new AppRun("Gate01", "1234", 0x20);
        // An empty Bundle opens the page with no stored user.
        GatewayUserLoginFragment login = run.open(SingleBackPage.GATEWAY_USER_LOGIN, new Bundle());
        type(login, R.id.fragment_gateway_user_login_account_mail, "bob@home.example");
        type(login, R.id.fragment_gateway_user_login_account_password, "secret2");
        click(login.btnLogin);
        confirm(R.string.error_account_password);
        assertNull(run.app.appDb.getUserGateway());
        // The page stays open after the refused login.
        assertFalse(login.getActivity().isFinishing());
    }

    @Test
    public void forgottenPasswordSendsAMail() {
        cloud.addUser("cid@home.example", "secret1");
        run = new AppRun("Gate01", "1234", 0x20);
        GatewayUserLoginFragment login = run.open(SingleBackPage.GATEWAY_USER_LOGIN, new Bundle());
        click(login.tvForgotPassword);
        GatewayUserForgotPasswordFragment forgot = run.next(login.getActivity());
        type(forgot, R.id.fragment_gateway_forgot_password_mail, "cid@home.example");
        click(forgot.getView().findViewById(R.id.fragment_gateway_forgot_password_confirm));
        confirm(R.string.forgot_password_tip);
        // The cloud records a sent code for the address only if the reset request reached it.
        assertNotNull(cloud.sentCode("cid@home.example"));
        assertTrue(forgot.getActivity().isFinishing());
    }

    @Test
    public void wifiReachesTheGatewayBySmartLink() throws Exception {
        // try-with-resources closes the gateway device even when an assertion fails.
        try (GatewayDevice device = GatewayDevice.start(AppXLink.GATEWAY_PRODUCT_ID, MAC)) {
            cloud.addUser("dan@home.example", "secret1");
            run = new AppRun("Gate01", "1234", 0x20);
            logIn("dan@home.example", "secret1");
            // The WifiManager shadow reports a connection to the SSID "Home", which the network
            // page shows in its SSID field.
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID("Home");
            shadowOf((WifiManager) run.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

            GatewayDetailFragment detail = openDetail();
            click(detail.settingNetwork);
            final GatewayNetSettingFragment wifi = run.next(detail.getActivity());
            assertEquals("Home", wifi.ettNetwork.getText().toString());
            wifi.ettNetworkPassword.setText("wifi-pass");
            click(wifi.getView().findViewById(R.id.fragment_gateway_net_setting_confirm));
            AppRun.await(() -> wifi.getActivity().isFinishing());
            // The device's getWifi holds what it received: SSID first, then password.
            assertArrayEquals(new String[]{"Home", "wifi-pass"}, device.getWifi());
        }
    }

    @Test
    public void gatewayFoundOnTheLanIsSubscribed() throws Exception {
        try (GatewayDevice device = GatewayDevice.start(AppXLink.GATEWAY_PRODUCT_ID, MAC)) {
            // The gateway is registered, online and has its ticket at the broker, but the user is
            // not subscribed to it; the page must find it and subscribe.
            final int uid = cloud.addUser("fay@home.example", "secret1");
            final int gatewayId = cloud.addDevice(AppXLink.GATEWAY_PRODUCT_ID, MAC);
            cloud.setOnline(gatewayId, true);
            broker.setTicket(gatewayId, device.ticket());
            run = new AppRun("Gate01", "1234", 0x20);
            logIn("fay@home.example", "secret1");

            final GatewayDetailFragment detail = openDetail();
            click(detail.gatewayServer);  // not in the account: found on the LAN, paired and subscribed
            // tick is used instead of AppRun.await because pairing and subscribing run on SDK
            // messages posted to the main looper; it ends once the cloud lists uid and the page
            // shows the connect label.
            tick(() -> cloud.subscribers(gatewayId).containsKey(uid) && AppRun.texts(detail.getView()).contains(text(R.string.connect)));
            assertTrue(device.isPaired());
        }
    }

    @Test
    public void lightsBoundToTheGatewayGetSubDevicesOfTheirOwn() throws Exception {
        int uid = cloud.addUser("eve@home.example", "secret1");
        final int gatewayId = cloud.addDevice(AppXLink.GATEWAY_PRODUCT_ID, MAC);
        cloud.setOnline(gatewayId, true);
        cloud.subscribe(uid, gatewayId);
        cloud.subscribe(uid, cloud.addDevice(AppXLink.MESH_PRODUCT_ID, MAC + "0A"));  // the gateway's sub-devices 10 and 11
        cloud.subscribe(uid, cloud.addDevice(AppXLink.MESH_PRODUCT_ID, MAC + "0B"));
        // Gateway at address 1, lights of type 0x04 at addresses 2 and 3.
        run = new AppRun("Gate01", "1234", 0x20, 0x04, 0x04);
        logIn("eve@home.example", "secret1");

        final GatewayDetailFragment detail = openDetail();
        click(detail.gatewayServer);  // not connected yet: syncs the gateway from the cloud
        tick(() -> AppRun.texts(detail.getView()).contains(text(R.string.connect)));
        click(detail.gatewayBindDevice);
        final GatewayBindDeviceFragment bind = run.next(detail.getActivity());

        for (int address = 2; address <= 3; address++) {  // the RGB lights at addresses 2 and 3, one after the other
            // Each pass adds one light through the menu item, the choice page and back, so there
            // is one row after address 2 and two after address 3.
            assertTrue(shadowOf(bind.getActivity()).clickMenuItem(R.id.menu_add));
            ChoiceDeviceFragment choice = run.next(bind.getActivity());
            pick(choice, 1);  // the lights: the row after all lights
            pick(choice, address);
            run.back(choice);
            // Copied into a final local because the lambda can only capture effectively final
            // values, and address changes on each pass.
            final int rows = address - 1;
            tick(() -> bind.recyclerView.getAdapter().getItemCount() == rows);  // the rows follow the table the gateway took
        }
        // Data point 2 of the gateway as the broker holds it; its last 10 bytes are the table,
        // whose leading 2 matches the two entries.
        byte[] point = broker.dataPoints(gatewayId).get(2);
        // two entries: sub-device 10 stands for mesh address 2, sub-device 11 for address 3
        assertArrayEquals(new byte[]{2, 10, 2, 0, 11, 3, 0, 0, 0, 0}, Arrays.copyOfRange(point, point.length - 10, point.length));
    }

    @Test
    public void aFourthLightFindsNoRoomInTheGatewaysTable() throws Exception {
        int uid = cloud.addUser("hal@home.example", "secret1");
        final int gatewayId = cloud.addDevice(AppXLink.GATEWAY_PRODUCT_ID, MAC);
        cloud.setOnline(gatewayId, true);
        cloud.subscribe(uid, gatewayId);
        for (String id : new String[]{"0A", "0B", "0C", "0D"}) {  // the gateway's sub-devices 10 to 13
            cloud.subscribe(uid, cloud.addDevice(AppXLink.MESH_PRODUCT_ID, MAC + id));
        }
        // the table is full: sub-devices 10, 11 and 12 stand for mesh addresses 2, 3 and 4
        byte[] full = {3, 10, 2, 0, 11, 3, 0, 12, 4, 0};
        // The full table is reported before the app starts, so the bind page loads its three rows
        // from it.
        broker.report(gatewayId, XLinkCoreDataPoint.packetDataPoints(Collections.singletonList(
                new XLinkCoreDataPoint(Gateway.GATEWAY_BIND_CHILD_DEVICE, DataPointValueType.BYTE_ARRAY, full))));
        run = new AppRun("Gate01", "1234", 0x20, 0x04, 0x04, 0x04, 0x04);
        logIn("hal@home.example", "secret1");

        final GatewayDetailFragment detail = openDetail();
        click(detail.gatewayServer);
        tick(() -> AppRun.texts(detail.getView()).contains(text(R.string.connect)));
        click(detail.gatewayBindDevice);
        final GatewayBindDeviceFragment bind = run.next(detail.getActivity());
        // The three rows come from the reported table before anything is added.
        tick(() -> bind.recyclerView.getAdapter().getItemCount() == 3);

        assertTrue(shadowOf(bind.getActivity()).clickMenuItem(R.id.menu_add));
        ChoiceDeviceFragment choice = run.next(bind.getActivity());
        pick(choice, 1);
        pick(choice, 5);  // the light at address 5
        run.back(choice);

        // A fourth light brings the bind-full toast, and the broker's copy of the table stays as
        // reported.
        tick(() -> text(R.string.error_gateway_bind_full).equals(ShadowToast.getTextOfLatestToast()));
        byte[] point = broker.dataPoints(gatewayId).get(2);
        assertArrayEquals(full, Arrays.copyOfRange(point, point.length - 10, point.length));
        assertEquals(3, bind.recyclerView.getAdapter().getItemCount());
    }

    /** Waits (at most 40 s) until done, the main looper's clock going on meanwhile: the SDK's own messages wait on it. */
    private static void tick(Callable<Boolean> done) throws Exception {
        // Each round sleeps 10 ms of wall time and moves the main looper's clock 20 ms, so posted
        // delays run ahead of real time; the assertion fails the test after 40 s of wall time.
        for (long end = System.currentTimeMillis() + 40000; !done.call(); Thread.sleep(10)) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Opens the gateway's page as the peripherals tab does. */
    private GatewayDetailFragment openDetail() {
        // Address 1 is the gateway node passed first to AppRun; the page takes it as the
        // Serializable "MeshDevice" argument.
        MeshDevice gateway = run.app.meshBle.getMeshDevice(1);
        Bundle args = new Bundle();
        args.putSerializable("MeshDevice", gateway);
        return run.open(SingleBackPage.GATEWAY_DETAIL, args);
    }

    /** Opens the register page from the user center and sends mail and password (typed twice). */
    private GatewayUserRegisterFragment register(GatewayUserCenterFragment center, String mail, String password) {
        click(center.sgvRegister);
        GatewayUserRegisterFragment register = run.next(center.getActivity());
        type(register, R.id.fragment_gateway_user_register_account_mail, mail);
        type(register, R.id.fragment_gateway_user_register_account_password, password);
        type(register, R.id.fragment_gateway_user_register_account_password_again, password);
        click(register.btnRegister);
        return register;
    }

    /** A user who logged in on the login page before: stored, handed to the mesh, logged in again. */
    private void logIn(String mail, String password) {
        // The same UserGateway object is stored and handed to meshBle, so its isLogin turning true
        // ends the wait.
        final UserGateway user = new UserGateway(mail, password);
        run.app.appDb.saveUserGateway(user);
        run.app.meshBle.setUserGateway(user, true);
        AppRun.await(user::isLogin);
    }

    /** Taps the row of the choice page whose item is the light at address, or else its row at position address. */
    private static void pick(ChoiceDeviceFragment choice, int address) {
        // The child at index address is the fallback; a visible row whose item is a MeshDevice
        // with that short address takes its place, the last such row winning.
        RecyclerView list = (RecyclerView) choice.getView().findViewById(R.id.fragment_choice_device_list);
        BaseAdapter<?, ?> adapter = (BaseAdapter<?, ?>) list.getAdapter();
        View row = list.getChildAt(address);
        for (int i = 0; i < list.getChildCount(); i++) {
            // getChildAt covers only laid-out children, and getChildAdapterPosition maps each one
            // back to its adapter item.
            Object item = adapter.getItem(list.getChildAdapterPosition(list.getChildAt(i)));
            if (item instanceof MeshDevice && ((MeshDevice) item).getShortAddr() == address) {
                row = list.getChildAt(i);
            }
        }
        click(row);
    }

    private String text(int id) {
        return run.app.getString(id);
    }

    private static void type(Fragment page, int id, String text) {
        ((EditText) page.getView().findViewById(id)).setText(text);
    }

    private static void click(View view) {
        // AppRun.idle follows each click so that work the click posted has run before the next
        // step.
        view.performClick();
        AppRun.idle();
    }

    /** Waits for the confirm dialog with the message messageId and confirms it. */
    private void confirm(final int messageId) {
        // Matching on the message text as well as a showing AlertDialog keeps an earlier dialog
        // that is still the latest from ending the wait.
        AppRun.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
            return dialog instanceof AlertDialog && dialog.isShowing() && message != null
                    && text(messageId).equals(message.getText().toString());
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles after OK so whatever the button triggers, such as the register page finishing, has
        // run before the caller checks it.
        AppRun.idle();
    }
}
