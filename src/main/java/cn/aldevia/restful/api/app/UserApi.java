/*
 * Declares Retrofit endpoints for a user's profile, contact details, password, session tokens,
 * client info and avatar, paired with the Gson-mapped request and response classes. The email and
 * phone endpoints come in matching sets. A captcha request (postUserEmailCaptcha,
 * postUserPhoneSmsCaptcha) and a captcha check (postUserEmailVerifyCode,
 * postUserPhoneSmsVerifyCode) stand beside the update calls putUserEmail and putUserPhone, which
 * carry verifyCode and password. postUserTokenRefresh trades a refresh token for a new token pair.
 * postUserClientInfo, postUserAvatarUpload and initThirdPartyUserPhone carry no fixed JSON
 * Content-Type header.
 */
package cn.aldevia.restful.api.app;

import cn.aldevia.restful.XLinkRestfulEnum;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 用户相关接口
 */
public interface UserApi {
    /**
     * 修改用户信息
     */
    @PUT("/v2/user/{user_id}")
    @Headers({"Content-Type: application/json"})
    Call<String> putUser(@Path("user_id") int userId, @Body UserRequest userRequest);

    /**
     * Body of putUser. age and gender are Integer rather than int, so they can stay null when not
     * set instead of defaulting to 0 as an int would.
     */
    class UserRequest {
        public String nickname;
        public String avatar;
        public Integer age;
        public Integer gender;
        public String country;
        public String province;
        public String city;
        public String remark;
        public List<String> tags;
    }

    /**
     * 获取用户信息
     */
    @GET("/v2/user/{user_id}")
    @Headers({"Content-Type: application/json"})
    Call<UserInfoResponse> getUserInfo(@Path("user_id") int userId);

    /**
     * Reply to getUserInfo. Here age and gender are primitive ints, so a missing or null key reads
     * as 0.
     */
    class UserInfoResponse {
        public int id;
        public String phone;
        public String email;
        public int age;
        public String account;
        public String nickname;
        public String avatar;
        public String country;
        public String province;
        public String city;
        public int gender;
        @SerializedName("wb_open_id")
        public String wbOpenId;
        @SerializedName("qq_open_id")
        public String qqOpenId;
        @SerializedName("wx_open_id")
        public String wxOpenId;
        @SerializedName("corp_id")
        public String corpId;
        @SerializedName("other_open_id")
        public String otherOpenId;
        public XLinkRestfulEnum.UserSource source;
        public XLinkRestfulEnum.UserStatus status;
        @SerializedName("authorize_code")
        public String authorizeCode;
        public List<String> tags;
        @SerializedName("create_date")
        public String createDate;
        public Setting setting;
        /**
         * The Java names differ from the keys here: passwd_inited maps onto pwdInitialized and
         * is_vaild onto isValid. Search by the key when matching this class against the service's
         * JSON.
         */
        @SerializedName("passwd_inited")
        public boolean pwdInitialized;
        @SerializedName("is_vaild")
        public boolean isValid;
        @SerializedName("region_id")
        public int regionId;

        /**
         * Notification settings. message_inform entries pair a MessageInformType with an enable
         * flag, and message entries pair a MessageType with a receive flag. A list absent from the
         * reply leaves its field null.
         */
        public static class Setting {
            @SerializedName("message_inform")
            public List<MessageInform> messageInforms;
            @SerializedName("message")
            public List<Message> messages;

            public static class MessageInform {
                public XLinkRestfulEnum.MessageInformType type;
                public boolean enable;
            }

            public static class Message {
                public XLinkRestfulEnum.MessageType type;
                public boolean receive;
            }
        }
    }

    /**
     * 修改用户邮箱
     */
    @PUT("/v2/user/{user_id}/email")
    @Headers({"Content-Type: application/json"})
    Call<String> putUserEmail(@Path("user_id") int userId, @Body UserEmailRequest requestBean);

    /**
     * Body of putUserEmail; the JSON key verifycode maps onto verifyCode, and password is sent
     * with the new address.
     */
    class UserEmailRequest {
        public String email;
        @SerializedName("verifycode")
        public String verifyCode;
        public String password;
    }

    /**
     * 重置密码
     */
    @PUT("/v2/user/password/reset")
    @Headers({"Content-Type: application/json"})
    Call<String> putUserPasswordReset(@Body PasswordResetRequest requestBean);

    /**
     * Body of putUserPasswordReset; the path has no user_id, so the request names the user nowhere
     * but sends the old and new passwords.
     */
    class PasswordResetRequest {
        @SerializedName("new_password")
        public String newPassword;
        @SerializedName("old_password")
        public String oldPassword;
    }

    /**
     * 修改手机号码
     */
    @PUT("/v2/user/{user_id}/phone")
    @Headers({"Content-Type: application/json"})
    Call<String> putUserPhone(@Path("user_id") int userId, @Body UserPhoneRequest requestBean);

    /**
     * Body of putUserPhone; phone and phone_zone form the same pair that SmsCaptchaRequest and
     * SmsVerifyCodeRequest send.
     */
    class UserPhoneRequest {
        public String phone;
        @SerializedName("verifycode")
        public String verifyCode;
        public String password;
        @SerializedName("phone_zone")
        public String phoneZone;
    }

    /**
     * 获取邮箱验证码
     */
    @POST("/v2/user/{user_id}/email_captcha")
    @Headers({"Content-Type: application/json"})
    Call<EmailCaptchaResponse> postUserEmailCaptcha(@Path("user_id") int userId, @Body EmailCaptchaRequest requestBean);

    /**
     * The reply to a captcha request is a single url string, both here and in SmsCaptchaResponse.
     */
    class EmailCaptchaResponse {
        public String url;
    }

    class EmailCaptchaRequest {
        public String email;
    }

    /**
     * 邮箱验证码校验
     */
    @POST("/v2/user/{user_id}/email_verifycode")
    @Headers({"Content-Type: application/json"})
    Call<String> postUserEmailVerifyCode(@Path("user_id") int userId, @Body EmailVerifyCodeRequest requestBean);

    /**
     * Body of postUserEmailVerifyCode, pairing the address with a captcha string.
     */
    class EmailVerifyCodeRequest {
        public String email;
        public String captcha;
    }

    /**
     * 获取短信验证码
     */
    @POST("/v2/user/{user_id}/phone/sms_captcha")
    @Headers({"Content-Type: application/json"})
    Call<SmsCaptchaResponse> postUserPhoneSmsCaptcha(@Path("user_id") int userId, @Body SmsCaptchaRequest requestBean);

    class SmsCaptchaResponse {
        public String url;
    }

    class SmsCaptchaRequest {
        public String phone;
        @SerializedName("phone_zone")
        public String phoneZone;
    }

    /**
     * 短信验证码校验
     */
    @POST("/v2/user/{user_id}/phone/sms_verifycode")
    @Headers({"Content-Type: application/json"})
    Call<String> postUserPhoneSmsVerifyCode(@Path("user_id") int userId, @Body SmsVerifyCodeRequest requestBean);

    class SmsVerifyCodeRequest {
        public String phone;
        @SerializedName("phone_zone")
        public String phoneZone;
        public String captcha;
    }

    /**
     * 刷新 token
     */
    @POST("/v2/user/token/refresh")
    @Headers({"Content-Type: application/json"})
    Call<TokenRefreshResponse> postUserTokenRefresh(@Body TokenRefreshRequest requestBean);

    /**
     * expire_in is read as a String here, whereas UserAuthApi.UserAuthResponse reads the same key
     * as an int.
     */
    class TokenRefreshResponse {
        @SerializedName("access_token")
        public String accessToken;
        @SerializedName("refresh_token")
        public String refreshToken;
        @SerializedName("expire_in")
        public String expireIn;
    }

    /**
     * Only the refresh token is sent; the reply returns both a new access token and a refresh
     * token.
     */
    class TokenRefreshRequest {
        @SerializedName("refresh_token")
        public String refreshToken;
    }

    /**
     * 客户端信息接口
     */
    @POST("/v2/user/{user_id}/client_info")
    Call<String> postUserClientInfo(@Path("user_id") int userId, @Body ClientInfoRequest requestBean);

    /**
     * Body of postUserClientInfo, which sets no Content-Type header itself, so the header comes
     * from the converter that writes the body. machine_type maps onto the field machineype.
     */
    class ClientInfoRequest {
        @SerializedName("operate_system")
        public XLinkRestfulEnum.OperateSystem operateSystem;
        @SerializedName("machine_type")
        public String machineype;
        public String language;
    }

    /**
     * 上传图标
     */
    @POST("/v2/user/avatar/upload")
    Call<AvatarUploadResponse> postUserAvatarUpload(@Query("avatarType") String avatarType , @Body RequestBody avatar);

    /**
     * postUserAvatarUpload sends the caller-built okhttp3 RequestBody unchanged, so that body's
     * media type becomes the request's Content-Type; avatarType goes in the query string. The
     * reply is a url string.
     */
    class AvatarUploadResponse {
        public String url;
    }

    /**
     * 三方用户初始化用户手机号码和密码
     */
    @POST("/v2/user/{user_id}/init_phone")
    Call<String> initThirdPartyUserPhone(@Path("user_id") int userId, @Body InitThirdPartyPhoneRequest requestBean);

    class InitThirdPartyPhoneRequest {
        public String phone;
        public String phone_zone;
        public String nickname;
        public String password;
        public String verifycode;
    }
}
