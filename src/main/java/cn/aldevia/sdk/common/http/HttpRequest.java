package cn.aldevia.sdk.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A plain Java HTTP request, built fluently and run through the HttpRunnable that
 * createHttpRunnable returns. Post params are sent as one JSON object; post content or JSON
 * replaces them. Null param values are left out.
 */
public class HttpRequest {

    private static final String UTF8 = "UTF-8";

    private String mMethod;
    private String mUrl;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private final Map<String, String> mQueryParams = new LinkedHashMap<>();
    private final JSONObject mPostParams = new JSONObject();
    private String mPostContent;

    public HttpRequest setRequestMethod(String method) {
        mMethod = method;
        return this;
    }

    public HttpRequest setUrl(String url) {
        mUrl = url;
        return this;
    }

    public HttpRequest addHeader(String name, String value) {
        if (value != null) {
            mHeaders.put(name, value);
        }
        return this;
    }

    public HttpRequest addQueryParam(String name, String value) {
        if (value != null) {
            mQueryParams.put(name, value);
        }
        return this;
    }

    public HttpRequest addPostParam(String name, String value) {
        try {
            mPostParams.putOpt(name, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public HttpRequest setPostContent(String content) {
        mPostContent = content;
        return this;
    }

    public HttpRequest setPostJson(JSONObject json) {
        return setPostContent(json.toString());
    }

    public HttpRequest setPostJson(JSONArray json) {
        return setPostContent(json.toString());
    }

    /**
     * @param resultClass the body is the result as is when this is String.class and no converter
     *                    is set
     */
    public HttpRunnable createHttpRunnable(Class<?> resultClass) {
        return new UrlConnectionRunnable<>(this, resultClass);
    }

    private String body() {
        if (mPostContent != null) {
            return mPostContent;
        }
        return mPostParams.length() > 0 ? mPostParams.toString() : null;
    }

    private HttpURLConnection open(HttpConfig config) throws IOException {
        StringBuilder url = new StringBuilder(mUrl);
        char separator = mUrl.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> param : mQueryParams.entrySet()) {
            url.append(separator).append(URLEncoder.encode(param.getKey(), UTF8))
                    .append('=').append(URLEncoder.encode(param.getValue(), UTF8));
            separator = '&';
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setRequestMethod(mMethod);
        connection.setConnectTimeout(config.connectTimeout);
        connection.setReadTimeout(config.readTimeout);
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        String body = body();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(UTF8));
            }
        }
        return connection;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(UTF8);
        }
    }

    /**
     * Runs the request on HttpURLConnection: a 2xx answer gives the converted body, any other
     * answer an HttpException whose message is the error body.
     */
    private static final class UrlConnectionRunnable<T> implements HttpRunnable<T> {

        private static final ExecutorService POOL = Executors.newCachedThreadPool();

        private final HttpRequest mRequest;
        private final Class<?> mResultClass;
        private HttpConvertable<T> mConverter;
        private volatile HttpCallback<T> mCallback;
        private volatile HttpURLConnection mConnection;
        private volatile boolean mCanceled;
        private volatile boolean mExecuted;

        UrlConnectionRunnable(HttpRequest request, Class<?> resultClass) {
            mRequest = request;
            mResultClass = resultClass;
        }

        @Override
        public HttpRequest getRequest() {
            return mRequest;
        }

        @Override
        public HttpCallback<T> getCallback() {
            return mCallback;
        }

        @Override
        public HttpRunnable<T> setResponseConverter(HttpConvertable<T> converter) {
            mConverter = converter;
            return this;
        }

        @SuppressWarnings("unchecked")
        @Override
        public HttpResponse<T> execute() {
            mExecuted = true;
            HttpResponse<T> response = new HttpResponse<>(mRequest);
            try {
                if (mCanceled) {
                    throw new HttpCancelException("request canceled");
                }
                mConnection = mRequest.open(HttpConfig.getDefaultConfig());
                int code = mConnection.getResponseCode();
                response.setCode(code);
                String text = read(code < 400 ? mConnection.getInputStream() : mConnection.getErrorStream());
                response.setRawStr(text);
                if (code >= 200 && code < 300) {
                    response.setBody(mConverter != null ? mConverter.onResponseConvert(this, response, text)
                            : mResultClass == String.class ? (T) text : null);
                } else {
                    response.setError(new HttpException(text));
                }
            } catch (HttpCancelException e) {
                response.setError(e);
            } catch (Exception e) {
                response.setError(mCanceled ? new HttpCancelException("request canceled") : new HttpException(e));
            } finally {
                if (mConnection != null) {
                    mConnection.disconnect();
                }
            }
            return response;
        }

        @Override
        public void enqueue(final HttpCallback<T> callback) {
            mCallback = callback;
            mExecuted = true;
            POOL.execute(new Runnable() {
                @Override
                public void run() {
                    HttpResponse<T> response = execute();
                    if (callback == null || mCanceled) {
                        return;
                    }
                    if (response.getError() == null) {
                        callback.onSuccess(UrlConnectionRunnable.this, response);
                    } else {
                        callback.onError(UrlConnectionRunnable.this, response, response.getError());
                    }
                }
            });
        }

        @Override
        public void cancel() {
            if (mCanceled) {
                return;
            }
            mCanceled = true;
            HttpURLConnection connection = mConnection;
            if (connection != null) {
                connection.disconnect();
            }
            if (mCallback != null) {
                mCallback.onCancel(this, mRequest);
            }
        }

        @Override
        public boolean isCanceled() {
            return mCanceled;
        }

        @Override
        public boolean isExecuted() {
            return mExecuted;
        }
    }
}
