/*
 * Builds request objects for the cloud user, device-subscription and product APIs and returns each
 * as an HttpRunnable for the caller to run. Each API method reads XLinkSDK's isUseJavaHttp flag
 * and takes one of two paths. On the Java HTTP path it joins the configured server host to a fixed
 * path, adds the current Access-Token from XLinkUserManager as a header, and attaches a converter.
 * That converter either parses the body with the shared default Gson or hands it back as a string.
 * On the other path it fills a request model and wraps the matching XLinkRestful application API
 * call in a RestHttpRunnable.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.restful.XLinkRestfulEnum.UserSource;
import cn.aldevia.restful.api.app.DeviceApi.DataPointsResponse;
import cn.aldevia.restful.api.app.DeviceApi.DeviceInfo;
import cn.aldevia.restful.api.app.DeviceApi.ListResponse;
import cn.aldevia.restful.api.app.DeviceApi.PairingInfo;
import cn.aldevia.restful.api.app.DeviceApi.QueryDeviceInfos;
import cn.aldevia.restful.api.app.DeviceApi.SubscribeDevicesResponse;
import cn.aldevia.restful.api.app.DeviceApi.SubscribedInfo;
import cn.aldevia.restful.api.app.DeviceApi.UnSubscribeRequest;
import cn.aldevia.restful.api.app.ThirdPartyAuthApi;
import cn.aldevia.restful.api.app.ThirdPartyAuthApi.AuthResponse;
import cn.aldevia.restful.api.app.UserApi.TokenRefreshRequest;
import cn.aldevia.restful.api.app.UserApi.TokenRefreshResponse;
import cn.aldevia.restful.api.app.UserApi.UserInfoResponse;
import cn.aldevia.restful.api.app.UserAuthApi;
import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.http.HttpConfig;
import cn.aldevia.sdk.common.http.HttpConvertable;
import cn.aldevia.sdk.common.http.HttpResponse;
import cn.aldevia.sdk.common.http.HttpRunnable;
import cn.aldevia.sdk.common.http.def.StringConverter;
import cn.aldevia.sdk.core.java.inner.PairingReadable;
import cn.aldevia.sdk.v5.base.GsonHelper;
import cn.aldevia.sdk.v5.base.RestHttpRunnable;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 统一管理 HTTP 调用入口，兼容 restful 及原生 HTTP 接口
 * </p>
 */
public enum XLinkHttpProxy {
    /**
     * The single enum constant gives one shared instance. It holds no fields, so its methods can
     * be called in any order and from any caller.
     */
    INSTANCE;

    public static final String TAG = "XLinkHttpMananger";

    /**
     * Returns the same constant as referring to INSTANCE directly.
     */
    public static XLinkHttpProxy getInstance() {
        return INSTANCE;
    }


    /**
     * Logs a user in with a corp id, a password and a phone or email. The Java path sends the five
     * values as POST params to /v2/user_auth. The restful path copies the same five values into a
     * UserAuthRequest.
     */
    @NotNull
    public HttpRunnable<UserAuthApi.UserAuthResponse> authorizeUser(@NotNull final String corpId, @Nullable final String phone, @Nullable final String email,
            @NotNull final String password, @Nullable final String resource) {
        // The flag is read each time a request is built. Changing the config therefore affects
        // only requests created afterwards, not runnables already returned.
        if(XLinkSDK.getConfig().isUseJavaHttp()) {
            // The host is joined to the path by plain string concatenation, with no separator
            // handling. A host ending in '/' would produce a double slash before 'v2'.
            String url = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost() + "/v2/user_auth";
            // The access token is read once here, when the request is built. A runnable built
            // before a token refresh keeps the old value in its header.
            return HttpConfig.newPostRequest()
                    .setRequestMethod("POST")
                    .setUrl(url)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .addPostParam("corp_id", corpId)
                    .addPostParam("phone", phone)
                    .addPostParam("password", password)
                    .addPostParam("email", email)
                    .addPostParam("resource", resource)
                    .createHttpRunnable(UserAuthApi.UserAuthResponse.class)
                    .setResponseConverter(new HttpConvertable<UserAuthApi.UserAuthResponse>() {
                        @Override
                        public UserAuthApi.UserAuthResponse onResponseConvert(HttpRunnable<UserAuthApi.UserAuthResponse> baseHttpRunnable, HttpResponse<UserAuthApi.UserAuthResponse> response, String body) {
                            // Parses the whole body as one UserAuthResponse. A body that is not
                            // valid JSON for that type makes fromJson throw, and the exception
                            // comes out of this converter.
                            return GsonHelper.getDefaultGson().fromJson(body, UserAuthApi.UserAuthResponse.class);
                        }
                    });
        } else {
            UserAuthApi.UserAuthRequest request = new UserAuthApi.UserAuthRequest();
            request.corpId = corpId;
            request.email = email;
            request.phone = phone;
            request.password = password;
            request.resource = resource;

            // Every restful branch in this class passes null as the first RestHttpRunnable
            // argument and the API call as the second.
            return new RestHttpRunnable<>(null, XLinkRestful.getApplicationApi().authorizeUser(request));
        }

    }

    /**
     * Logs in through a third-party account identified by openId and the provider's accessToken.
     * sourceValue is the numeric user source. The Java path sends it as a decimal string and turns
     * a null name into an empty string. The restful path maps sourceValue to a UserSource constant
     * instead.
     */
    @NotNull
    public HttpRunnable<AuthResponse> authorizeThirdPartUser(@NotNull final String corpId, @NotNull final String openId,
            @NotNull final String accessToken, @Nullable final String name, final int sourceValue, @Nullable final String resource) {
        if(XLinkSDK.getConfig().isUseJavaHttp()) {
            String url = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost() + "/v2/user_auth_third";
            return HttpConfig.newPostRequest()
                    .setRequestMethod("POST")
                    .setUrl(url)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .addPostParam("corp_id", corpId)
                    .addPostParam("open_id", openId)
                    .addPostParam("access_token", accessToken)
                    .addPostParam("name", name == null ? "" : name)
                    .addPostParam("source", String.valueOf(sourceValue))
                    .addPostParam("resource", resource)
                    .createHttpRunnable(AuthResponse.class)
                    .setResponseConverter(new HttpConvertable<AuthResponse>() {
                        @Override
                        public AuthResponse onResponseConvert(HttpRunnable<AuthResponse> baseHttpRunnable, HttpResponse<AuthResponse> response, String body) {
                            return GsonHelper.getDefaultGson().fromJson(body, AuthResponse.class);
                        }
                    });
        } else {

            UserSource userSource = null;
            // Linear search over all UserSource constants. The loop has no break, so if two
            // constants shared a value the later one would be chosen.
            for(UserSource source : UserSource.values()) {
                if(source.getValue() == sourceValue) {
                    userSource = source;
                }
            }

            // A sourceValue that matches no constant falls back to OTHER, so the request never
            // carries a null source.
            userSource = null == userSource ? UserSource.OTHER : userSource;

            ThirdPartyAuthApi.AuthRequest request = new ThirdPartyAuthApi.AuthRequest();
            request.corpId = corpId;
            request.accessToken = accessToken;
            request.openId = openId;
            request.source = userSource;
            // Here a null name stays null, unlike the Java path, which substitutes an empty
            // string.
            request.name = name;
            request.resource = resource;
            return new RestHttpRunnable<>(null, XLinkRestful.getApplicationApi().authorizeThirdPartyUser(request));
        }
    }


    /**
     * Drops one device from a user's subscriptions. userId goes into the URL path and deviceId
     * into a POST param, both as decimal text. The result is the raw response body.
     */
    @NotNull
    public HttpRunnable<String> unsubscribeDevices(final int userId, final int deviceId) {
        if(XLinkSDK.getConfig().isUseJavaHttp()) {
            String url = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost() + "/v2/user/" + userId + "/unsubscribe";
            return HttpConfig.newPostRequest()
                    .setRequestMethod("POST")
                    .setUrl(url)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .addPostParam("device_id", String.valueOf(deviceId))
                    .createHttpRunnable(String.class)
                    .setResponseConverter(new HttpConvertable<String>() {
                        @Override
                        public String onResponseConvert(HttpRunnable<String> baseHttpRunnable, HttpResponse<String> response, String body) {
                            // The body is returned without any parsing, so callers receive the
                            // server's text exactly as sent.
                            return body;
                        }
                    });
        } else {

            UnSubscribeRequest request = new UnSubscribeRequest();
            request.deviceId = deviceId;

            return new RestHttpRunnable<>(null, XLinkRestful.getApplicationApi().unSubscribeDevice(userId, request));
        }
    }

    /**
     * Fetches the user's subscribed device list. version is sent as a query parameter on the GET
     * path and passed to getSubscribeDeviceList on the restful path.
     */
    @NotNull
    public HttpRunnable<SubscribeDevicesResponse> getSubseribedDevices(final int userId, final int version) {

        // Both branches assign this one variable, so there is a single return at the end.
        HttpRunnable<SubscribeDevicesResponse> request;

        if(XLinkSDK.getConfig().isUseJavaHttp()) {
            String url = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost() + "/v2/user/" + userId + "/subscribe/devices";
            request = HttpConfig.newGetRequest()
                    .setRequestMethod("GET")
                    .setUrl(url)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .addQueryParam("version", String.valueOf(version))
                    .createHttpRunnable(SubscribeDevicesResponse.class)
                    .setResponseConverter(new HttpConvertable<SubscribeDevicesResponse>() {
                        @Override
                        public SubscribeDevicesResponse onResponseConvert(HttpRunnable<SubscribeDevicesResponse> baseHttpRunnable, HttpResponse<SubscribeDevicesResponse> response, String body) {
                            return GsonHelper.getDefaultGson().fromJson(body, SubscribeDevicesResponse.class);
                        }
                    });

        } else {
            request = new RestHttpRunnable<>(null, XLinkRestful.getApplicationApi().getSubscribeDeviceList(userId, version));
        }

        return request;
    }

    /**
     * Stores the user's property data. property is sent verbatim as the POST body, so it must
     * already be in the form the server expects. StringConverter supplies the String result.
     */
    @NotNull
    public HttpRunnable<String> setUserProperty(final int userId, @NotNull final String property) {
        HttpRunnable<String> request;
        if(XLinkSDK.getConfig().isUseJavaHttp()) {
            String url = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost() + "/v2/user/" + userId + "/property";
            request = HttpConfig.newPostRequest()
                    .setRequestMethod("POST")
                    .setUrl(url)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .setPostContent(property)
                    .createHttpRunnable(String.class)
                    .setResponseConverter(new StringConverter());

        } else {
            request = new RestHttpRunnable<>(null, XLinkRestful.getApplicationApi().setUserProperty(userId, property));
        }

        return request;
    }

    /**
     * Reads the property data from the same URL that setUserProperty writes to, using GET instead
     * of POST.
     */
    @NotNull
    public HttpRunnable<String> getUserProperty(final int userId) {
        HttpRunnable<String> request;
        if(XLinkSDK.getConfig().isUseJavaHttp()) {
            String url = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost() + "/v2/user/" + userId + "/property";
            request = HttpConfig.newGetRequest()
                    .setRequestMethod("GET")
                    .setUrl(url)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .createHttpRunnable(String.class)
                    .setResponseConverter(new StringConverter());

        } else {
            request = new RestHttpRunnable<>(null, XLinkRestful.getApplicationApi().getUserProperty(userId));
        }
        return request;
    }

    /**
     * Exchanges a refresh token for a new token pair. The Java path sends refresh_token as a POST
     * param and still attaches the current access token header.
     */
    @NotNull
    public HttpRunnable<TokenRefreshResponse> refreshToken(@NotNull final String refreshToken) {
        if(XLinkSDK.getConfig().isUseJavaHttp()) {
            String url = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost() + "/v2/user/token/refresh";
            return HttpConfig.newPostRequest()
                    .setRequestMethod("POST")
                    .setUrl(url)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .addPostParam("refresh_token", refreshToken)
                    .createHttpRunnable(TokenRefreshResponse.class)
                    .setResponseConverter(new HttpConvertable<TokenRefreshResponse>() {
                        @Override
                        public TokenRefreshResponse onResponseConvert(HttpRunnable<TokenRefreshResponse> baseHttpRunnable, HttpResponse<TokenRefreshResponse> response, String body) {
                            return GsonHelper.getDefaultGson().fromJson(body, TokenRefreshResponse.class);
                        }
                    });
        } else {

            // The restful path carries only the refresh token in a TokenRefreshRequest.
            TokenRefreshRequest request = new TokenRefreshRequest();
            request.refreshToken = refreshToken;
            return new RestHttpRunnable<>(null, XLinkRestful.getApplicationApi().refreshToken(request));
        }
    }

    /**
     * Fetches one user's info from a URL ending in that user's id, for example '/v2/user/42' for
     * userId 42.
     */
    @NotNull
    public HttpRunnable<UserInfoResponse> getUserInfo(final int userId) {
        if(XLinkSDK.getConfig().isUseJavaHttp()) {
            String url = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost() + "/v2/user/" + userId;
            return HttpConfig.newGetRequest()
                    .setRequestMethod("GET")
                    .setUrl(url)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .createHttpRunnable(UserInfoResponse.class)
                    .setResponseConverter(new HttpConvertable<UserInfoResponse>() {
                        @Override
                        public UserInfoResponse onResponseConvert(HttpRunnable<UserInfoResponse> baseHttpRunnable, HttpResponse<UserInfoResponse> response, String body) {
                            return GsonHelper.getDefaultGson().fromJson(body, UserInfoResponse.class);
                        }
                    });
        } else {
            return new RestHttpRunnable<>(null, XLinkRestful.getApplicationApi().getUserInfo(userId));
        }
    }

    /**
     * Lists the data point definitions of a product. The response is a JSON array, so
     * createHttpRunnable gets null for the class and the converter supplies the full generic type.
     */
    @NotNull
    public HttpRunnable<List<DataPointsResponse>> getDataPointMetaInfo(@NotNull final String productId) {
        if(XLinkSDK.getConfig().isUseJavaHttp()) {
            String url = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost() + "/v2/product/" + productId + "/datapoints";
            return HttpConfig.newGetRequest()
                    .setRequestMethod("GET")
                    .setUrl(url)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .createHttpRunnable(null)
                    .setResponseConverter(new HttpConvertable<List<DataPointsResponse>>() {
                        @Override
                        public List<DataPointsResponse> onResponseConvert(HttpRunnable<List<DataPointsResponse>> baseHttpRunnable, HttpResponse<List<DataPointsResponse>> response, String body) {
                            // An anonymous TypeToken subclass keeps the element type at runtime.
                            // Passing List.class alone would lose it, and Gson would build generic
                            // maps instead of DataPointsResponse objects.
                            Type type = new TypeToken<List<DataPointsResponse>>(){}.getType();
                            return GsonHelper.getDefaultGson().fromJson(body,type);
                        }
                    });
        } else {
            return new RestHttpRunnable<>(null, XLinkRestful.getApplicationApi().getDataPointList(productId));
        }
    }

    /**
     * Uploads a device's pairing credentials for the user. The Java path has readable fill a JSON
     * object using the key names 'id' and 'key', then nests it under 'pairing'. The restful path
     * builds a PairingInfo from the pairing id as text and the pairing signature.
     */
    @NotNull
    public HttpRunnable<DeviceInfo> setDeviceSubscribedInfo(final int userId, final int deviceId, @NotNull PairingReadable readable) {
        // The catch covers anything thrown while the request is built. It is rethrown unchanged
        // through sneakyThrow, so the method needs no throws clause.
        try {
            if(XLinkSDK.getConfig().isUseJavaHttp()) {
                String url = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost() + "/v2/user/" + userId + "/subscribe/info/" + deviceId;
                JSONObject pairingJson = new JSONObject();
                readable.getPairingInfoJson(pairingJson, "id", "key");
                JSONObject requestJson = new JSONObject();
                // The request body shape is {"pairing": {...}}, where the inner object is whatever
                // readable wrote into pairingJson.
                requestJson.put("pairing", pairingJson);
                return HttpConfig.newPostRequest()
                        .setRequestMethod("POST")
                        .setUrl(url)
                        .setPostJson(requestJson)
                        .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                        .createHttpRunnable(DeviceInfo.class)
                        .setResponseConverter(new HttpConvertable<DeviceInfo>() {
                            @Override
                            public DeviceInfo onResponseConvert(HttpRunnable<DeviceInfo> baseHttpRunnable, HttpResponse<DeviceInfo> response, String body) {
                                return GsonHelper.getDefaultGson().fromJson(body, DeviceInfo.class);
                            }
                        });
            } else {
                SubscribedInfo subscribedInfo = new SubscribedInfo();
                subscribedInfo.pairing = new PairingInfo();
                subscribedInfo.pairing.id = String.valueOf(readable.getPairingId());
                // The signature bytes become the key string through hex encoding in
                // ByteUtil.bytesToHex.
                subscribedInfo.pairing.key = ByteUtil.bytesToHex(readable.getPairingSignature());
                return new RestHttpRunnable<>(null, XLinkRestful.getApplicationApi().postDeviceSubscribedInfo(userId, deviceId, subscribedInfo));
            }
        } catch (Throwable e) {
            // sneakyThrow always throws. The surrounding throw exists only so the compiler sees
            // this path end without a return value.
            throw sneakyThrow(e);
        }
    }

    /**
     * Reads a subscribed device's info from the same URL used by setDeviceSubscribedInfo and
     * deleteDeviceSubscribedInfo.
     */
    @NotNull
    public HttpRunnable<DeviceInfo> getDeviceSubscribedInfo(final int userId, final int deviceId) {
        if(XLinkSDK.getConfig().isUseJavaHttp()) {
            String url = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost() + "/v2/user/" + userId + "/subscribe/info/" + deviceId;
            return HttpConfig.newGetRequest()
                    .setRequestMethod("GET")
                    .setUrl(url)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .createHttpRunnable(DeviceInfo.class)
                    .setResponseConverter(new HttpConvertable<DeviceInfo>() {
                        @Override
                        public DeviceInfo onResponseConvert(HttpRunnable<DeviceInfo> baseHttpRunnable, HttpResponse<DeviceInfo> response, String body) {
                            return GsonHelper.getDefaultGson().fromJson(body, DeviceInfo.class);
                        }
                    });
        } else {
            return new RestHttpRunnable<>(null, XLinkRestful.getApplicationApi().getDeviceSubscribedInfo(userId, deviceId));
        }
    }

    /**
     * Deletes the 'pairing' field of a subscribed device's info. The Java path puts the
     * one-element JSON array ["pairing"] in the body. The restful path passes the same single name
     * as a String array.
     */
    @NotNull
    public HttpRunnable<String> deleteDeviceSubscribedInfo(final int userId, final int deviceId) {
        if(XLinkSDK.getConfig().isUseJavaHttp()) {
            String url = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost() + "/v2/user/" + userId + "/subscribe/info/" + deviceId;
            JSONArray requestJson = new JSONArray();
            requestJson.put("pairing");
            return HttpConfig.newGetRequest()
                    .setRequestMethod("DELETE")
                    .setUrl(url)
                    .setPostJson(requestJson)
                    .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                    .createHttpRunnable(String.class)
                    .setResponseConverter(new StringConverter());

        } else {
            return new RestHttpRunnable<>(null, XLinkRestful.getApplicationApi().deleteDeviceSubscribedInfo(userId, deviceId, new String[]{"pairing"}));
        }
    }

    /**
     * Queries subscription info for several devices in one call. For example, deviceList {3, 7}
     * sends {"device_list":[3,7]}, and calling with no ids sends an empty array. The restful path
     * assigns the same int array to QueryDeviceInfos.
     */
    @NotNull
    public HttpRunnable<ListResponse<DeviceInfo>> getDeviceSubscribedInfoList(final int userId, @NotNull int... deviceList) {
        try {
            if(XLinkSDK.getConfig().isUseJavaHttp()) {
                String url = XLinkSDK.getConfig().getXLinkApiConfig().getServerHost() + "/v2/user/" + userId + "/subscribe/infos";
                JSONArray jsonArray = new JSONArray();
                // The ids keep their argument order, and duplicates are sent as given.
                for (int id : deviceList) {
                    jsonArray.put(id);
                }
                JSONObject requestJson = new JSONObject();
                requestJson.put("device_list", jsonArray);
                return HttpConfig.newPostRequest()
                        .setRequestMethod("POST")
                        .setUrl(url)
                        .setPostJson(requestJson)
                        .addHeader("Access-Token", XLinkUserManager.getInstance().getAccessToken())
                        .createHttpRunnable(null)
                        .setResponseConverter(new HttpConvertable<ListResponse<DeviceInfo>>() {
                            @Override
                            public ListResponse<DeviceInfo> onResponseConvert(HttpRunnable<ListResponse<DeviceInfo>> baseHttpRunnable, HttpResponse<ListResponse<DeviceInfo>> response, String body) {
                                // The result is generic, so it needs a TypeToken just as
                                // createHttpRunnable got null for the class.
                                Type type = new TypeToken<ListResponse<DeviceInfo>>(){}.getType();
                                return GsonHelper.getDefaultGson().fromJson(body,type);
                            }
                        });
            } else {
                QueryDeviceInfos requestBody = new QueryDeviceInfos();
                requestBody.deviceList = deviceList;
                return new RestHttpRunnable<>(null, XLinkRestful.getApplicationApi().postQueryDeviceSubscribedInfos(userId, requestBody));
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 原样抛出异常（包括受检异常），不做包装
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original Throwable, checked or
        // not, propagates unchanged. The RuntimeException return type is never produced; it only
        // lets callers write 'throw sneakyThrow(e)'.
        throw (T) thrown;
    }

}
