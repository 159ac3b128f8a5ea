/*
 * Wraps the XLink cloud SDK for the app. init builds the SDK config, registering three listeners
 * that turn SDK callbacks into EventBus posts, and optionally points the SDK at other servers read
 * from system properties. start, stop and startTask forward straight to the SDK. Sign-in goes
 * through an SDK task, which always restarts the SDK first. Sign-up and the two password-reset
 * calls are HTTP requests whose results go only to the caller's callback. Everything but init is
 * static, so the SDK is the only shared state.
 */
package com.lannedex.mesh.ble;

import android.content.Context;

import cn.aldevia.restful.XLinkApiConfig;
import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.restful.api.app.UserAuthApi;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.listener.XLinkDataListener;
import cn.aldevia.sdk.v5.listener.XLinkDeviceStateListener;
import cn.aldevia.sdk.v5.listener.XLinkTaskListener;
import cn.aldevia.sdk.v5.listener.XLinkUserListener;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.http.XLinkUserAuthorizeTask;
import cn.aldevia.sdk.v5.module.main.XLinkConfig;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;
import cn.aldevia.wrapper.XLinkAndroidSDK;

import com.google.gson.Gson;
import com.lannedex.mesh.ble.bean.event.EventAbs;
import com.lannedex.mesh.ble.bean.event.gateway.EventGateway;
import com.lannedex.mesh.ble.bean.event.gateway.EventGatewayDataPoint;
import com.lannedex.mesh.ble.bean.event.gateway.EventGatewayLogin;
import com.lannedex.mesh.ble.bean.event.gateway.EventGatewayState;
import com.lannedex.mesh.ble.bean.gateway.GatewayApi;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Callback;

/**
 * The app's side of the gateway cloud (the XLink SDK): sets the SDK up, starts and stops it, runs
 * its tasks, and signs users in, up and back. What the SDK reports comes out as EventBus events:
 * EventGatewayLogin for sign-in and sign-out, EventGatewayState for a device's connection,
 * EventGatewayDataPoint (with its list) for data points.
 * <p>
 * The cloud's addresses come from system properties, for a test or a local cloud:
 * xlink.api ("http://host:port") and xlink.cloud ("host:port", plain MQTT); without them the SDK
 * keeps its own hosts. xlink.corp is the corporation id accounts belong to.
 */
public class AppXLink {

    /**
     * Read once when the class loads, so xlink.corp must be set before AppXLink is first touched;
     * setting it later has no effect on sign-in, sign-up or reset requests.
     */
    private static final String CORP_ID = System.getProperty("xlink.corp", "YOUR_CORP_ID");
    /** The cloud's product ids of the gateway and of the mesh devices it stands for. */
    public static final String GATEWAY_PRODUCT_ID = "160fa8b7889e03e9160fa8b7889e6601";
    public static final String MESH_PRODUCT_ID = "YOUR_MESH_PRODUCT_ID";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public void init(Context context) {
        // The listeners are attached only here, so login, state and data-point events reach
        // EventBus only after the SDK was set up through this method.
        XLinkConfig.Builder builder = XLinkConfig.newBuilder()
                .setDebug(AppConfig.isDebug)
                .setUserListener(new UserListener())
                .setDataListener(new DataListener())
                .setDeviceStateListener(new DeviceStateListener());
        String api = System.getProperty("xlink.api");
        if (api != null) {
            HttpUrl url = HttpUrl.get(api);
            builder.setApiServer(url.scheme() + "://" + url.host(), url.port());
        }
        String cloud = System.getProperty("xlink.cloud");
        if (cloud != null) {
            int colon = cloud.lastIndexOf(':');
            builder.setCloudServer(cloud.substring(0, colon), Integer.parseInt(cloud.substring(colon + 1)))
                    .setEnableSSL(false);
        }
        XLinkAndroidSDK.init(builder.build());
    }

    public static void start() {
        XLinkAndroidSDK.start();
    }

    public static void stop() {
        XLinkAndroidSDK.stop();
    }

    public static void startTask(Task task) {
        XLinkSDK.startTask(task);
    }

    /**
     * Signs in and tells everyone through EventGatewayLogin (GW_LOGIN_IN): flag 0 on start, 1 with
     * the response, 2 with the XLinkCoreException.
     */
    public static void login(String mail, String password) {
        // The three callbacks map to the three flags in order, so a subscriber sees
        // FLAG_LOGIN_START followed by exactly one of success or failure.
        login(mail, password, new XLinkTaskListener<UserAuthApi.UserAuthResponse>() {
            @Override
            public void onStart() {
                EventBus.getDefault().post(new EventGatewayLogin(EventAbs.EVENT.GW_LOGIN_IN, EventGatewayLogin.FLAG_LOGIN_START));
            }

            @Override
            public void onComplete(UserAuthApi.UserAuthResponse result) {
                EventGatewayLogin event = new EventGatewayLogin(EventAbs.EVENT.GW_LOGIN_IN, EventGatewayLogin.FLAG_LOGIN_SUCCESS);
                event.userAuthResponse = result;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onError(XLinkCoreException e) {
                EventBus.getDefault().post(new EventGatewayLogin(EventAbs.EVENT.GW_LOGIN_IN, e, EventGatewayLogin.FLAG_LOGIN_FAIL));
            }
        });
    }

    /**
     * Signs in, telling only the listener.
     */
    public static void login(String mail, String password, XLinkTaskListener<UserAuthApi.UserAuthResponse> listener) {
        start();  // a sign-out stopped the SDK, which drops tasks until started again
        XLinkSDK.startTask(XLinkUserAuthorizeTask.newBuilder()
                .setEmail(mail, password)
                .setCorpId(CORP_ID)
                .setListener(listener)
                .build());
    }

    /**
     * The nickname is the mail address itself; the response, or the failure, reaches only the
     * Retrofit callback, asynchronously through enqueue.
     */
    public static void register(String mail, String password, Callback<UserAuthApi.EmailRegisterResponse> callback) {
        UserAuthApi.EmailRegisterRequest request = new UserAuthApi.EmailRegisterRequest();
        request.email = mail;
        request.password = password;
        request.nickname = mail;
        request.corpId = CORP_ID;
        XLinkRestful.getApplicationApi().registEmailAccount(request).enqueue(callback);
    }

    /**
     * Asks the cloud to mail a password reset link.
     */
    public static void forgotPassword(String mail, okhttp3.Callback callback) {
        // Sends the same body as resetPassword, but as a raw OkHttp POST to a fixed path on the
        // SDK's current API host, so a host set through xlink.api is used here too.
        GatewayApi.EmailResetPasswordRequest request = resetRequest(mail);
        Request httpRequest = new Request.Builder()
                .url(XLinkApiConfig.getInstance().getServerHost() + "/v2/user/password/forgot")
                .post(RequestBody.create(JSON, new Gson().toJson(request)))
                .build();
        // A new OkHttpClient is built for each call; the callback runs on OkHttp's thread, not the
        // main thread.
        new OkHttpClient().newCall(httpRequest).enqueue(callback);
    }

    public static void resetPassword(String mail, Callback<GatewayApi.EmailResetPasswordResponse> callback) {
        // Builds the GatewayApi proxy from the SDK's base Retrofit on each call; the endpoint and
        // method come from that interface.
        XLinkRestful.getBaseRetrofit().create(GatewayApi.class).postResetPassword(resetRequest(mail)).enqueue(callback);
    }

    /**
     * Shared by both reset calls so they always send the same mail and corporation id.
     */
    private static GatewayApi.EmailResetPasswordRequest resetRequest(String mail) {
        GatewayApi.EmailResetPasswordRequest request = new GatewayApi.EmailResetPasswordRequest();
        request.email = mail;
        request.corpId = CORP_ID;
        return request;
    }

    private static class UserListener implements XLinkUserListener {
        @Override
        public void onUserLogout(LogoutReason reason) {
            // Every logout, whatever the reason, is posted as GW_LOGIN_OUT with the success flag,
            // so subscribers cannot tell the reasons apart.
            EventBus.getDefault().post(new EventGatewayLogin(EventAbs.EVENT.GW_LOGIN_OUT, EventGatewayLogin.FLAG_LOGIN_SUCCESS));
        }
    }

    private static class DeviceStateListener implements XLinkDeviceStateListener {
        @Override
        public void onDeviceStateChanged(XDevice device, XDevice.State state) {
            // Forwards every state change as it comes, with no filtering by product.
            EventBus.getDefault().post(new EventGatewayState(device, state));
        }

        @Override
        public void onDeviceChanged(XDevice device, XDevice.Event event) {
        }
    }

    private static class DataListener implements XLinkDataListener {
        @Override
        public void onDataPointUpdate(XDevice device, List<XLinkDataPoint> dataPointList) {
            // The event carries the SDK's list object as passed in, always marked COMPLETE.
            EventGatewayDataPoint event = new EventGatewayDataPoint(EventGateway.EVEN_GATEWAY.COMPLETE, device);
            event.list = dataPointList;
            EventBus.getDefault().post(event);
        }
    }
}
