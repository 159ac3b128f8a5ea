/*
 * Retrofit interface for two app-level reads. The newest package is found by package name and OS
 * type, both sent as query parameters. The splash-page list is paged, and its filters travel in
 * the JSON body.
 */
package cn.aldevia.restful.api.app;

import cn.aldevia.restful.api.CommonQuery;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 应用管理接口: the newest app package and the splash pages; both work without login.
 */
public interface AppManageApi {

    /**
     * 获取最新应用信息
     */
    @GET("/v2/app/apk/latest")
    @Headers({"Content-Type: application/json"})
    Call<ApkLatestResponse> getApkLatest(@Query("package_name") String packageName, @Query("os_type") String osType);

    class ApkLatestResponse {
        @SerializedName("package_name")
        public String packageName;
        @SerializedName("version_code")
        public int versionCode;
        @SerializedName("version_name")
        public String versionName;
        public String url;
        public String description;
        @SerializedName("force_update")
        public boolean forceUpdate;
    }

    /**
     * 获取启动页
     */
    @POST("/v2/app/splashwnd/list")
    @Headers({"Content-Type: application/json"})
    Call<SplashWndListResponse> postSplashWndList(@Body SplashWndListRequest request);

    /**
     * Inherits offset, limit, query and order from CommonQuery.Request, so paging, filters and
     * package_name share one JSON object.
     */
    class SplashWndListRequest extends CommonQuery.Request {
        @SerializedName("package_name")
        public String packageName;
    }

    /**
     * Same shape as CommonQuery.Response, declared on its own with SplashWnd as the item type.
     */
    class SplashWndListResponse {
        public int count;
        public List<SplashWnd> list;

        /**
         * startTime and endTime stay strings; parsing them and checking whether a page is due are
         * left to the caller.
         */
        public static class SplashWnd {
            public String id;
            public String image;
            public String url;
            public int duration;
            @SerializedName("start_time")
            public String startTime;
            @SerializedName("end_time")
            public String endTime;
        }
    }
}
