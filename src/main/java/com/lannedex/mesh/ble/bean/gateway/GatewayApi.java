/*
 * Declares a Retrofit call that posts a JSON password-reset request and reads back a single error
 * string. Gson's SerializedName sends the corp id, email and local language fields under
 * snake_case keys.
 */
package com.lannedex.mesh.ble.bean.gateway;

import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface GatewayApi {

    @Headers({
            "Content-Type: application/json"
    })
    @POST("/v2/user/password/forgot")
    Call<EmailResetPasswordResponse> postResetPassword(@Body EmailResetPasswordRequest request);

    class EmailResetPasswordRequest {
        @SerializedName("corp_id")
        public String corpId;

        @SerializedName("email")
        public String email;

        @SerializedName("local_lang")
        public String localLang;
    }

    class EmailResetPasswordResponse {
        public String error;
    }
}
