/*
 * Declares Retrofit endpoints for registration by email or phone, email activation, registration
 * and password captchas, password recovery, sign-in with email or phone plus a password, and
 * reading a user's public profile. All ten request classes carry a corp_id key. postEmailRegister
 * and postPhoneRegister post to the same /v2/user_register path, so only the body differs between
 * them. postUserAuth returns the user id with access and refresh tokens and an expiry.
 */
package cn.aldevia.restful.api.app;

import cn.aldevia.restful.XLinkRestfulEnum;

import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 用户认证接口
 */
public interface UserAuthApi {
    /**
     * 邮箱注册
     */
    @POST("/v2/user_register")
    @Headers({"Content-Type: application/json"})
    Call<EmailRegisterResponse> postEmailRegister(@Body EmailRegisterRequest requestBean);

    /**
     * Reply to postEmailRegister, echoing an email; postUserEmailActivate takes the same email
     * together with a verifycode.
     */
    class EmailRegisterResponse {
        public String email;
    }

    /**
     * Body of postEmailRegister. local_lang and source are enum-typed, while plugin_id and corp_id
     * are plain text.
     */
    class EmailRegisterRequest {
        public String email;
        public String password;
        public String nickname;
        @SerializedName("local_lang")
        public XLinkRestfulEnum.LocalLang localLang;
        public XLinkRestfulEnum.UserSource source;
        @SerializedName("plugin_id")
        public String pluginId;
        @SerializedName("corp_id")
        public String corpId;
    }

    /**
     * 邮箱激活
     */
    @POST("/v2/user_email_activate")
    @Headers({"Content-Type: application/json"})
    Call<String> postUserEmailActivate(@Body EmailActivateRequest requestBean);

    class EmailActivateRequest {
        public String email;
        public String verifycode;
        @SerializedName("corp_id")
        public String corpId;
    }

    /**
     * 手机号码注册
     */
    @POST("/v2/user_register")
    @Headers({"Content-Type: application/json"})
    Call<PhoneRegisterResponse> postPhoneRegister(@Body PhoneRegisterRequest requestBean);

    class PhoneRegisterResponse {
        public String phone;
    }

    class PhoneRegisterRequest {
        public String phone;
        public String password;
        public String nickname;
        public String verifycode;
        @SerializedName("local_lang")
        public XLinkRestfulEnum.LocalLang localLang;
        @SerializedName("phone_zone")
        public String phoneZone;
        public XLinkRestfulEnum.UserSource source;
        @SerializedName("plugin_id")
        public String pluginId;
        @SerializedName("corp_id")
        public String corpId;
    }

    /**
     * 获取注册短信验证码
     */
    @POST("/v2/user_register/captcha")
    @Headers({"Content-Type: application/json"})
    Call<RegisterCaptchaResponse> postUserRegisterCaptcha(@Body RegisterCaptchaRequest requestBean);

    class RegisterCaptchaResponse {
        public String url;
    }

    /**
     * Body of postUserRegisterCaptcha. postUserRegisterVerifyCode sends the same phone, phone_zone
     * and corp_id plus the captcha.
     */
    class RegisterCaptchaRequest {
        public String phone;
        @SerializedName("phone_zone")
        public String phoneZone;
        @SerializedName("corp_id")
        public String corpId;
    }

    /**
     * 校验验证码
     */
    @POST("/v2/user_register/verifycode")
    @Headers({"Content-Type: application/json"})
    Call<String> postUserRegisterVerifyCode(@Body RegisterVerifyCodeRequest requestBean);

    class RegisterVerifyCodeRequest {
        public String phone;
        @SerializedName("phone_zone")
        public String phoneZone;
        public String captcha;
        @SerializedName("corp_id")
        public String corpId;
    }

    /**
     * 密码重置获取验证码
     */
    @POST("/v2/user/password/captcha")
    @Headers({"Content-Type: application/json"})
    Call<PasswordCaptchaResponse> postUserPasswordCaptcha(@Body PasswordCaptchaRequest requestBean);

    class PasswordCaptchaResponse {
        public String url;
    }

    /**
     * Holds both email and phone with phone_zone; PasswordForgotRequest repeats this set and adds
     * captcha.
     */
    class PasswordCaptchaRequest {
        public String email;
        public String phone;
        @SerializedName("phone_zone")
        public String phoneZone;
        @SerializedName("corp_id")
        public String corpId;
    }

    /**
     * 忘记密码，发送邮箱或手机号找回密码
     */
    @POST("/v2/user/password/forgot")
    @Headers({"Content-Type: application/json"})
    Call<String> postUserPasswordForgot(@Body PasswordForgotRequest requestBean);

    class PasswordForgotRequest {
        public String email;
        public String phone;
        @SerializedName("phone_zone")
        public String phoneZone;
        public String captcha;
        @SerializedName("corp_id")
        public String corpId;
    }

    /**
     * 重置密码
     */
    @POST("/v2/user/password/foundback")
    @Headers({"Content-Type: application/json"})
    Call<String> postUserPasswordFoundBack(@Body PasswordFoundBackRequest requestBean);

    /**
     * Body of postUserPasswordFoundBack. It is phone-based only, carrying verifycode and
     * new_password.
     */
    class PasswordFoundBackRequest {
        public String phone;
        @SerializedName("phone_zone")
        public String phoneZone;
        public String verifycode;
        @SerializedName("new_password")
        public String newPassword;
        @SerializedName("corp_id")
        public String corpId;
    }

    /**
     * 用户认证：邮箱或手机号加密码
     */
    @POST("/v2/user_auth")
    @Headers({"Content-Type: application/json"})
    Call<UserAuthResponse> postUserAuth(@Body UserAuthRequest requestBean);

    /**
     * expire_in is an int here, so a fractional or out-of-range value in the reply makes parsing
     * fail; authorize is kept as text.
     */
    class UserAuthResponse {
        @SerializedName("user_id")
        public int userId;
        @SerializedName("access_token")
        public String accessToken;
        @SerializedName("refresh_token")
        public String refreshToken;
        @SerializedName("expire_in")
        public int expireIn;
        public String authorize;
    }

    /**
     * Body of postUserAuth, holding email or phone with phone_zone, the password, a resource
     * string and corp_id.
     */
    class UserAuthRequest {
        public String email;
        public String phone;
        public String password;
        @SerializedName("phone_zone")
        public String phoneZone;
        public String resource;
        @SerializedName("corp_id")
        public String corpId;
    }

    /**
     * 校验短信验证码
     */
    @POST("/v2/user/verifycode/verify")
    @Headers({"Content-Type: application/json"})
    Call<VerifyCodeVerifyResponse> postUserVerifyCodeVerify(@Body VerifyCodeVerifyRequest requestBean);

    /**
     * Reply to postUserVerifyCodeVerify, which returns a verifycode string.
     */
    class VerifyCodeVerifyResponse {
        public String verifycode;
    }

    class VerifyCodeVerifyRequest {
        public String phone;
        @SerializedName("phone_zone")
        public String phoneZone;
        public String verifycode;
        @SerializedName("corp_id")
        public String corpId;
    }

    /**
     * 获取用户公开信息
     */
    @GET("/v2/user/{user_id}/open_info")
    @Headers({"Content-Type: application/json"})
    Call<UserOpenInfoResponse> getUserOpenInfo(@Path("user_id") int userId);

    /**
     * Reply to getUserOpenInfo. nickname and avatar also appear in UserApi.UserInfoResponse, where
     * the id key is id instead of user_id.
     */
    class UserOpenInfoResponse {
        @SerializedName("user_id")
        public int userId;
        public String nickname;
        public String avatar;
    }
}
