/*
 * Holds the current XLinkUser in a lazily created singleton and acts as the token provider for the
 * REST layer, including a per-plugin token map. Each user setter writes through to the user and
 * then calls updateUserInstance, which copies the auth string and uid into XLinkCoreConfig. Device
 * pairing info is uploaded or deleted over HTTP through XLinkHttpProxy, and results are forwarded
 * to an optional caller callback. Logout, single sign kick-off and token expiry all clear
 * credentials first, then disconnect or stop the SDK, then tell the listener why.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.restful.XLinkAuthProvider;
import cn.aldevia.restful.XLinkPluginAuthProvider;
import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.restful.api.plugin.PluginTypeEnum;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.http.HttpCallback;
import cn.aldevia.sdk.common.http.HttpRequest;
import cn.aldevia.sdk.common.http.HttpResponse;
import cn.aldevia.sdk.common.http.HttpRunnable;
import cn.aldevia.sdk.core.XLinkCoreConfig;
import cn.aldevia.sdk.core.java.inner.PairingReadable;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.protocol.ProtocolManager;
import cn.aldevia.sdk.v5.listener.XLinkUserListener;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XLinkUserManager implements XLinkAuthProvider, XLinkPluginAuthProvider {

    private static final String TAG = "UserManager";
    private XLinkUser mUser;
    private XLinkUserListener mListener;
    /**
     * Keyed by plugin type; a ConcurrentHashMap rejects null keys and null values, which is why
     * the plugin token accessors guard against a null type.
     */
    private Map<PluginTypeEnum, String> mPluginAccessTokens = new ConcurrentHashMap<>(); // key = plugin type, value = token

    /**
     * Private so that only LazyHolder creates the instance; init makes mUser non-null afterwards,
     * though setUser(null) can still clear it later.
     */
    private XLinkUserManager() {
        init();
    }

    /**
     * Returns uid when it is positive, otherwise the current user's uid: checkUserId(-1) gives
     * 1001 for a user with uid 1001, 0 after cleanBeforeLogout, and -1 when mUser is null.
     */
    public static int checkUserId(int uid) {
        if (uid > 0) {
            return uid;
        }
        return XLinkUserManager.getInstance().getUid();
    }

    public XLinkUser getUser() {
        return mUser;
    }

    public void setUser(XLinkUser user) {
        mUser = user;
        updateUserInstance();
    }

    public void setCloudAuthString(String cloudAuthString) {
        if (mUser != null) {
            mUser.setAuthString(cloudAuthString);
        }
        // Runs even when mUser is null, in which case XLinkCoreConfig gets a null client id and -1
        // as both source type and username.
        updateUserInstance();
    }

    @Override
    public void setAccessToken(String newAccessToken) {
        if (mUser != null) {
            mUser.setAccessToken(newAccessToken);
        }
        updateUserInstance();
    }

    @Override
    public void setRefreshToken(String newRefreshToken) {
        if (mUser != null) {
            mUser.setRefreshToken(newRefreshToken);
        }
        updateUserInstance();
    }

    /**
     * Gives the user object's hook a chance to run, then treats the session as expired:
     * credentials are cleared, the SDK is stopped and the listener is told TOKEN_EXPIRED.
     */
    @Override
    public void onReauthorization() {
        if (mUser != null) {
            mUser.onReauthorization();
        }
        tokenExpired();
    }

    public int getAppId() {
        if (mUser != null) {
            return mUser.getAppId();
        }
        return 0;
    }

    @Override
    public String getPluginAppId(PluginTypeEnum pluginType) {
        return XLinkSDK.getConfig().getXLinkApiConfig().getPluginId(pluginType);
    }

    @Override
    public String getPluginAccessToken(PluginTypeEnum pluginType) {
        if (pluginType == null) {
            return null;
        } else {
            return mPluginAccessTokens.get(pluginType);
        }
    }

    @Override
    public void setPluginAccessToken(PluginTypeEnum pluginType, String accessToken) {
        // A null type is ignored because ConcurrentHashMap cannot hold a null key; accessToken
        // must be non-null for the same reason, or put throws NullPointerException.
        if (pluginType == null) {
            return;
        } else {
            mPluginAccessTokens.put(pluginType, accessToken);
        }
    }

    @Override
    public String getAccessToken() {
        if (mUser != null) {
            return mUser.getAccessToken();
        }
        return null;
    }

    @Override
    public String getRefreshToken() {
        if (mUser != null) {
            return mUser.getRefreshToken();
        }
        return null;
    }

    /**
     * Always calls updateUserInstance so the new uid becomes XLinkCoreConfig's source type and
     * username; with no user set, this uid is dropped and -1 is published instead.
     */
    public void setUid(int uid) {
        if (mUser != null) {
            mUser.setUid(uid);
        }
        updateUserInstance();
    }

    public int getUid() {
        if (mUser != null) {
            return mUser.getUid();
        }
        return -1;
    }

    public String getAuthString() {
        if (mUser != null) {
            return mUser.getAuthString();
        }
        return null;
    }

    /**
     * Deletes the device's pairing info on the server only when its MAC address has a valid
     * pairing session, deviceId is positive and ProtocolManager's global protocol version is at
     * least 6. In every other case nothing is sent and callback is never called.
     */
    public void removeDeviceSubscribedInfo(int uid, int deviceId, @NotNull XLinkCoreDevice coreDevice, @Nullable final HttpCallback callback) {
        final String macAddress = coreDevice.getMacAddress();
        XLog.d(TAG, "remove pairing info:" + macAddress);
        PairingReadable pairingReadable = XLinkCoreDeviceManager.getInstance().getReadablePairingSession(macAddress);
        if (pairingReadable != null && pairingReadable.isPairingSessionValid()) {
            if (deviceId > 0) {
                if (ProtocolManager.getInstance().getProtocolVersion() >= 6) {
                    XLinkHttpProxy.getInstance().deleteDeviceSubscribedInfo(uid, deviceId)
                            .enqueue(new HttpCallback<String>() {
                                @Override
                                public void onSuccess(HttpRunnable<String> httpRunnable, HttpResponse<String> response) {
                                    XLog.d(TAG, "remove device pairing info success:" + macAddress);
                                    if (callback != null) {
                                        callback.onSuccess(httpRunnable, response);
                                    }
                                }

                                @Override
                                public void onError(HttpRunnable<String> httpRunnable, HttpResponse<String> response, Throwable throwable) {
                                    XLog.d(TAG, "remove device pairing info fail:" + macAddress);
                                    if (callback != null) {
                                        callback.onError(httpRunnable, response, throwable);
                                    }
                                }

                                @Override
                                public void onCancel(HttpRunnable<String> httpRunnable, HttpRequest request) {
                                    if (callback != null) {
                                        callback.onCancel(httpRunnable, request);
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Uploads pairing info for the logged-in user and returns whether a request was queued, not
     * whether it succeeded; the HTTP result arrives only through callback.
     */
    public boolean uploadDeviceSubscribedInfo(int deviceId, @NotNull XLinkCoreDevice device, @Nullable final HttpCallback callback) {
        // Passing -1 forces checkUserId to use the current user's uid, so a missing or cleared
        // user (uid -1 or 0) returns false before any request is made.
        int uid = XLinkUserManager.checkUserId(-1);
        if (uid <= 0) {
            return false;
        }
        XLog.d(TAG, "doUploadPairingInfo begin");
        // Checks the device's own protocol version: version 6 and later send pairing data per
        // device, while older devices send the JSON from generatePairInfoJson as a user property,
        // without needing deviceId or a pairing session.
        if (device.getProtocolVersion() >= 6) {
            final String macAddress = device.getMacAddress();
            PairingReadable pr = XLinkCoreDeviceManager.getInstance().getReadablePairingSession(macAddress);
            if (deviceId > 0 && pr != null && pr.isPairingSessionValid()) {
                XLinkHttpProxy.getInstance().setDeviceSubscribedInfo(uid, deviceId, pr)
                        .enqueue(new HttpCallback<DeviceApi.DeviceInfo>() {
                            @Override
                            public void onSuccess(HttpRunnable<DeviceApi.DeviceInfo> httpRunnable, HttpResponse<DeviceApi.DeviceInfo> httpResponse) {
                                XLog.d(TAG, "upload pair info from v6 success" + String.valueOf(httpResponse.getBody()));
                                if (callback != null) {
                                    callback.onSuccess(httpRunnable, httpResponse);
                                }
                            }

                            @Override
                            public void onError(HttpRunnable<DeviceApi.DeviceInfo> httpRunnable, HttpResponse<DeviceApi.DeviceInfo> httpResponse, Throwable t) {
                                XLog.d(TAG, "upload pair info from v6 fail" + (t != null ? t.getMessage() : ""));
                                if (callback != null) {
                                    callback.onError(httpRunnable, httpResponse, t);
                                }
                            }

                            @Override
                            public void onCancel(HttpRunnable<DeviceApi.DeviceInfo> httpRunnable, HttpRequest httpRequest) {
                                if (callback != null) {
                                    callback.onCancel(httpRunnable, httpRequest);
                                }
                            }
                        });
            } else {
                // False here means no request was made, for example when deviceId is 0 or a
                // version 6 device has no valid pairing session.
                return false;
            }
        } else {
            uploadSubscribedInfo2Property(uid, callback);
        }
        return true;
    }

    private void uploadSubscribedInfo2Property(int uid, @Nullable final HttpCallback callback) {
        String pairInfo = XLinkCoreDeviceManager.getInstance().generatePairInfoJson();
        XLinkHttpProxy.getInstance().setUserProperty(uid, pairInfo).enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(HttpRunnable<String> httpRunnable, HttpResponse<String> httpResponse) {
                XLog.d(TAG, "upload pair info success and try connect and subscribe device");
                if (callback != null) {
                    callback.onSuccess(httpRunnable, httpResponse);
                }
            }

            @Override
            public void onError(HttpRunnable<String> httpRunnable, HttpResponse<String> httpResponse, Throwable t) {
                XLog.d(TAG, "upload pairing info fail: " + httpResponse.getRawStr());
                if (callback != null) {
                    callback.onError(httpRunnable, httpResponse, t);
                }
            }

            @Override
            public void onCancel(HttpRunnable<String> httpRunnable, HttpRequest httpRequest) {
                if (callback != null) {
                    callback.onCancel(httpRunnable, httpRequest);
                }
            }
        });
    }

    public void setUserManagerListener(XLinkUserListener listener) {
        mListener = listener;
    }

    public void init() {
        initUser();
    }

    /**
     * Reads values back through getInstance rather than from mUser directly, then publishes the
     * auth string as client id, the uid as source type, and the uid as a decimal string as
     * username.
     */
    public void updateUserInstance() {
        XLinkCoreConfig.getInstance()
                .setClientId(XLinkUserManager.getInstance().getAuthString())
                .setSourceType(XLinkUserManager.getInstance().getUid())
                .setUsername(String.valueOf(XLinkUserManager.getInstance().getUid()));
    }

    /**
     * True only with a positive uid, since getAppId returns the uid, and a non-empty auth string;
     * cleanBeforeLogout therefore makes this false.
     */
    public boolean isUserAuthorized() {
        return mUser != null && mUser.getAppId() > 0 && !StringUtil.isEmpty(mUser.getAuthString());
    }

    public void initUser() {
        if (mUser == null) {
            mUser = new XLinkUser();
        }
    }

    /**
     * Clears credentials before disconnecting, so the listener sees a logged-out state; unlike
     * kick-off and token expiry, this only disconnects from the cloud instead of stopping the SDK.
     */
    public void logout() {
        cleanBeforeLogout();
        XLinkSDK.disconnectCloud();
        if (mListener != null) {
            mListener.onUserLogout(XLinkUserListener.LogoutReason.USER_LOGOUT);
        }
    }

    void singleSignKickOff() {
        cleanBeforeLogout();
        XLinkSDK.stop();
        if (mListener != null) {
            mListener.onUserLogout(XLinkUserListener.LogoutReason.SINGLE_SIGN_KICK_OFF);
        }
    }

    /** 当 token 过期时，用户 清理用户信息，断开连接 **/
    public void tokenExpired() {
        cleanBeforeLogout();
        XLinkSDK.stop();
        if (mListener != null) {
            mListener.onUserLogout(XLinkUserListener.LogoutReason.TOKEN_EXPIRED);
        }
    }

    /**
     * Blanks every credential and sets uid to 0 instead of dropping the user object, so the token
     * getters return empty strings rather than null. XLinkCoreConfig is not refreshed here, and
     * mPluginAccessTokens is left as is.
     */
    public void cleanBeforeLogout() {
        XLog.d(TAG, "clean user info");
        if (mUser != null) {
            mUser.setRefreshToken("");
            mUser.setAccessToken("");
            mUser.setAuthString("");
            mUser.setUid(0);
        } else {
            mUser = new XLinkUser();
        }
    }

    /**
     * Loading LazyHolder on the first call creates the instance; JVM class initialization makes
     * that creation happen once, even across threads.
     */
    public static XLinkUserManager getInstance() {
        return LazyHolder.instance;
    }

    private static class LazyHolder {
        private static final XLinkUserManager instance = new XLinkUserManager();
    }

}
