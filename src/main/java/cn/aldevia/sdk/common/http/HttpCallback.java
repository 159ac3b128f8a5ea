package cn.aldevia.sdk.common.http;

/**
 * Outcome of an enqueued HttpRunnable.
 */
public interface HttpCallback<T> {

    void onSuccess(HttpRunnable<T> httpRunnable, HttpResponse<T> response);

    void onError(HttpRunnable<T> httpRunnable, HttpResponse<T> response, Throwable error);

    void onCancel(HttpRunnable<T> httpRunnable, HttpRequest request);
}
