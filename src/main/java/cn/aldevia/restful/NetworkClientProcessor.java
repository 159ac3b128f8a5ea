/*
 * A single callback that gets each OkHttp client builder to change before the client is built.
 */
package cn.aldevia.restful;

import okhttp3.OkHttpClient;

/**
 * Lets the app adjust each OkHttp client of the REST layer (timeouts, SSL, proxies) before the
 * layer adds its own interceptors.
 */
public interface NetworkClientProcessor {

    void processorClient(OkHttpClient.Builder builder);
}
