package cn.aldevia.sdk.common.http;

/**
 * Turns a successful response body into the runnable's result type.
 */
public interface HttpConvertable<T> {

    T onResponseConvert(HttpRunnable<T> httpRunnable, HttpResponse<T> response, String body);
}
