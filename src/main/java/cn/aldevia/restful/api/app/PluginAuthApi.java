/*
 * Trades a plugin id for a plugin token. PluginAccessTokenInterceptor runs this exchange through
 * XLinkRestful's application API when it has no token or gets a 403.
 */
package cn.aldevia.restful.api.app;

import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 插件授权申请: a plugin token for the logged-in user (sent with the user's access token).
 */
public interface PluginAuthApi {

    @POST("/v2/plugin/token/apply")
    @Headers({"Content-Type: application/json"})
    Call<ApplyTokenResponse> getApplyToken(@Body ApplyTokenRequest request);

    class ApplyTokenRequest {
        @SerializedName("plugin_id")
        public String pluginId;
    }

    class ApplyTokenResponse {
        @SerializedName("access_token")
        public String accessToken;
        /**
         * Read here, but the interceptor stores only accessToken and never looks at expireIn.
         */
        @SerializedName("expire_in")
        public int expireIn;
    }
}
