/*
 * Holds the process-wide API proxies and HTTP clients, created by init and then served by static
 * getters. init builds an ApplicationApiProxy.Builder and a PluginApiProxy.Builder, builds each
 * proxy, and copies the builders' Retrofit instances into fields. Each getter except isInitialized
 * and getVersion first runs checkInitialized, which throws until init has assigned the application
 * builder. Calling init again replaces every stored object, while callers holding older proxies or
 * clients keep the previous ones.
 */
package cn.aldevia.restful;

import cn.aldevia.restful.api.app.ApplicationApiProxy;
import cn.aldevia.restful.api.plugin.PluginApiProxy;
import cn.aldevia.restful.api.plugin.PluginTypeEnum;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class XLinkRestful {
    private static final String TAG = "XLinkRestful";
    private Retrofit noAccessTokenRetrofit;
    private Retrofit hasAccessTokenRetrofit;
    private Retrofit baseRetrofit;
    private Retrofit pluginRetrofit;
    private Retrofit environmentalRetrofit;
    private Retrofit feedbackRetrofit;
    private Retrofit operateManagerRetrofit;

    private ApplicationApiProxy.Builder applicationApiBuilder;
    private PluginApiProxy.Builder pluginApiBuilder;

    private ApplicationApiProxy applicationApi;
    private PluginApiProxy pluginApi;

    private XLinkRestful() {
    }

    /**
     * Passes no NetworkClientProcessor and takes the data point count from the XLinkApiConfig
     * instance.
     */
    @Deprecated
    public static void init(String appKey, XLinkAuthProvider xLinkAuthProvider, XLinkPluginAuthProvider xLinkPluginAuthProvider, boolean isDev) {
        init(appKey, XLinkApiConfig.getInstance().getDataPointCount(), xLinkAuthProvider, xLinkPluginAuthProvider, null, isDev);
    }

    public static void init(String appKey, XLinkAuthProvider xLinkAuthProvider, XLinkPluginAuthProvider xLinkPluginAuthProvider, NetworkClientProcessor networkClientProcessor, boolean isDev) {
        init(appKey, XLinkApiConfig.getInstance().getDataPointCount(), xLinkAuthProvider, xLinkPluginAuthProvider, networkClientProcessor, isDev);
    }

    /**
     * The application builder is assigned first, so isInitialized reports true before the proxies
     * and plugin Retrofits are stored.
     */
    public static void init(String appKey, int maxDataPointCount, XLinkAuthProvider xLinkAuthProvider, XLinkPluginAuthProvider xLinkPluginAuthProvider, NetworkClientProcessor networkClientProcessor, boolean isDev) {
        getInstance().applicationApiBuilder = new ApplicationApiProxy.Builder(appKey, maxDataPointCount, xLinkAuthProvider, networkClientProcessor, isDev);
        getInstance().applicationApi = getInstance().applicationApiBuilder.build();
        getInstance().noAccessTokenRetrofit = getInstance().applicationApiBuilder.getNoAccessTokenRetrofit();
        getInstance().hasAccessTokenRetrofit = getInstance().applicationApiBuilder.getHasAccessTokenRetrofit();
        getInstance().baseRetrofit = getInstance().applicationApiBuilder.getBaseRetrofit();

        getInstance().pluginApiBuilder = new PluginApiProxy.Builder(appKey, xLinkPluginAuthProvider, isDev);
        getInstance().pluginApi = getInstance().pluginApiBuilder.build();

        getInstance().pluginRetrofit = getInstance().pluginApiBuilder.getPluginRetrofit();
        getInstance().environmentalRetrofit = getInstance().pluginApiBuilder.getEnvironmentalRetrofit();
        getInstance().feedbackRetrofit = getInstance().pluginApiBuilder.getFeedbackRetrofit();
        getInstance().operateManagerRetrofit = getInstance().pluginApiBuilder.getOperateManagerRetrofit();
    }

    public static Retrofit getBaseRetrofit() {
        getInstance().checkInitialized();
        return getInstance().baseRetrofit;
    }

    /**
     * The HTTP client getters return a stored Retrofit's call factory cast to OkHttpClient; the
     * cast throws ClassCastException if that Retrofit was built with another call factory.
     */
    public static OkHttpClient getApiHttpClient() {
        getInstance().checkInitialized();
        return (OkHttpClient) getInstance().hasAccessTokenRetrofit.callFactory();
    }

    /**
     * Reads the no-access-token Retrofit, whereas getApiHttpClient reads the access-token one.
     */
    public static OkHttpClient getAuthHttpClient() {
        getInstance().checkInitialized();
        return (OkHttpClient) getInstance().noAccessTokenRetrofit.callFactory();
    }

    public static ApplicationApiProxy getApplicationApi() {
        getInstance().checkInitialized();
        return getInstance().applicationApi;
    }

    /**
     * OPERATE_MANAGER, ENVIRONMENTAL and FEEDBACK each get their own client; null and every other
     * plugin type fall back to the general plugin Retrofit's client.
     */
    public static OkHttpClient getPluginHttpClient(PluginTypeEnum pluginType) {
        getInstance().checkInitialized();
        if (pluginType == null) {
            return (OkHttpClient) getInstance().pluginRetrofit.callFactory();
        }
        switch (pluginType) {
            case OPERATE_MANAGER:
                return (OkHttpClient) getInstance().operateManagerRetrofit.callFactory();
            case ENVIRONMENTAL:
                return (OkHttpClient) getInstance().environmentalRetrofit.callFactory();
            case FEEDBACK:
                return (OkHttpClient) getInstance().feedbackRetrofit.callFactory();
            default:
                return (OkHttpClient) getInstance().pluginRetrofit.callFactory();
        }
    }

    public static PluginApiProxy getPluginApi() {
        getInstance().checkInitialized();
        return getInstance().pluginApi;
    }

    /**
     * Unlike the getters, it never throws; it only reports whether init has assigned the
     * application builder.
     */
    public static boolean isInitialized() {
        return getInstance().applicationApiBuilder != null;
    }

    /**
     * Tests only the application builder field and throws NullPointerException with a hint when
     * init has not run.
     */
    private void checkInitialized() {
        if (this.applicationApiBuilder == null) {
            throw new NullPointerException("have you called init method of XLinkRestful?");
        }
    }

    private static class LazyHolder {
        private static final XLinkRestful INSTANCE = new XLinkRestful();
    }

    private static XLinkRestful getInstance() {
        return LazyHolder.INSTANCE;
    }

    public static String getVersion() {
        return RestfulBuildConfig.VERSION_NAME;
    }
}
