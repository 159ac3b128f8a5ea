/*
 * Adapts a Retrofit Call to HttpRunnable. execute runs the call on the calling thread, while
 * enqueue runs it asynchronously and reports through an HttpCallback. Both turn the Retrofit
 * Response into an HttpResponse through handleResponse. The callback given to enqueue is stored in
 * mCallback, which cancel also reads, so cancel can only notify onCancel after enqueue has set a
 * callback.
 */
package cn.aldevia.sdk.v5.base;

import cn.aldevia.sdk.common.http.HttpCallback;
import cn.aldevia.sdk.common.http.HttpConvertable;
import cn.aldevia.sdk.common.http.HttpException;
import cn.aldevia.sdk.common.http.HttpRequest;
import cn.aldevia.sdk.common.http.HttpResponse;
import cn.aldevia.sdk.common.http.HttpRunnable;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * retrofit HTTP请求
 */
public class RestHttpRunnable<T> implements HttpRunnable<T> {

    private HttpRequest mRequest;
    private HttpCallback<T> mCallback;
    Call<T> mCall;

    public RestHttpRunnable(@Nullable HttpRequest request, @NotNull Call<T> call) {
        mRequest = request;
        mCall = call;
    }

    /**
     * Copies the status code first. For a 2xx response the body is stored. Otherwise the error
     * body's text becomes an HttpException, and with no error body only the code is set. Reading
     * the error body can throw IOException, which both callers wrap.
     */
    private void handleResponse(@NotNull HttpResponse<T> httpResponse, @NotNull Response<T> response) throws IOException {
        httpResponse.setCode(response.code());
        if (response.isSuccessful()) {
            httpResponse.setBody(response.body());
        } else {
            ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
                httpResponse.setError(new HttpException(errorBody.string()));
            }
        }
    }

    @Deprecated
    @NotNull
    @Override
    public HttpRequest getRequest() {
        return mRequest;
    }

    @NotNull
    @Override
    public HttpResponse<T> execute() {
        // Exceptions from the call or from reading the error body are stored as the response's
        // error rather than thrown, so callers check getError instead of catching.
        HttpResponse<T> httpResponse = new HttpResponse<>(mRequest);
        try {
            Response<T> response = mCall.execute();
            handleResponse(httpResponse, response);
        } catch (Exception e) {
            httpResponse.setError(new HttpException(e));
        }
        return httpResponse;
    }

    @Nullable
    @Override
    public HttpCallback<T> getCallback() {
        return mCallback;
    }

    @Override
    public boolean isCanceled() {
        return mCall != null && mCall.isCanceled();
    }

    @Override
    public boolean isExecuted() {
        return mCall != null && mCall.isExecuted();
    }

    @Override
    public void cancel() {
        // The early return when the call is already canceled means this method reports onCancel at
        // most once per call.
        if (mCall == null || mCall.isCanceled()) {
            return;
        }
        mCall.cancel();
        if (mCallback != null) {
            mCallback.onCancel(this, mRequest);
        }
    }

    @Override
    public void enqueue(final HttpCallback<T> callback) {
        // Stored before the call is queued so that cancel, invoked from elsewhere, reaches the
        // same callback.
        mCallback = callback;
        mCall.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // When there is no callback, the result is dropped without being converted.
                if (mCallback != null) {
                    HttpResponse<T> httpResponse = new HttpResponse<>(mRequest);
                    try {
                        handleResponse(httpResponse, response);
                    } catch (Exception e) {
                        httpResponse.setError(new HttpException(e));
                    }
                    // The branch follows the HTTP status, not handleResponse. Any non-2xx code
                    // goes to onError with whichever error handleResponse left: the error-body
                    // exception, the failure from reading it, or nothing when there was no error
                    // body.
                    if (response.isSuccessful()) {
                        mCallback.onSuccess(RestHttpRunnable.this, httpResponse);
                    } else {
                        mCallback.onError(RestHttpRunnable.this, httpResponse, httpResponse.getError());
                    }
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Retrofit calls this when no usable response exists, such as a network failure.
                // The Throwable is wrapped so onError gets an HttpException here too.
                if (mCallback != null) {
                    HttpResponse<T> httpResponse = new HttpResponse<>(mRequest);
                    httpResponse.setError(new HttpException(t));
                    mCallback.onError(RestHttpRunnable.this, httpResponse, httpResponse.getError());
                }
            }
        });
    }

    /**
     * not supported, always returns null
     */
    @Deprecated
    @Override
    public HttpRunnable<T> setResponseConverter(HttpConvertable<T> converter) {
        return null;
    }

}
