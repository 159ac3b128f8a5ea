/*
 * Sends the app's account and gateway requests and its file downloads through one OkHttpClient
 * held by a lazily created singleton. Each public request method fills a form map and turns its
 * endpoint name into a full URL with getAbsoluteApiUrl, whose host onHost can swap. It then hands
 * both to post, which builds a form POST through buildRequest, or a plain GET when the map is
 * empty. Calls taking a Callback are enqueued and answer on OkHttp's thread, while the
 * Response-returning get and post block the caller. Downloads stream the body into a file while
 * reporting progress, and the nested interceptor logs the names of received cookies.
 */
package com.lannedex.mesh.ble;

import android.content.Context;

import com.lannedex.mesh.ble.bean.FileDownloadCallback;
import com.lannedex.utils.LeLogUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppHttpClient {
    public static final String HOST = "https://www.meshlamp.example/";
    /**
     * The %s slot takes an endpoint name such as URL_LOGIN, so loginPost ends up right after the
     * smart/index/ path.
     */
    private static final String URL_API = "https://www.meshlamp.example/smart/index/%s";
    private static final String HTTP = "http:";
    private static final String HTTPS = "https:";
    /**
     * Already absolute, so getAbsoluteApiUrl leaves it unchanged apart from the host swap in
     * onHost.
     */
    private static final String URL_CHECK_VER = "http://www.meshlamp.example/smartapp/iLUXMeshNew.json";

    /**
     * Endpoint names, each formatted into URL_API by getAbsoluteApiUrl before a request is made.
     */
    private static final String URL_LOGIN = "loginPost";
    private static final String URL_LOGIN_OUT = "logout";
    private static final String URL_UPDATE_PASSWORD = "changePost";
    private static final String URL_GATEWAY = "newDevice";
    private static final String URL_DEVICES_LIST = "deviceList";
    private static final String URL_DELETE_GATEWAY = "deleteDevice";

    private static final String URL_REGISTER = "dh/app/register.do";//注册
    private static final String URL_RESET_PASSWORD = "dh/app/resetPwd.do";//重置密码

    private static final String URL_GET_CUSTOMERS = "dh/app/getMycustomers.do";//查询我的客户
    private static final String URL_QUERY_CUSTOMERS = "dh/app/queryMyCustomers.do";//查询我的客户 通过关键字
    private static final String URL_QUERY_CUSTOMER_INFO = "dh/app/queryCustomerInfoById.do";//获取客户详情

    private static final String URL_QUERY_LOAN = "dh/app/queryMyLoans.do";//查询我的借款
    private static final String URL_PULL_LOAN = "dh/app/addLoan.do";//借款

    private static final String URL_GET_NOTICE = "dh/app/listNotice.do";//获取通知列表

    private static final String URL_PULL_CUSTOMER = "dh/app/addCustomer.do";//添加客户

    private static final String URL_GET_PRODUCTTYPES = "dh/app/getProductTypes.do";//获取产品类型列表

    public final static String PUT = "PUT";
    public final static String DELETE = "DELETE";
    public final static String POST = "POST";
    public final static String GET = "GET";
    public final static String COOKIE = "Cookie";

    private static AppHttpClient mInstance;
    /**
     * One client for every request made through the singleton, so its settings apply to all calls
     * below.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    private AppHttpClient(Context context) {
    }

    public OkHttpClient returnOkHttpClient() {
        return this.mOkHttpClient;
    }

    /**
     * Makes sure the shared instance exists, but returns the client of the object this is called
     * on.
     */
    public OkHttpClient getOkHttpClient(Context context) {
        if (mInstance == null) {
            getInstance(context);
        }
        return this.mOkHttpClient;
    }

    /**
     * Double-checked locking: the first test skips the lock once the instance exists, and the
     * second test inside the lock stops two threads that both saw null from each building one.
     * Later calls return the first instance whatever context they pass.
     */
    public static AppHttpClient getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AppHttpClient.class) {
                if (mInstance == null) {
                    mInstance = new AppHttpClient(context);
                }
            }
        }
        return mInstance;
    }

    public static String getAbsoluteApiUrl(String relativeUrl) {
        // Anything not starting with http: or https: is taken as an endpoint name, so logout
        // becomes the URL_API path ending in smart/index/logout, while full URLs pass through.
        // Both paths then go through onHost.
        if (!relativeUrl.startsWith(HTTP) && !relativeUrl.startsWith(HTTPS)) {
            return onHost(String.format(URL_API, relativeUrl));
        } else {
            return onHost(relativeUrl);
        }
    }

    /**
     * The system property meshlamp.host (such as "http://127.0.0.1:8080"), when set, stands in
     * for the code's host (http or https) at the start of url.
     */
    private static String onHost(String url) {
        String host = System.getProperty("meshlamp.host");
        return host == null ? url : url.replaceFirst("^https?://www\\.meshlamp\\.example", host);
    }

    /**
     * Blocking: execute runs the call on the current thread, so on Android this must not be called
     * from the main thread.
     */
    private Response get(final String url) throws IOException {
        final Request request = buildRequest(url);
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * enqueue returns at once, and the callback runs later on OkHttp's thread, not on the UI
     * thread.
     */
    private void get(final String url, Callback callback) {
        final Request request = buildRequest(url);
        mOkHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Blocks like the synchronous get; a null or empty map turns this into a GET.
     */
    private Response post(String url, final HashMap<String, Object> map) throws IOException {
        Request request = buildRequest(url, map);
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * A null or empty map makes buildRequest fall back to a GET, so a POST goes out only when
     * there is at least one field.
     */
    private void post(String url, final HashMap<String, Object> map, Callback callback) {
        Request request = buildRequest(url, map);
        mOkHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Download without progress reporting; the callback gets onResponse only after the file is
     * written and flushed.
     */
    public void down(final String url, final String newFileName, final String destFileDir, final Callback callback) {
        down(url, newFileName, destFileDir, callback, null);
    }

    /**
     * down reporting to a FileDownloadCallback: onStart at once, onProgress as the bytes are
     * written (percent of the Content-Length, 0 when the length is unknown), then onDone or
     * onFailure, on OkHttp's thread.
     */
    public void down(String url, String newFileName, String destFileDir, final FileDownloadCallback callback) {
        // Fires on the caller's thread, before the request is even enqueued.
        callback.onStart();
        down(url, newFileName, destFileDir, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(Response response) {
                // Reached only after the inner down has written and flushed the whole body to the
                // file.
                callback.onDone();
            }
        }, callback);
    }

    /**
     * Shared worker for both public down methods; callback and progress may each be null and are
     * checked before every use.
     */
    private void down(final String url, final String newFileName, final String destFileDir, final Callback callback,
                      final FileDownloadCallback progress) {
        final Request request = buildRequest(url);
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callback != null) {
                    callback.onFailure(request, e);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                InputStream is = null;
                // Copies the body 2048 bytes at a time, so progress is reported once per chunk
                // read.
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // FileOutputStream creates or truncates destFileDir/newFileName; if the
                    // directory is missing the constructor throws, and the catch below reports it.
                    File file = new File(destFileDir, newFileName);
                    fos = new FileOutputStream(file);
                    // contentLength is -1 when the server sends no length, hence the total > 0
                    // guard below, which also avoids dividing by zero.
                    long total = response.body().contentLength();
                    long done = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        done += len;
                        if (progress != null) {
                            // done is a long, so done * 100 does not overflow for large files; for
                            // example total 10000 and done 2048 give 204800 / 10000 = 20 percent
                            // after truncation.
                            progress.onProgress(total > 0 ? (int) (done * 100 / total) : 0, done);
                        }
                    }
                    // Flushed before onResponse so the caller sees the complete file.
                    fos.flush();
                    if (callback != null) {
                        callback.onResponse(response);
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onFailure(response.request(), e);
                    }
                } finally {
                    // Both streams are closed whatever happened, and closing the body stream
                    // releases the response.
                    if (is != null)
                        is.close();
                    if (fos != null)
                        fos.close();
                }
            }
        });
    }

    //构造请求body的form名称和值
    private Request buildRequest(String url, final HashMap<String, Object> map) {
        // A null or empty map means no body, so the request becomes a GET; logOut and checkVer hit
        // this case.
        if (map != null && !map.isEmpty()) {
            // form 表单协议,post请求
            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Each value is sent as its toString, so change_password 1 becomes "1", and a null
                // value would throw NullPointerException. HashMap iteration gives no fixed field
                // order.
                formEncodingBuilder.add(entry.getKey(), entry.getValue().toString());
            }
            RequestBody requestBody = formEncodingBuilder.build();
            return new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
        } else {
            return buildRequest(url);
        }
    }

    // 构造无参数的Request
    private Request buildRequest(String url) {
        // get请求
        return new Request.Builder()
                .url(url)
                .build();
    }

    /**
     * Credentials are sent as the login[username] and login[password] form fields.
     */
    public void logIn(String username, String password, Callback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("login[username]", username);
        map.put("login[password]", password);
        post(getAbsoluteApiUrl(URL_LOGIN), map, callback);
    }

    public void logOut(Callback callback) {
        HashMap<String, Object> map = new HashMap<>();
        // The map is empty, so this goes out as a GET even though it calls post.
        post(getAbsoluteApiUrl(URL_LOGIN_OUT), map, callback);
    }

    public void updatePassword(String username, String old_password, String password, String confirmation, Callback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("username", username);
        map.put("current_password", old_password);
        map.put("password", password);
        map.put("confirmation", confirmation);
        map.put("change_password", 1);
        post(getAbsoluteApiUrl(URL_UPDATE_PASSWORD), map, callback);
    }

    /**
     * Lists the account's devices, sending the same login[...] credential fields as logIn, as
     * every gateway call does.
     */
    public void findGatways(String username, String password, Callback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("login[username]", username);
        map.put("login[password]", password);
        post(getAbsoluteApiUrl(URL_DEVICES_LIST), map, callback);
    }

    /**
     * Removes the device named by dev_id, with the account credentials sent alongside.
     */
    public void deleteGateWay(String username, String password, String dev_id, Callback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("login[username]", username);
        map.put("login[password]", password);
        map.put("device_id", dev_id);
        post(getAbsoluteApiUrl(URL_DELETE_GATEWAY), map, callback);
    }

    /**
     * id and login_password become the new device's device[username] and device[password].
     */
    public void createGateWay(String username, String password, String id, String login_password, Callback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("login[username]", username);
        map.put("login[password]", password);
        map.put("device[username]", id);
        map.put("device[password]", login_password);
        post(getAbsoluteApiUrl(URL_GATEWAY), map, callback);
    }

    public void checkVer(Callback callback) {
        HashMap<String, Object> map = new HashMap<>();
        // An empty map and an absolute URL make this a GET of URL_CHECK_VER, redirected only when
        // onHost finds the override property.
        post(getAbsoluteApiUrl(URL_CHECK_VER), map, callback);
    }

    /**
     * 从服务器响应中解析出cookie
     */
    public class ReceivedCookiesInterceptor implements Interceptor {
        /**
         * Inner class, so building one needs an AppHttpClient instance.
         */
        public ReceivedCookiesInterceptor() {
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            // Lets the request run first and then only reads the response headers; the response is
            // returned unchanged.
            Response originalResponse = chain.proceed(chain.request());
            if (!originalResponse.headers("Set-Cookie").isEmpty()) {
                //从header获取cookies,多个cookies在header中以“Set-Cookie”为key
                List<String> cookies = originalResponse.headers("Set-Cookie");
                for (String cookie : cookies) {
                    // 只记录cookie名称,不记录其值
                    int end = cookie.indexOf('=');
                    // Only the part before '=' is logged, so sid=abc; Path=/ logs sid, and a
                    // header with no '=' is logged whole.
                    LeLogUtils.i(end >= 0 ? cookie.substring(0, end) : cookie);
                }
            }
            return originalResponse;
        }
    }

}
