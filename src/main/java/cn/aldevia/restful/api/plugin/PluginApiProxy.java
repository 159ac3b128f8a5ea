/*
 * Builds Retrofit clients for a plugin server and exposes the environmental, feedback and
 * operate-manager plugin endpoints through one facade. The Builder constructor makes four Retrofit
 * instances on the same base URL, each with its own Gson and OkHttpClient; three add a
 * PluginAccessTokenInterceptor for their plugin type and one has none. build() then creates the
 * three service interfaces from their matching Retrofit and hands them to the private constructor,
 * so a PluginApiProxy can only come from Builder.build(). Each public method forwards its
 * arguments unchanged to one service method and returns the unexecuted Call, leaving sync or async
 * execution to the caller.
 */
package cn.aldevia.restful.api.plugin;

import cn.aldevia.restful.XLinkPluginAuthProvider;
import cn.aldevia.restful.XLinkRestfulPluginEnum;
import cn.aldevia.restful.api.CommonQuery;
import cn.aldevia.restful.interceptor.PluginAccessTokenInterceptor;
import cn.aldevia.restful.json.CommonQueryJsonAdapter;
import cn.aldevia.restful.json.PluginEnumJsonAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class PluginApiProxy {

    /**
     * Service proxies copied from the Builder; set once in the constructor and never reassigned
     * here.
     */
    private EnvironmentalApi mEnvironmentalApi;
    private FeedbackApi mFeedbackApi;
    private OperateManagerApi mOperateManagerApi;

    private PluginApiProxy(Builder builder) {
        this.mEnvironmentalApi = builder.mEnvironmentalApi;
        this.mFeedbackApi = builder.mFeedbackApi;
        this.mOperateManagerApi = builder.mOperateManagerApi;
    }

    /**
     * The facade renames the service calls: get* forwards to post*List, add* to post*Save, update*
     * to put*Update and delete* to delete*Delete, with pluginPath passed straight through each
     * time.
     */
    public Call<CommonQuery.Response<EnvironmentalApi.AirQuality>> getAirQualityList(String pluginPath,
                                                                                     CommonQuery.Request request) {
        return mEnvironmentalApi.postAirQualityList(pluginPath, request);
    }

    public Call<CommonQuery.Response<EnvironmentalApi.WeatherQuality>> getWeatherQualityList(String pluginPath,
                                                                                             CommonQuery.Request request) {
        return mEnvironmentalApi.postWeatherQualityList(pluginPath, request);
    }

    /**
     * The group call returns FeedbackApi.GroupResponse directly, not a CommonQuery.Response
     * wrapper like the list calls.
     */
    public Call<FeedbackApi.GroupResponse> getFeedbackGroup(String pluginPath, CommonQuery.Request request) {
        return mFeedbackApi.postFeedbackGroup(pluginPath, request);
    }

    public Call<CommonQuery.Response<FeedbackApi.ListItem>> getFeedbackList(String pluginPath, CommonQuery.Request request) {
        return mFeedbackApi.postFeedbackList(pluginPath, request);
    }

    public Call<FeedbackApi.SaveResponse> addFeedback(String pluginPath, FeedbackApi.SaveRequest request) {
        return mFeedbackApi.postFeedbackSave(pluginPath, request);
    }

    public Call<String> updateFeedback(String pluginPath, String id, FeedbackApi.UpdateRequest request) {
        return mFeedbackApi.putFeedbackUpdate(pluginPath, id, request);
    }

    public Call<String> deleteFeedback(String pluginPath, String id) {
        return mFeedbackApi.deleteFeedbackDelete(pluginPath, id);
    }

    public Call<FeedbackApi.LabelListResponse> getFeedbackLabelList(String pluginPath) {
        return mFeedbackApi.postFeedbackLabelList(pluginPath);
    }

    /**
     * Takes only pluginPath, matching the service method it forwards to, so no label data passes
     * through this facade.
     */
    public Call<String> addFeedbackLabel(String pluginPath) {
        return mFeedbackApi.postFeedbackLabelSave(pluginPath);
    }

    public Call<CommonQuery.Response<FeedbackApi.RecordListItem>> getFeedbackRecordList(String pluginPath, CommonQuery.Request request) {
        return mFeedbackApi.postFeedbackRecordList(pluginPath, request);
    }

    public Call<FeedbackApi.RecordSaveResponse> addFeedbackRecord(String pluginPath, FeedbackApi.RecordSaveRequest request) {
        return mFeedbackApi.postFeedbackRecordSave(pluginPath, request);
    }

    public Call<String> deleteFeedbackRecord(String pluginPath, String id) {
        return mFeedbackApi.deleteFeedbackRecordDelete(pluginPath, id);
    }

    /**
     * Operate-manager calls go through the service built on the OPERATE_MANAGER Retrofit, so they
     * pass through that plugin type's token interceptor.
     */
    public Call<CommonQuery.Response<OperateManagerApi.ListItem>> getOperateList(String pluginPath, CommonQuery.Request request) {
        return mOperateManagerApi.postOperatePositionList(pluginPath, request);
    }

    public Call<OperateManagerApi.SaveResponse> addOperate(String pluginPath,OperateManagerApi.SaveRequest request) {
        return mOperateManagerApi.postOperatePositionSave(pluginPath, request);
    }

    public Call<String> updateOperate(String pluginPath, String id, OperateManagerApi.UpdateRequest request) {
        return mOperateManagerApi.putOperatePositionUpdate(pluginPath, id, request);
    }

    public Call<String> deleteOperate(String pluginPath, String id) {
        return mOperateManagerApi.deleteOperatePositionDelete(pluginPath, id);
    }

    public Call<CommonQuery.Response<OperateManagerApi.ContentListItem>> getOperateContentList(String pluginPath, CommonQuery.Request request) {
        return mOperateManagerApi.postOperatePositionContentList(pluginPath, request);
    }

    public Call<OperateManagerApi.ContentSaveResponse> addOperateContent(String pluginPath, OperateManagerApi.ContentSaveRequest request) {
        return mOperateManagerApi.postOperatePositionContentSave(pluginPath, request);
    }

    public Call<String> updateOperateContent(String pluginPath, String id, OperateManagerApi.ContentUpdateRequest request) {
        return mOperateManagerApi.putOperatePositionContentUpdate(pluginPath, id, request);
    }

    public Call<String> deleteOperateContent(String pluginPath, String id) {
        return mOperateManagerApi.deleteOperatePositionContentDelete(pluginPath, id);
    }

    /**
     * Navigation takes only pluginPath; no query or body is forwarded.
     */
    public Call<OperateManagerApi.ContentNavigationResponse> getOperateContentNavigation(String pluginPath) {
        return mOperateManagerApi.postOperatePositionContentNavigation(pluginPath);
    }



    /**
     * Holds the four Retrofit instances made at construction and the three service proxies, which
     * stay null until build() runs init(). Each build() recreates the proxies from the same
     * Retrofit instances, so proxies from repeated builds share clients and interceptors.
     */
    public static class Builder {

        EnvironmentalApi mEnvironmentalApi;

        private Retrofit mPluginRetrofit;
        private Retrofit mEnvironmentalRetrofit;

        FeedbackApi mFeedbackApi;

        private Retrofit mFeedbackRetrofit;

        private Retrofit mOperateManagerRetrofit;

        OperateManagerApi mOperateManagerApi;

        /**
         * All four Retrofit instances are created eagerly here, so every Builder costs four
         * OkHttpClients; passing null as the plugin gives the one client without a token
         * interceptor.
         */
        public Builder(String basePluginUrl, XLinkPluginAuthProvider authProvider, boolean isLogging) {
            this.mPluginRetrofit = createRetrofit(basePluginUrl, authProvider, isLogging, null);

            this.mEnvironmentalRetrofit = createRetrofit(basePluginUrl, authProvider, isLogging, PluginTypeEnum.ENVIRONMENTAL);

            this.mFeedbackRetrofit = createRetrofit(basePluginUrl, authProvider, isLogging, PluginTypeEnum.FEEDBACK);

            this.mOperateManagerRetrofit = createRetrofit(basePluginUrl, authProvider, isLogging, PluginTypeEnum.OPERATE_MANAGER);
        }

        // 创建不带accesstoken的实例
        public Retrofit getPluginRetrofit() {
            return mPluginRetrofit;
        }
        public Retrofit getEnvironmentalRetrofit() {
            return mEnvironmentalRetrofit;
        }
        public Retrofit getFeedbackRetrofit() {
            return mFeedbackRetrofit;
        }
        public Retrofit getOperateManagerRetrofit() {
            return mOperateManagerRetrofit;
        }

        /**
         * init() must run before the constructor copies the service fields; otherwise the new
         * proxy would hold nulls and every facade call would throw NullPointerException.
         */
        public PluginApiProxy build() {
            this.init();
            return new PluginApiProxy(this);
        }

        private void init() {
            // Each service is created from the Retrofit built for its own PluginTypeEnum, so its
            // requests pass through the interceptor for that plugin; swapping these would send one
            // plugin's calls with another's interceptor.
            mEnvironmentalApi = this.getEnvironmentalRetrofit().create(EnvironmentalApi.class);
            mFeedbackApi = this.getFeedbackRetrofit().create(FeedbackApi.class);
            mOperateManagerApi = this.getOperateManagerRetrofit().create(OperateManagerApi.class);
        }

        /**
         * Converter order matters: Retrofit asks factories in the order they were added, so the
         * scalars factory takes String bodies raw and Gson handles every other type.
         */
        private Retrofit createRetrofit(String pluginBaseUrl, XLinkPluginAuthProvider authProvider, boolean isLogging, PluginTypeEnum plugin) {
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(pluginBaseUrl);
            // A fresh Gson is made for each Retrofit, but all four get the same adapter
            // registrations, so JSON handling is identical across plugins.
            Gson gson = getGson();
            builder.addConverterFactory(ScalarsConverterFactory.create());
            builder.addConverterFactory(GsonConverterFactory.create(gson));

            OkHttpClient okHttpClient = getOkHttpClient(authProvider, isLogging, plugin);
            builder.client(okHttpClient);

            return builder.build();
        }

        /**
         * registerTypeAdapter binds each adapter to that exact class only, so a subclass of Query
         * or Order would fall back to Gson's reflective handling.
         */
        private Gson getGson() {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(CommonQuery.Query.class, new CommonQueryJsonAdapter.QueryAdapter());
            gsonBuilder.registerTypeAdapter(CommonQuery.Order.class, new CommonQueryJsonAdapter.OrderAdapter());
            // The two plugin enums get custom adapters, so their JSON form comes from
            // PluginEnumJsonAdapter rather than Gson's default enum-name mapping.
            gsonBuilder.registerTypeAdapter(XLinkRestfulPluginEnum.ProcessedStatus.class, new PluginEnumJsonAdapter.ProcessedStatusAdapter()).registerTypeAdapter(XLinkRestfulPluginEnum.IdentitySource.class, new PluginEnumJsonAdapter.IdentitySourceAdapter());


            return gsonBuilder
                    .create();
        }

        /**
         * OkHttp runs application interceptors in the order they are added: the token interceptor
         * goes first, so the logger added after it records the request as that interceptor passes
         * it on.
         */
        private OkHttpClient getOkHttpClient(XLinkPluginAuthProvider authProvider, boolean isLogging, PluginTypeEnum plugin) {
            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

            // Only the client created with a null plugin skips the token interceptor.
            if (plugin != null) {
                okHttpBuilder.addInterceptor(new PluginAccessTokenInterceptor(authProvider, plugin));
            }
            if (isLogging) {
                HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
                // BODY logs request and response lines, headers and full bodies, so it buffers
                // whole bodies and prints whatever headers reach it.
                logger.setLevel(HttpLoggingInterceptor.Level.BODY);
                okHttpBuilder.addInterceptor(logger);
            }
            // Each call builds a new client, so the four Retrofit instances do not share a
            // connection pool or dispatcher.
            return okHttpBuilder.build();
        }
    }
}
