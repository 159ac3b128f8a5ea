/*
 * Asks the server which plugin, corporation and member a plugin token belongs to, and in what
 * role; request and answer are Gson holders keyed by snake_case names.
 */
package cn.aldevia.restful.api.app;

import cn.aldevia.restful.XLinkRestfulEnum;

import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 插件授权验证: who a plugin token stands for; needs no login.
 */
public interface PluginAuthFunctionApi {

    @POST("/v2/plugin/token/verify")
    @Headers({"Content-Type: application/json"})
    Call<ValidTokenResponse> verifyToken(@Body ValidTokenRequest request);

    class ValidTokenRequest {
        @SerializedName("plugin_id")
        public String pluginId;
        @SerializedName("access_token")
        public String accessToken;
    }

    /**
     * memberId is an int, so a missing member_id reads as 0. The JSON form of role depends on
     * Gson's handling of XLinkRestfulEnum.PluginRole.
     */
    class ValidTokenResponse {
        @SerializedName("plugin_id")
        public String pluginId;
        @SerializedName("corp_id")
        public String corpId;
        @SerializedName("member_id")
        public int memberId;
        public XLinkRestfulEnum.PluginRole role;
    }
}
