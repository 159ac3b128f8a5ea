/*
 * Adds one plugin type's token as a header to every request. When the provider has no token it
 * fetches one first, and after a 403 it fetches a new one and tries once more. Token state lives
 * in the provider, keyed by plugin type, so every interceptor of that type sees the same token.
 */
package cn.aldevia.restful.interceptor;

import cn.aldevia.restful.HttpUtils;
import cn.aldevia.restful.Logger;
import cn.aldevia.restful.XLinkPluginAuthProvider;
import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.restful.api.app.PluginAuthApi;
import cn.aldevia.restful.api.plugin.PluginTypeEnum;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the plugin token of one plugin type as Access-Token. With no token yet, or on a 403, it
 * applies for a plugin token with the user's login (PluginAuthApi), stores it in the provider and
 * sends the request (again, once).
 */
public class PluginAccessTokenInterceptor implements Interceptor {
    private static final String TAG = "PluginTokenInterceptor";
    private XLinkPluginAuthProvider mProvider;
    private PluginTypeEnum mPluginType;

    public PluginAccessTokenInterceptor(XLinkPluginAuthProvider provider, PluginTypeEnum pluginType) {
        mProvider = provider;
        mPluginType = pluginType;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = mProvider.getPluginAccessToken(mPluginType);
        if (HttpUtils.isEmpty(token)) {
            // If the apply call fails this stays null, and the request still goes out with an
            // empty Access-Token header.
            token = applyToken();
        }
        Response response = chain.proceed(withToken(request, token));
        // Only a 403 starts a new token; a 401 or any other error passes through unchanged. A
        // stale token gives 403, a new token is applied for, and the request is retried once; a
        // second 403 is returned as it is, with no further loop.
        if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
            Logger.d(TAG, "plugin token 403, applying for a new one: " + mPluginType);
            String newToken = applyToken();
            if (!HttpUtils.isEmpty(newToken)) {
                // The first response is closed only when a retry follows, which frees its
                // connection; with no new token, that 403 response goes back to the caller still
                // open.
                response.close();
                response = chain.proceed(withToken(request, newToken));
            }
        }
        return response;
    }

    private Request withToken(Request request, String token) {
        // header() replaces any Access-Token already on the request, so a retry never carries two
        // values.
        return request.newBuilder().header("Access-Token", token == null ? "" : token).build();
    }

    /**
     * Synchronized on this interceptor, so concurrent requests apply one at a time. The call runs
     * on the calling thread through execute(), and its IOException propagates out of intercept.
     */
    private synchronized String applyToken() throws IOException {
        PluginAuthApi.ApplyTokenRequest applyRequest = new PluginAuthApi.ApplyTokenRequest();
        applyRequest.pluginId = mProvider.getPluginAppId(mPluginType);
        retrofit2.Response<PluginAuthApi.ApplyTokenResponse> response =
                XLinkRestful.getApplicationApi().getPluginApplyToken(applyRequest).execute();
        // A non-2xx code, a missing body and an empty token all count as failure and leave the
        // stored token as it was.
        if (!response.isSuccessful() || response.body() == null || HttpUtils.isEmpty(response.body().accessToken)) {
            Logger.e(TAG, "apply plugin token failed: " + response.code());
            return null;
        }
        mProvider.setPluginAccessToken(mPluginType, response.body().accessToken);
        return response.body().accessToken;
    }
}
