package cn.aldevia.sdk.common.http;

/**
 * Settings of the plain Java HTTP client and the factory of its requests. setDefaultConfig(null)
 * restores the defaults.
 */
public class HttpConfig {

    private static volatile HttpConfig sDefaultConfig = new HttpConfig();

    /** Connect and read timeouts in milliseconds. */
    int connectTimeout = 15 * 1000;
    int readTimeout = 15 * 1000;

    public static void setDefaultConfig(HttpConfig config) {
        sDefaultConfig = config != null ? config : new HttpConfig();
    }

    static HttpConfig getDefaultConfig() {
        return sDefaultConfig;
    }

    public static HttpRequest newPostRequest() {
        return new HttpRequest().setRequestMethod("POST");
    }

    public static HttpRequest newGetRequest() {
        return new HttpRequest().setRequestMethod("GET");
    }
}
