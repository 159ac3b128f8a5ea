/*
 * Attaches the stored access token to each outgoing request and, when the server answers 403,
 * obtains a fresh token and sends the request once more. intercept runs the first attempt and
 * hands any 403 to checkAndGetNewResponse. That method serialises refreshing behind a lock and
 * decides whether to refresh, reuse a token another thread already obtained, or give up and ask
 * the provider to reauthorize. The last token obtained and the give-up flag are static, so every
 * instance and thread sees them.
 */
package cn.aldevia.restful.interceptor;

import cn.aldevia.restful.HttpUtils;
import cn.aldevia.restful.Logger;
import cn.aldevia.restful.XLinkAuthProvider;
import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.restful.XLinkRestfulError;
import cn.aldevia.restful.api.app.UserApi;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 拦截 返回403 的HTTP请求, 刷新token后重新请求
 */
public class XLinkAccessTokenInterceptor implements Interceptor {
    private static final String TAG = "AccessTokenInterceptor";
    private static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");
    /**
     * Per-instance lock that makes 403-handling threads queue, so that only one of them calls
     * refreshToken at a time.
     */
    private Lock mAccessTokenLock = new ReentrantLock();
    /**
     * Last token returned by a successful refresh, or null after a failed one; later 403s compare
     * against it to decide whether a new refresh is needed.
     */
    private static volatile String mCurrentAccessToken;
    /**
     * Once true, every later 403 returns the original response without refreshing; only
     * constructing a new instance sets it back to false.
     */
    private static volatile Boolean mReauthorizeInvoked;
    private XLinkAuthProvider mProvider;
    public XLinkAccessTokenInterceptor(XLinkAuthProvider authProvider) {
        mProvider = authProvider;
        mReauthorizeInvoked = false;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response;

        // A missing token is still sent, as an empty Access-Token header, so that the server
        // answers and a 403 can trigger a refresh.
        String accessToken = mProvider.getAccessToken();
        if (accessToken == null || accessToken.length() == 0) {
            accessToken = "";
        }
        response = chain.proceed(request.newBuilder()
                .header("Access-Token", accessToken)
                .build());

        // 检查 返回码403, 如果有 则重新 修改header 发起新的 请求
        Request newRequest = checkAndGetNewResponse(request, response.newBuilder()
                .build());
        // Only one retry is made: the second response is returned as it is, even if it is another
        // 403.
        if (newRequest != null) {
            // Releases the first response's body before the chain is asked to proceed a second
            // time.
            response.close();
            response = chain.proceed(newRequest);
            return response;
        }

        return response;
    }

    /**
     * @param request 以前的request
     * @param response 以前的response
     * @return 新的request, 不需要重试时为 null
     */
    private Request checkAndGetNewResponse(Request request, Response response) throws IOException {

        // ------- refresh accessToken, then retry request.
        if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
            Logger.d(TAG, "access token 403. response.code():" + response.code());

            // Reads a buffered copy of the body so the caller's response body stays readable; an
            // unreadable body becomes "", which Gson parses to null, so the log prints null.
            XLinkRestfulError.ErrorWrapper errorWrapper = new Gson().fromJson(
                    cloneBodyOfResponse(response), XLinkRestfulError.ErrorWrapper.class);
            Logger.d(TAG, "access token invalid: " + (errorWrapper == null ? null : errorWrapper.error));

            try {
                // The token this request was sent with; threads that queued on the lock while
                // another thread refreshed reuse the token it stored instead of refreshing again.
                String usedAccessToken = response.request().header("Access-Token");
                // The lock is taken inside the try, so the finally block releases it on every
                // exit, including the early returns and a rethrown IOException.
                mAccessTokenLock.lock();
                if (mReauthorizeInvoked) {
                    Logger.d(TAG, "mReauthorizeInvoked == true, now return null");
                    return null;
                }
                // A refresh is needed when no token has been stored yet, when the stored one is
                // the token that just failed, or when the provider now holds a different token.
                // Example: the stored token is "t2", this request failed with "t1" and the
                // provider holds "t2": nothing is refreshed and the request is retried with "t2".
                if (mCurrentAccessToken == null || mCurrentAccessToken.length() == 0
                        || mCurrentAccessToken.equals(usedAccessToken)
                        || !mCurrentAccessToken.equals(mProvider.getAccessToken())) {
                    refreshToken();
                }

                String newAccessToken = mCurrentAccessToken;
                if (HttpUtils.isEmpty(newAccessToken)) {
                    Logger.e(TAG, "newAccessToken still null, onReauthorization invoked");
                    // Setting the flag before the callback stops other queued 403s from reaching
                    // this point again.
                    mReauthorizeInvoked = true;
                    mProvider.onReauthorization();
                    return null;
                }

                Logger.d(TAG, "get new newAccessToken");
                // The retry is built from the request as it arrived, with the new token in the
                // Access-Token header.
                return request.newBuilder().header("Access-Token", newAccessToken).build();
            } catch (IOException e) {
                Logger.e(TAG, "refresh token IOException: ", e);
                throw e;
            } finally {
                mAccessTokenLock.unlock();
            }
        }

        return null;
    }

    /**
     * Runs the refresh call synchronously on the intercepting thread while the lock is held. Any
     * path other than a successful response clears mCurrentAccessToken, which the caller treats as
     * a signal to reauthorize.
     */
    private void refreshToken() throws IOException {
        if (!HttpUtils.isEmpty(mProvider.getRefreshToken())) {
            Logger.d(TAG, "access token expired. now refreshing token");
            UserApi.TokenRefreshRequest tokenRefreshRequest = new UserApi.TokenRefreshRequest();
            tokenRefreshRequest.refreshToken = mProvider.getRefreshToken();
            retrofit2.Call<UserApi.TokenRefreshResponse> call = XLinkRestful.getApplicationApi().refreshToken(tokenRefreshRequest);
            retrofit2.Response<UserApi.TokenRefreshResponse> responseRefreshToken = call.execute();
            // A non-2xx refresh answer falls through to clearing the stored token, the same as a
            // missing refresh token.
            if (responseRefreshToken.isSuccessful()) {
                UserApi.TokenRefreshResponse tokenResponse = responseRefreshToken.body();
                Logger.d(TAG, "auth success.");
                // 更新 accessToken refreshToken
                mProvider.setAccessToken(tokenResponse.accessToken);
                mProvider.setRefreshToken(tokenResponse.refreshToken);
                mCurrentAccessToken = tokenResponse.accessToken;
                return;
            }

        } else {
            Logger.e(TAG, "refresh token is null");
        }
        mCurrentAccessToken = null;
    }

    /**
     * Returns the whole body as UTF-8 text without consuming it.
     */
    private String cloneBodyOfResponse(Response response) {
        BufferedSource source = response.body().source();
        try {
            source.request(Long.MAX_VALUE); // Buffer the entire body.
        } catch (IOException e) {
            return "";
        }

        Buffer buffer = source.buffer();
        // Reading the clone leaves the source's own buffer untouched, so the body can still be
        // read later.
        buffer = buffer.clone();
        return buffer.readString(CHARSET_UTF8);
    }


}
