/*
 * Builds one facade over fourteen Retrofit service interfaces for the application REST endpoints.
 * The nested Builder first creates three Retrofit instances against the same host. init() then
 * binds four services (AppManageApi, ThirdPartyAuthApi, UserAuthApi, PluginAuthFunctionApi) to the
 * instance whose OkHttp client has no XLinkAccessTokenInterceptor, and binds the other ten to the
 * instance whose client adds it. build() copies those service references into the proxy. Each
 * public method forwards to one service and returns the Retrofit Call without executing it. Only
 * the subscribe-list filter join and the two byte uploads do work of their own before forwarding.
 */
package cn.aldevia.restful.api.app;

import cn.aldevia.restful.HttpUtils;
import cn.aldevia.restful.NetworkClientProcessor;
import cn.aldevia.restful.XLinkAuthProvider;
import cn.aldevia.restful.XLinkRestfulEnum;
import cn.aldevia.restful.api.CommonQuery;
import cn.aldevia.restful.interceptor.XLinkAccessTokenInterceptor;
import cn.aldevia.restful.json.ApplicationEnumJsonAdapter;
import cn.aldevia.restful.json.CommonQueryJsonAdapter;
import cn.aldevia.restful.json.DeviceFunctionJsonAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Instances come only from Builder.build(), because the constructor is private. Every field below
 * is filled once there and is not reassigned anywhere in this class.
 */
public class ApplicationApiProxy {
    /**
     * Created from the Retrofit without the token interceptor, so its requests carry nothing that
     * XLinkAccessTokenInterceptor would add.
     */
    private AppManageApi mAppManageApi;

    /**
     * Backs every device, sharing, snapshot and subscription method. Its client carries the token
     * interceptor, and its Gson holds the device adapters bound to the Builder's userID.
     */
    private DeviceApi mDeviceApi;

    /**
     * Built on the token-carrying Retrofit, like every home method below.
     */
    private HomeApi mHomeApi;

    /**
     * Token-carrying; used only by the two GCM registration methods.
     */
    private PushApi mPushApi;

    /**
     * Built on the no-token Retrofit, unlike mThirdPartyApi, which handles the bind and unbind
     * calls with the token client.
     */
    private ThirdPartyAuthApi mThirdPartyAuthApi;

    /**
     * Token-carrying counterpart of mThirdPartyAuthApi.
     */
    private ThirdPartyApi mThirdPartyApi;

    /**
     * No-token service. Registration, login, captcha and password-recovery calls all go through a
     * client without the token interceptor.
     */
    private UserAuthApi mUserAuthApi;

    /**
     * Token-carrying. refreshToken is sent through this service, so the token interceptor also
     * runs on the refresh request.
     */
    private UserApi mUserApi;

    /**
     * Token-carrying; serves the message list, read, delete and setting calls.
     */
    private UserMessageApi mUserMessageApi;

    /**
     * Token-carrying. Its property calls take and return plain Strings rather than typed objects.
     */
    private UserPropertyApi mUserPropertyApi;

    /**
     * Token-carrying; used for file upload, download and listing.
     */
    private XFileApi mXFileApi;

    /**
     * Token-carrying, while mPluginAuthFunctionApi, used for token validation, is built on the
     * no-token client.
     */
    private PluginAuthApi mPluginAuthApi;

    /**
     * No-token service behind validPluginToken.
     */
    private PluginAuthFunctionApi mPluginAuthFunctionApi;

    /**
     * Token-carrying; serves the single statistics method.
     */
    private DataStatisticsApi mDataStatisticsApi;

    /**
     * Only copies references. The services are created in Builder.init(), which build() runs
     * immediately before this constructor, so every field receives the object init() just made.
     */
    private ApplicationApiProxy(Builder builder) {
        this.mAppManageApi = builder.mAppManageApi;
        this.mDeviceApi = builder.mDeviceApi;
        this.mHomeApi = builder.mHomeApi;
        this.mPushApi = builder.mPushApi;
        this.mThirdPartyAuthApi = builder.mThirdPartyAuthApi;
        this.mThirdPartyApi = builder.mThirdPartyApi;
        this.mUserAuthApi = builder.mUserAuthApi;
        this.mUserApi = builder.mUserApi;
        this.mUserMessageApi = builder.mUserMessageApi;
        this.mUserPropertyApi = builder.mUserPropertyApi;
        this.mXFileApi = builder.mXFileApi;
        this.mPluginAuthApi = builder.mPluginAuthApi;
        this.mPluginAuthFunctionApi = builder.mPluginAuthFunctionApi;
        this.mDataStatisticsApi = builder.mDataStatisticsApi;
    }

    //获取最新应用信息
    public Call<AppManageApi.ApkLatestResponse> getApkNewVersion(String packageName, String osType) {
        // Like every method that only forwards, this returns an unexecuted Call. Sending the
        // request and handling network or HTTP failure are left to the caller through execute() or
        // enqueue().
        return this.mAppManageApi.getApkLatest(packageName, osType);
    }

    //获取启动页
    public Call<AppManageApi.SplashWndListResponse> getSplashwndList(AppManageApi.SplashWndListRequest request) {
        // The request object goes to the no-token service as given; no fields are checked or
        // defaulted here.
        return this.mAppManageApi.postSplashWndList(request);
    }

    //注册手机推送
    public Call<DeviceApi.RegisterDeviceResponse> userRegisterDevice(int user_id, DeviceApi.RegisterDeviceRequest deviceRequest) {
        // user_id and the request are passed straight through, and the call runs on the
        // token-carrying client.
        return this.mDeviceApi.postUserRegisterDevice(user_id, deviceRequest);
    }

    //订阅设备列表
    public Call<DeviceApi.SubscribeDevicesResponse> getSubscribeDeviceList(int user_id, int version, String... filter) {
        // Collects query parameters for the subscribe list. version is always put, while filter is
        // added only when at least one value is supplied.
        Map<String, Object> map = new HashMap<>();
        map.put("version", version);
        // An empty varargs list, or an explicit (String[]) null, leaves the filter key out
        // entirely rather than sending an empty value.
        if (null != filter && filter.length > 0) {
            StringBuilder sb = new StringBuilder();
            // Joins the values with commas and no spaces, so filter("a", "b", "c") becomes "a,b,c"
            // and a single value passes unchanged. A null element is appended by StringBuilder as
            // the text null.
            for (int i = 0, length = filter.length; i < length; i++) {
                sb.append(filter[i]);
                // The separator is skipped after the last element. For length 3, commas follow
                // indices 0 and 1 only, so no trailing comma is produced.
                if (i < length - 1) {
                    sb.append(",");
                }
            }
            map.put("filter", sb.toString());
        }
        // The map is handed to DeviceApi with user_id. How its two entries are encoded into the
        // request is decided by that interface.
        return this.mDeviceApi.getUserSubscribeDevices(user_id, map);
    }

    //设置产品客户端自定义属性
    public Call<String> setDeviceProperty(String product_key, int device_id, Map<String, Object> properties) {
        // properties is passed as given. Because ScalarsConverterFactory is registered before
        // Gson, the Call<String> result is the raw response body text, not a parsed object.
        return this.mDeviceApi.postProductDeviceProperty(product_key, device_id, properties);
    }

    //获取产品客户端自定义属性
    public Call<String> getDeviceProperty(String product_key, int device_id) {
        // The body comes back as an unparsed String for the same converter-order reason, so any
        // JSON decoding is up to the caller.
        return this.mDeviceApi.getProductDeviceProperty(product_key, device_id);
    }

    //用户取消订阅设备
    public Call<String> unSubscribeDevice(int user_id, DeviceApi.UnSubscribeRequest request) {
        // Both arguments are forwarded unchanged through the token-carrying device service.
        return this.mDeviceApi.postUserUnSubscribe(user_id, request);
    }

    //获取订阅该设备的用户列表
    public Call<DeviceApi.DeviceSubscribeUsersResponse> getDeviceSubscribeUserList(int user_id, int device_id) {
        // Both ids are ints and go straight to DeviceApi in the same order they are received.
        return this.mDeviceApi.getDeviceSubscribeUsers(user_id, device_id);
    }

    //设备分享
    public Call<DeviceApi.ShareDeviceResponse> shareDevice(DeviceApi.ShareDeviceRequest request) {
        // Gson serializes this request type through the ShareDeviceAdapter registered in getGson,
        // not through plain field mapping.
        return this.mDeviceApi.postShareDevice(request);
    }

    //取消设备分享
    public Call<String> shareDeviceCancel(DeviceApi.ShareDeviceCancelRequest request) {
        return this.mDeviceApi.postShareDeviceCancel(request);
    }

    //确认分享
    public Call<String> shareDeviceAccept(DeviceApi.ShareDeviceAcceptRequest request) {
        return this.mDeviceApi.postShareDeviceAccept(request);
    }

    //拒绝分享请求
    public Call<String> shareDeviceDeny(DeviceApi.ShareDeviceDenyRequest request) {
        return this.mDeviceApi.postShareDeviceDeny(request);
    }

    //获取设备分享列表
    public Call<List<DeviceApi.ShareDeviceItem>> getDeviceShareList() {
        // This overload takes no arguments and returns a plain list. The overload further down
        // takes a CommonQuery.Request and returns a paged CommonQuery.Response.
        return this.mDeviceApi.getShareDeviceList();
    }

    //删除设备分享列表指定项
    public Call<String> deleteDeviceShareRecord(String share_ids) {
        // share_ids is a single String. Unlike getSubscribeDeviceList, this method does no
        // joining, so combining several ids is the caller's job.
        return this.mDeviceApi.deleteShareDeviceMoreDelete(share_ids);
    }

    //获取产品设备的最新版本号
    public Call<DeviceApi.DeviceNewestVersionResponse> getDeviceNewestVersion(DeviceApi.DeviceNewestVersionRequest newestVersionRequest) {
        // Forwarded unchanged. The request object carries all the product and device details,
        // since there are no separate key or id arguments.
        return this.mDeviceApi.postUpgradeDeviceNewestVersion(newestVersionRequest);
    }

    //向产品设备升级
    public Call<String> upgradeDevice(DeviceApi.UpgradeDeviceRequest upgradeDeviceRequest) {
        return this.mDeviceApi.postUpgradeDevice(upgradeDeviceRequest);
    }

    //获取虚拟设备数据
    public Call<DeviceApi.ProductVDeviceResponse> getVDeviceData(String product_key, int device_id) {
        // The response is read through ProductVDeviceAdapter, which getGson builds with the userID
        // fixed when the Builder was constructed.
        return this.mDeviceApi.getProductVDevice(product_key, device_id);
    }

    //请求指定产品的设备的数据快照
    public Call<DeviceApi.DeviceSnapshotResponse> getDeviceSnapshot(String product_key, int device_id, DeviceApi.DeviceSnapshotRequest request) {
        // Snapshot entries inside the response are decoded by DeviceSnapshotAdapter, which is also
        // bound to the Builder's userID.
        return this.mDeviceApi.postProductDeviceSnapshot(product_key, device_id, request);
    }

    //获取指定产品定义的数据点信息
    public Call<List<DeviceApi.DataPointsResponse>> getDataPointList(String product_key) {
        return this.mDeviceApi.getProductDataPoints(product_key);
    }

    //获取系统警报日志
    public Call<CommonQuery.Response<DeviceApi.AlertLog>> getDeviceAlertLogs(String product_key, int device_id, CommonQuery.Request request) {
        // Query and Order objects inside the request are written by the CommonQueryJsonAdapter
        // adapters registered in getGson.
        return this.mDeviceApi.postProductDeviceAlertLogs(product_key, device_id, request);
    }

    //二维码订阅设备
    public Call<DeviceApi.QRCodeSubscribeResponse> qrCodeSubscribeDevice(int user_id, DeviceApi.QRCodeSubscribeRequest codeSubscribeRequest) {
        // Goes to the token-carrying device service, keyed by user_id rather than by product or
        // device.
        return this.mDeviceApi.postUserQRCodeSubscribe(user_id, codeSubscribeRequest);
    }

    //获取指定产品指定设备的地理位置信息
    public Call<DeviceApi.DeviceGeographyResponse> getDeviceGeography(String product_key, int device_id) {
        // Takes product_key and device_id in the same order as the other product-device methods
        // nearby.
        return this.mDeviceApi.getProductDeviceGeography(product_key, device_id);
    }

    //更新设备信息
    public Call<DeviceApi.DeviceResponse> updateDeviceInfo(String product_key, int device_id, DeviceApi.DeviceRequest deviceRequest) {
        // The update goes through DeviceApi with the DeviceResponse type, so the caller receives a
        // decoded object rather than raw text.
        return this.mDeviceApi.putProductDevice(product_key, device_id, deviceRequest);
    }

    //更新设备地理位置信息
    public Call<String> setDeviceGeography(String product_key, int device_id, DeviceApi.DeviceGeographyRequest geographyRequest) {
        // Returns raw response text, as with every Call<String> method here.
        return this.mDeviceApi.putProductDeviceGeography(product_key, device_id, geographyRequest);
    }

    //设备指令下发
    public Call<String> setDeviceDataPoint(int device_id, DeviceApi.DeviceDataPointRequest request) {
        // Keyed by device_id alone, without the product_key that the neighbouring device methods
        // take.
        return this.mDeviceApi.postDeviceCommandDataPoint(device_id, request);
    }

    //订阅蓝牙设备
    public Call<String> userSubscribeBluetooth(int user_id, DeviceApi.SubscribeBluetoothRequest request) {
        // Bluetooth subscription is keyed by user_id and forwarded unchanged.
        return this.mDeviceApi.postUserSubscribeBluetooth(user_id, request);
    }

    //设备分享记录查询
    public Call<CommonQuery.Response<DeviceApi.ShareDeviceItem>> getDeviceShareList(CommonQuery.Request request) {
        // The paged overload of getDeviceShareList. Its request passes through the CommonQuery
        // adapters, and its response wraps ShareDeviceItem entries.
        return this.mDeviceApi.postShareDeviceList(request);
    }

    //获取产品定义的客户端属性
    public Call<String> getProductProperty(String product_key) {
        // Product-level properties come back as raw String text for the caller to parse.
        return this.mDeviceApi.getProductProperty(product_key);
    }

    //设备订阅信息管理----------------------------------------------------------------------------------------------------------
    public Call<DeviceApi.DeviceInfo> postDeviceSubscribedInfo(int device_id, int user_id, DeviceApi.SubscribedInfo subscribedInfo) {
        // The four subscribed-info methods take device_id before user_id, the reverse of the order
        // used elsewhere, so argument order must be checked when calling them.
        return this.mDeviceApi.postDeviceSubscribedInfo(device_id, user_id, subscribedInfo);
    }

    /**
     * Same id order as the method above, device_id first and user_id second.
     */
    public Call<DeviceApi.DeviceInfo> getDeviceSubscribedInfo(int device_id, int user_id) {
        return this.mDeviceApi.getDeviceSubscribedInfo(device_id, user_id);
    }

    /**
     * ids is forwarded as the array itself; nothing is joined or checked here.
     */
    public Call<String> deleteDeviceSubscribedInfo(int device_id, int user_id, String[] ids) {
        return this.mDeviceApi.deleteDeviceSubscribedInfo(device_id, user_id, ids);
    }

    /**
     * Takes only device_id plus the query object, and returns a DeviceApi.ListResponse rather than
     * the CommonQuery.Response used by the other paged calls.
     */
    public Call<DeviceApi.ListResponse<DeviceApi.DeviceInfo>> postQueryDeviceSubscribedInfos(int device_id, DeviceApi.QueryDeviceInfos queryParam) {
        return this.mDeviceApi.postQueryDeviceSubscribedInfos(device_id, queryParam);
    }

    //创建家
    public Call<HomeApi.HomeResponse> createHome(HomeApi.HomeRequest request) {
        // Home creation and updateHome both take the same HomeRequest type.
        return this.mHomeApi.postHome(request);
    }

    //更新家的信息
    public Call<String> updateHome(String home_id, HomeApi.HomeRequest request) {
        // home_id is a String throughout the home methods, while user ids stay int.
        return this.mHomeApi.putHome(home_id, request);
    }

    //删除家
    public Call<String> deleteHome(String home_id) {
        return this.mHomeApi.deleteHome(home_id);
    }

    //邀请用户加入某个家
    public Call<HomeApi.UserInviteResponse> inviteHomeUser(String home_id, HomeApi.UserInviteRequest request) {
        // The invite goes through the token-carrying home service with home_id and the request.
        return this.mHomeApi.postHomeUserInvite(home_id, request);
    }

    //查询受邀请列表，获得邀请家列表
    public Call<HomeApi.InviteeListResponse> getHomeInviteeList(int user_id) {
        // This one and getHomeInviterList take only user_id and differ just in the service method
        // and response type.
        return this.mHomeApi.getHomeInviteeList(user_id);
    }

    //查询邀请列表，获得被邀请家列表
    public Call<HomeApi.InviterListResponse> getHomeInviterList(int user_id) {
        return this.mHomeApi.getHomeInviterList(user_id);
    }

    //接受家邀请同意
    public Call<String> acceptHomeInvite(String home_id, HomeApi.UserAcceptRequest request) {
        // Accept, deny and cancel each take home_id plus their own request type.
        return this.mHomeApi.postHomeUserAccept(home_id, request);
    }

    //拒绝家邀请
    public Call<String> denyHomeInvite(String home_id, HomeApi.UserDenyRequest request) {
        return this.mHomeApi.postHomeUserDeny(home_id, request);
    }

    //删除家用户
    public Call<String> deleteHomeUser(String home_id, int user_id) {
        // home_id comes first, then user_id.
        return this.mHomeApi.deleteHomeUser(home_id, user_id);
    }

    //更新家用户信息
    public Call<String> updateHomeUser(String home_id, int user_id, HomeApi.HomeUserRequest request) {
        return this.mHomeApi.putHomeUser(home_id, user_id, request);
    }

    //获取指定用户加入的家列表
    public Call<HomeApi.HomesResponse> getHomeList(Map<String, Object> map) {
        // The map is passed through unchanged. Unlike getSubscribeDeviceList, no keys are added
        // here, so the caller supplies every parameter.
        return this.mHomeApi.getHomes(map);
    }

    //添加设备到指定家
    public Call<String> addHomeDevice(String home_id, HomeApi.DeviceAddRequest request) {
        // Adding and removing a home device take different inputs: a request object here, and a
        // bare device_id in deleteHomeDevice.
        return this.mHomeApi.postHomeDeviceAdd(home_id, request);
    }

    //将指定家中指定设备删除
    public Call<String> deleteHomeDevice(String home_id, int device_id) {
        return this.mHomeApi.deleteHomeDevice(home_id, device_id);
    }

    //查找指定家中设备列表
    public Call<HomeApi.HomeDevicesResponse> getHomeDeviceList(String home_id) {
        return this.mHomeApi.getHomeDevices(home_id);
    }

    //更新指定家中设备的权限信息
    public Call<String> updateHomeDevicePermission(String home_id, HomeApi.DevicePermissionRequest request) {
        // Permission changes for the whole home travel in one request object.
        return this.mHomeApi.putHomeDevicePermission(home_id, request);
    }

    //设置指定家扩展属性
    public Call<String> setHomeProperty(String home_id, Map<String, HomeApi.HomeProperty> extra_properties) {
        // The property map is serialized by Gson, since the scalars converter handles only Strings
        // and primitives.
        return this.mHomeApi.postHomeProperty(home_id, extra_properties);
    }

    //获取指定家中扩展属性
    public Call<Map<String, HomeApi.HomeProperty>> getHomeProperty(String home_id) {
        // Decoded into a map of HomeProperty values by the Gson converter.
        return this.mHomeApi.getHomeProperty(home_id);
    }

    //获取家中所有的设备权限
    public Call<List<HomeApi.DeviceAuthorityResponse>> getAllHomeDeviceAuthorityList(String home_id) {
        // Both overloads call getHomesDeviceAuthority on HomeApi. The second adds user_id to
        // narrow the list to one member.
        return this.mHomeApi.getHomesDeviceAuthority(home_id);
    }

    //获取家中指定用户的设备权限列表
    public Call<List<HomeApi.DeviceAuthorityResponse>> getHomeDeviceAuthorityList(String home_id, int user_id) {
        return this.mHomeApi.getHomesDeviceAuthority(home_id, user_id);
    }

    //删除家邀请列表中指定的邀请
    public Call<String> deleteHomesInvitation(HomeApi.InvitationDeleteRequest request) {
        // Takes no home_id; the request object identifies the invitations to remove.
        return this.mHomeApi.deleteHomesInvitationDelete(request);
    }

    //取消家邀请
    public Call<String> cancelHomeInvite(String home_id, HomeApi.InviteCancelRequest request) {
        return this.mHomeApi.postHomeInviteCancel(home_id, request);
    }

    //添加家消息
    public Call<HomeApi.MessageAddResponse> addInboxMessage(String home_id, HomeApi.MessageAddRequest request) {
        // Home inbox messages are added with a request object and come back as a typed
        // MessageAddResponse.
        return this.mHomeApi.postHomeInboxMessageAdd(home_id, request);
    }

    //查询家消息
    public Call<CommonQuery.Response<HomeApi.InboxMessage>> getInboxMessageList(String home_id, CommonQuery.Request request) {
        // Paged query whose request passes through the CommonQuery adapters.
        return this.mHomeApi.postHomeInboxMessages(home_id, request);
    }

    //删除消息
    public Call<String> deleteInboxMessage(String home_id, String message_id) {
        return this.mHomeApi.deleteHomeInboxMessage(home_id, message_id);
    }

    //一键删除家消息，删除当前家中所有的消息
    public Call<String> deleteAllInboxMessages(String home_id) {
        // Takes only home_id, in contrast to deleteInboxMessage, which also needs a message_id.
        return this.mHomeApi.deleteHomeInboxAllMessages(home_id);
    }

    //App 软件注册 Google 推送
    public Call<String> userRegisterGcm(int user_id, PushApi.RegisterRequest request) {
        // Registration and unregistration each use their own request type under the same user_id.
        return this.mPushApi.postUserGcmRegister(user_id, request);
    }

    //取消 App 软件注册的 Google 推送
    public Call<String> userUnregisterGcm(int user_id, PushApi.UnregisterRequest request) {
        return this.mPushApi.postUserGcmUnregister(user_id, request);
    }

    public Call<ThirdPartyAuthApi.AuthResponse> authorizeThirdPartyUser(ThirdPartyAuthApi.AuthRequest request) {
        // Runs on the no-token client, so no header from XLinkAccessTokenInterceptor is attached
        // to the request.
        return this.mThirdPartyAuthApi.auth(request);
    }

    public Call<ThirdPartyAuthApi.AuthAbroadResponse> authorizeThirdPartyUserAbroad(ThirdPartyAuthApi.AuthAbroadRequest request) {
        // Same no-token service as authorizeThirdPartyUser, but with the abroad request and
        // response types.
        return this.mThirdPartyAuthApi.authAbroad(request);
    }

    //第三方账号是否设置过密码
    public Call<String> thirdUserInitPwd(int user_id, ThirdPartyApi.InitPwdRequest request) {
        // ThirdPartyApi calls such as this run on the token-carrying client, unlike the
        // ThirdPartyAuthApi calls just above.
        return this.mThirdPartyApi.postUserInitPwd(user_id, request);
    }

    //使用第三方账户绑定 X-LINK 云账户
    public Call<String> bindThirdUser(int user_id, ThirdPartyApi.BindThirdRequest request) {
        return this.mThirdPartyApi.postUserBindThird(user_id, request);
    }

    //取消账号绑定
    public Call<String> unbindThirdUser(int user_id, ThirdPartyApi.UnbindThirdRequest request) {
        return this.mThirdPartyApi.postUserUnbindThird(user_id, request);
    }

    //海外使用第三方账户绑定 X-LINK 云账户
    public Call<String> bindForeignThirdUser(int user_id, ThirdPartyApi.BindThirdForeignRequest request) {
        return this.mThirdPartyApi.postUserBindThirdForeign(user_id, request);
    }


    //邮箱注册
    public Call<UserAuthApi.EmailRegisterResponse> registEmailAccount(UserAuthApi.EmailRegisterRequest request) {
        // Every UserAuthApi call down to getUserOpenInfo goes through the no-token client.
        return this.mUserAuthApi.postEmailRegister(request);
    }

    //邮箱激活
    public Call<String> activateEmailAccount(UserAuthApi.EmailActivateRequest request) {
        return this.mUserAuthApi.postUserEmailActivate(request);
    }

    //获取注册验证码
    public Call<String> registerPhoneVerifyCode(UserAuthApi.RegisterVerifyCodeRequest request) {
        return this.mUserAuthApi.postUserRegisterVerifyCode(request);
    }

    //获取手机短信验证码
    public Call<UserAuthApi.RegisterCaptchaResponse> registerPhoneCaptcha(UserAuthApi.RegisterCaptchaRequest request) {
        return this.mUserAuthApi.postUserRegisterCaptcha(request);
    }

    //用户注册
    public Call<UserAuthApi.PhoneRegisterResponse> registPhoneAccount(UserAuthApi.PhoneRegisterRequest request) {
        return this.mUserAuthApi.postPhoneRegister(request);
    }

    //登录
    public Call<UserAuthApi.UserAuthResponse> authorizeUser(UserAuthApi.UserAuthRequest request) {
        // Login response is decoded by Gson configured with the enum adapters registered in
        // getGson.
        return this.mUserAuthApi.postUserAuth(request);
    }

    //账号找回
    public Call<String> sendPasswordFound(UserAuthApi.PasswordForgotRequest request) {
        return this.mUserAuthApi.postUserPasswordForgot(request);
    }

    //密码找回验证码
    public Call<UserAuthApi.PasswordCaptchaResponse> getPasswordFoundCaptcha(UserAuthApi.PasswordCaptchaRequest request) {
        return this.mUserAuthApi.postUserPasswordCaptcha(request);
    }

    //密码找回
    public Call<String> sendPasswordReset(UserAuthApi.PasswordFoundBackRequest request) {
        return this.mUserAuthApi.postUserPasswordFoundBack(request);
    }

    //校验验证码
    public Call<UserAuthApi.VerifyCodeVerifyResponse> verifyPhoneVerifyCode(UserAuthApi.VerifyCodeVerifyRequest request) {
        return this.mUserAuthApi.postUserVerifyCodeVerify(request);
    }

    //获取用户可用授权访问信息
    public Call<UserAuthApi.UserOpenInfoResponse> getUserOpenInfo(int user_id) {
        // Takes a user_id, yet still uses the no-token client because it belongs to UserAuthApi.
        return this.mUserAuthApi.getUserOpenInfo(user_id);
    }


    //刷新令牌
    public Call<UserApi.TokenRefreshResponse> refreshToken(UserApi.TokenRefreshRequest request) {
        // Token refresh uses UserApi, so the token interceptor is applied to this request as well.
        return this.mUserApi.postUserTokenRefresh(request);
    }

    //获取用户信息
    public Call<UserApi.UserInfoResponse> getUserInfo(int user_id) {
        return this.mUserApi.getUserInfo(user_id);
    }

    //更新用户信息
    public Call<String> updateUserInfo(int user_id, UserApi.UserRequest userRequest) {
        return this.mUserApi.putUser(user_id, userRequest);
    }

    //密码重置
    public Call<String> updatePassword(UserApi.PasswordResetRequest request) {
        return this.mUserApi.putUserPasswordReset(request);
    }

    //获取手机当前验证码
    public Call<String> updatePhoneVerifyCode(int user_id, UserApi.SmsVerifyCodeRequest request) {
        return this.mUserApi.postUserPhoneSmsVerifyCode(user_id, request);
    }

    //获取手机短信验证码
    public Call<UserApi.SmsCaptchaResponse> updatePhoneCaptcha(int user_id, UserApi.SmsCaptchaRequest request) {
        return this.mUserApi.postUserPhoneSmsCaptcha(user_id, request);
    }

    //根据用户ID更新注册手机号
    public Call<String> sendPhoneUpdate(int user_id, UserApi.UserPhoneRequest request) {
        return this.mUserApi.putUserPhone(user_id, request);
    }

    //获取邮箱激活验证码
    public Call<String> updateEmailVerifyCode(int user_id, UserApi.EmailVerifyCodeRequest request) {
        return this.mUserApi.postUserEmailVerifyCode(user_id, request);
    }

    //获取邮箱验证码
    public Call<UserApi.EmailCaptchaResponse> updateEmailCaptcha(int user_id, UserApi.EmailCaptchaRequest request) {
        return this.mUserApi.postUserEmailCaptcha(user_id, request);
    }

    //根据用户ID更新注册邮箱
    public Call<String> sendEmailUpdate(int user_id, UserApi.UserEmailRequest request) {
        return this.mUserApi.putUserEmail(user_id, request);
    }

    //用户头像上传
    public Call<UserApi.AvatarUploadResponse> uploadAccountAvatar(String mediaType, byte[] data) {
        // MediaType.parse returns null for a string it cannot read, such as one with no slash.
        // That case is turned into an IllegalArgumentException before any request is built.
        MediaType type = MediaType.parse(mediaType);
        if (null == type) {
            throw new IllegalArgumentException("mediaType is not support.");
        }
        // For "image/png", subtype() yields "png" as the first argument, while the body keeps the
        // full type image/png and carries data unchanged.
        return this.mUserApi.postUserAvatarUpload(type.subtype(), RequestBody.create(type, data));
    }

    //上传用户客户端信息
    public Call<String> uploadClientInfo(int user_id, UserApi.ClientInfoRequest request) {
        return this.mUserApi.postUserClientInfo(user_id, request);
    }

    //初始化 第三方账户手机号
    public Call<String> initThirdPartyPhoneRequest(int user_id, UserApi.InitThirdPartyPhoneRequest request) {
        return this.mUserApi.initThirdPartyUserPhone(user_id, request);
    }

    //获取消息列表
    public Call<CommonQuery.Response<UserMessageApi.Message>> getUserMessageList(int user_id, CommonQuery.Request request) {
        // Paged message query; only user_id is added alongside the CommonQuery request.
        return this.mUserMessageApi.postUserMessages(user_id, request);
    }

    //设置消息为已读
    public Call<String> setMessageRead(int user_id, String... ids) {
        // The varargs ids are forwarded as an array. Calling with no ids passes an empty array
        // rather than null.
        return this.mUserMessageApi.postUserMessageRead(user_id, ids);
    }

    //删除消息
    public Call<String> deleteMessage(int user_id, String... ids) {
        // Same varargs handling as setMessageRead.
        return this.mUserMessageApi.postUserMessageDelete(user_id, ids);
    }

    //广播消息列表
    public Call<CommonQuery.Response<UserMessageApi.MessageBroadcast>> getMessagesBroadcastList(int user_id, CommonQuery.Request query) {
        return this.mUserMessageApi.postUserMessagesBroadcast(user_id, query);
    }

    //发送用户消息
    public Call<String> userSendMessages(int user_id, UserMessageApi.SendMessagesRequest request) {
        return this.mUserMessageApi.postUserSendMessages(user_id, request);
    }

    //消息免打擾设置
    public Call<String> userSetNotDisturb(int user_id, List<UserMessageApi.NotDisturbRequest> request) {
        // The whole list is sent in one call, so several not-disturb entries can be set at once.
        return this.mUserMessageApi.postUserSendNotDisturb(user_id, request);
    }

    //用户间消息列表
    public Call<CommonQuery.Response<UserMessageApi.MessageP2P>> userMessagesP2P(int user_id, CommonQuery.Request query) {
        return this.mUserMessageApi.postUserMessagesP2P(user_id, query);
    }

    //用户信息设置
    public Call<String> postUserMessageSetting(int user_id, UserMessageApi.SettingRequest settingRequest) {
        return this.mUserMessageApi.postUserMessageSetting(user_id, settingRequest);
    }

    //设置用户扩展属性
    public Call<String> setUserProperty(int user_id, String p_set) {
        // p_set is already-serialized text. As a String, it is matched by the scalars converter
        // ahead of Gson, so it is not re-encoded as a quoted JSON string.
        return this.mUserPropertyApi.postUserProperty(user_id, p_set);
    }

    //获取用户扩展属性
    public Call<String> getUserProperty(int user_id) {
        return this.mUserPropertyApi.getUserProperty(user_id);
    }

    //覆盖用户扩展属性
    public Call<String> updateUserProperty(int user_id, String p_update) {
        // Same String-in, String-out shape as setUserProperty, but through the put method of the
        // service.
        return this.mUserPropertyApi.putUserProperty(user_id, p_update);
    }

    //根据 key 获取用户扩展属性
    public Call<String> getUserProperty(int user_id, String key) {
        // Overload of the no-key getUserProperty; the key narrows the result to one property.
        return this.mUserPropertyApi.getUserProperty(user_id, key);
    }

    //根据 key 删除用户扩展属性
    public Call<String> deleteUserProperty(int user_id, String key) {
        return this.mUserPropertyApi.deleteUserProperty(user_id, key);
    }

    //共享存储--------------------------------------------------------------------------------------------------xFile

    //通过 xIOT 文件接口，上传文件到 xFile
    public Call<XFileApi.XFileUploadResponse> xFileUpload(String mediaType, byte[] data, XFileApi.XFileUploadRequest request) {
        // The media type is checked first, so an unreadable type throws before the request object
        // is serialized.
        MediaType type = MediaType.parse(mediaType);
        if (type == null) {
            throw new IllegalArgumentException("mediaType is not support.");
        }
        // The request is serialized with a new default Gson, not the one from getGson, so the
        // registered enum and query adapters do not shape this JSON. The JSON text then goes
        // through HttpUtils.uploadRequestToBase64 and is sent as the first argument.
        String base64Request = HttpUtils.uploadRequestToBase64(new Gson().toJson(request));
        // The file bytes travel unchanged as a body typed with the full parsed media type.
        return this.mXFileApi.postXFileUpload(base64Request, RequestBody.create(type, data));
    }

    //通过 id 获取文件属性及内容
    public Call<XFileApi.XFileDownloadResponse> xFileDownload(String fileId) {
        // fileId is a String, and the response carries both attributes and content in one object.
        return this.mXFileApi.getXFileDownload(fileId);
    }

    //查询文件列表
    public Call<CommonQuery.Response<XFileApi.XFile>> getXFileList(CommonQuery.Request request) {
        return this.mXFileApi.postXFileList(request);
    }

    //插件授权申请
    public Call<PluginAuthApi.ApplyTokenResponse> getPluginApplyToken(PluginAuthApi.ApplyTokenRequest request) {
        // PluginAuthApi runs on the token-carrying client, while validPluginToken below uses the
        // no-token PluginAuthFunctionApi.
        return this.mPluginAuthApi.getApplyToken(request);
    }

    //插件授权验证
    public Call<PluginAuthFunctionApi.ValidTokenResponse> validPluginToken(PluginAuthFunctionApi.ValidTokenRequest request) {
        // Validation goes without the token interceptor, through the no-token Retrofit.
        return this.mPluginAuthFunctionApi.verifyToken(request);
    }

    //设备状态统计
    public Call<DataStatisticsApi.SnapshotStatisticResponse> deviceSnapshotStatistic(String pKey, String deviceID, int user_id, DataStatisticsApi.SnapshotStatisticRequest request) {
        // pKey and deviceID are Strings here, whereas the device methods take an int device_id.
        return this.mDataStatisticsApi.postSnapshotStatistic(pKey, deviceID, user_id, request);
    }


    /**
     * Builds the three Retrofit instances and the fourteen services. Each build() call reruns
     * init() and returns a new proxy, but all proxies from one Builder share the same Retrofit and
     * OkHttp client objects.
     */
    public static class Builder {

        /**
         * baseRetrofit has default Gson and no token interceptor. noAccessTokenRetrofit has the
         * adapter Gson and no interceptor. hasAccessTokenRetrofit has the adapter Gson and
         * XLinkAccessTokenInterceptor.
         */
        private Retrofit baseRetrofit, noAccessTokenRetrofit, hasAccessTokenRetrofit;

        /**
         * Read by the two-argument createRetrofit, which takes no debug parameter of its own.
         */
        private boolean isDebug;

        /**
         * Package-private so the proxy's private constructor can copy them directly.
         */
        AppManageApi mAppManageApi;

        DeviceApi mDeviceApi;

        HomeApi mHomeApi;

        PushApi mPushApi;

        ThirdPartyAuthApi mThirdPartyAuthApi;

        ThirdPartyApi mThirdPartyApi;

        UserAuthApi mUserAuthApi;

        UserApi mUserApi;

        UserMessageApi mUserMessageApi;

        UserPropertyApi mUserPropertyApi;

        XFileApi mXFileApi;

        PluginAuthApi mPluginAuthApi;

        PluginAuthFunctionApi mPluginAuthFunctionApi;

        DataStatisticsApi mDataStatisticsApi;

        /**
         * All three Retrofit objects and their OkHttp clients are built eagerly here. Retrofit
         * rejects a base URL whose path does not end in "/", so a bad HOST_URL fails in this
         * constructor.
         */
        public Builder(String HOST_URL, int userID, XLinkAuthProvider xLinkAuthProvider, NetworkClientProcessor processor, boolean isDebug) {
            // Assigned first because the next line's createRetrofit reads this.isDebug. Moving it
            // later would build the base client without logging.
            this.isDebug = isDebug;
            baseRetrofit = createRetrofit(HOST_URL, processor);
            // These two calls differ only in the last flag. Both Gsons hold the same userID, which
            // stays fixed for the life of these Retrofit objects.
            noAccessTokenRetrofit = createRetrofit(HOST_URL, userID, xLinkAuthProvider, processor, isDebug, false);
            hasAccessTokenRetrofit = createRetrofit(HOST_URL, userID, xLinkAuthProvider, processor, isDebug, true);
        }

        public ApplicationApiProxy build() {
            // Must run before the constructor, because the constructor only copies the fields that
            // init() assigns.
            init();
            return new ApplicationApiProxy(this);
        }

        private void init() {
            // The no-token group ends at mPluginAuthFunctionApi; the rest use the token-carrying
            // Retrofit.
            mAppManageApi = getNoAccessTokenRetrofit().create(AppManageApi.class);

            mThirdPartyAuthApi = getNoAccessTokenRetrofit().create(ThirdPartyAuthApi.class);

            mUserAuthApi = getNoAccessTokenRetrofit().create(UserAuthApi.class);

            mPluginAuthFunctionApi = getNoAccessTokenRetrofit().create(PluginAuthFunctionApi.class);

            // The token-carrying group starts here; each service created from it gets
            // XLinkAccessTokenInterceptor on its client.
            mDeviceApi = getHasAccessTokenRetrofit().create(DeviceApi.class);

            mHomeApi = getHasAccessTokenRetrofit().create(HomeApi.class);

            mPushApi = getHasAccessTokenRetrofit().create(PushApi.class);

            mThirdPartyApi = getHasAccessTokenRetrofit().create(ThirdPartyApi.class);

            mUserApi = getHasAccessTokenRetrofit().create(UserApi.class);

            mUserMessageApi = getHasAccessTokenRetrofit().create(UserMessageApi.class);

            mUserPropertyApi = getHasAccessTokenRetrofit().create(UserPropertyApi.class);

            mXFileApi = getHasAccessTokenRetrofit().create(XFileApi.class);

            mPluginAuthApi = getHasAccessTokenRetrofit().create(PluginAuthApi.class);

            mDataStatisticsApi = getHasAccessTokenRetrofit().create(DataStatisticsApi.class);

        }

        private Retrofit createRetrofit(String HOST_URL, NetworkClientProcessor processor) {
            // Base variant: no auth provider and no custom Gson.
            Retrofit.Builder builder = new Retrofit.Builder().baseUrl(HOST_URL);
            // Retrofit asks converter factories in the order they were added, and Gson accepts any
            // type. Scalars therefore has to come first for String and primitive bodies to stay
            // raw.
            builder.addConverterFactory(ScalarsConverterFactory.create());
            // Default Gson, without the enum, query and device adapters from getGson.
            builder.addConverterFactory(GsonConverterFactory.create());
            // Passing null with false means no token interceptor is constructed, so the null
            // provider is never used.
            builder.client(this.getOkHttpClient(null, processor, this.isDebug, false));
            return builder.build();
        }

        private Retrofit createRetrofit(String HOST_URL, int userID, XLinkAuthProvider xLinkAuthProvider, NetworkClientProcessor processor, boolean isDebug, boolean addDefaultAuthorize) {
            Retrofit.Builder builder = new Retrofit.Builder().baseUrl(HOST_URL);
            builder.addConverterFactory(ScalarsConverterFactory.create());
            // Uses the adapter Gson bound to userID, so device responses on both authenticated
            // variants are decoded the same way.
            builder.addConverterFactory(GsonConverterFactory.create(getGson(userID)));
            builder.client(this.getOkHttpClient(xLinkAuthProvider, processor, isDebug, addDefaultAuthorize));
            return builder.build();
        }


        /**
         * Creates a new Gson on each call, so the two authenticated Retrofits each hold their own
         * adapter instances.
         */
        private Gson getGson(int userID) {
            GsonBuilder builder = new GsonBuilder();

            //公共request转换
            builder.registerTypeAdapter(CommonQuery.Query.class, new CommonQueryJsonAdapter.QueryAdapter());
            // Query and Order are the value types used inside CommonQuery.Request by the paged
            // methods.
            builder.registerTypeAdapter(CommonQuery.Order.class, new CommonQueryJsonAdapter.OrderAdapter());

            //设备与设备快照,虚拟设备与产品定义的虚拟设备的转换
            builder.registerTypeAdapter(DeviceApi.ProductVDeviceResponse.class, new DeviceFunctionJsonAdapter.ProductVDeviceAdapter(userID))
                    .registerTypeAdapter(DeviceApi.DeviceSnapshotResponse.Snapshot.class, new DeviceFunctionJsonAdapter.DeviceSnapshotAdapter(userID))
                    .registerTypeAdapter(DeviceApi.ShareDeviceRequest.class, new DeviceFunctionJsonAdapter.ShareDeviceAdapter());

            // Each listed XLinkRestfulEnum type is converted by its own adapter. An enum type left
            // off this list falls back to Gson's default name-based enum handling.
            builder.registerTypeAdapter(XLinkRestfulEnum.DeviceAuthority.class, new ApplicationEnumJsonAdapter.DeviceAuthorityAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.Sort.class, new ApplicationEnumJsonAdapter.SortAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.UserSource.class, new ApplicationEnumJsonAdapter.UserSourceAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.UserStatus.class, new ApplicationEnumJsonAdapter.UserStatusAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.LocalLang.class, new ApplicationEnumJsonAdapter.LocalLangAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.OperateSystem.class, new ApplicationEnumJsonAdapter.OperateSystemAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.MessageType.class, new ApplicationEnumJsonAdapter.MessageTypeAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.MessageInformType.class, new ApplicationEnumJsonAdapter.MessageInformTypeAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.ShareMode.class, new ApplicationEnumJsonAdapter.ShareModeAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.ShareStatus.class, new ApplicationEnumJsonAdapter.ShareStatusAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.DeviceSubscribeRole.class, new ApplicationEnumJsonAdapter.DeviceSubscribeRoleAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.SubscribeSource.class, new ApplicationEnumJsonAdapter.SubscribeSourceAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.DataPointType.class, new ApplicationEnumJsonAdapter.DataPointTypeAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.CreatorType.class, new ApplicationEnumJsonAdapter.CreatorTypeAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.DataPointSource.class, new ApplicationEnumJsonAdapter.DataPointSourceAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.OwnerType.class, new ApplicationEnumJsonAdapter.OwerTypeAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.NotifyType.class, new ApplicationEnumJsonAdapter.NotifyTypeAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.BroadcastMessageType.class, new ApplicationEnumJsonAdapter.BroadcastMessageTypeAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.BroadcastActionType.class, new ApplicationEnumJsonAdapter.BroadcastActionTypeAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.OauthVersion.class, new ApplicationEnumJsonAdapter.OauthVersionAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.HomeUserType.class, new ApplicationEnumJsonAdapter.HomeUserTypeAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.InvitationStatus.class, new ApplicationEnumJsonAdapter.InvitationStatusAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.InboxMessageType.class, new ApplicationEnumJsonAdapter.InboxMessageTypeAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.MessageCreatorType.class, new ApplicationEnumJsonAdapter.MessageCreatorTypeAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.InvitationType.class, new ApplicationEnumJsonAdapter.InvitationTypeAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.PluginRole.class, new ApplicationEnumJsonAdapter.PluginRoleAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.StatisticFineness.class, new ApplicationEnumJsonAdapter.StatisticFinenessAdapter())
                    .registerTypeAdapter(XLinkRestfulEnum.StatisticMode.class, new ApplicationEnumJsonAdapter.StatisticModeAdapter());

            // The Gson is immutable once created, so later changes to the builder do not affect
            // it.
            return builder.create();
        }

        private OkHttpClient getOkHttpClient(XLinkAuthProvider xLinkAuthProvider, NetworkClientProcessor processor, boolean isDebug, boolean addDefaultAuthorize) {
            // A fresh builder per call gives each of the three clients its own connection pool and
            // dispatcher, unless the processor installs shared ones.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // The processor sees the builder before the interceptors below are added, so any
            // application interceptors it adds run ahead of them. A null processor is simply
            // skipped.
            if (null != processor) {
                processor.processorClient(builder);
            }

            // The provider is handed to the interceptor without a null check. It is used only when
            // addDefaultAuthorize is true.
            if (addDefaultAuthorize) {
                builder.addInterceptor(new XLinkAccessTokenInterceptor(xLinkAuthProvider));
            }

            // BODY level logs full request and response headers and bodies. It is added last, so
            // it sees each request after the processor's and the token interceptor's changes.
            if (isDebug) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(logging);
            }

            return builder.build();
        }

        /**
         * These getters expose the built Retrofit objects, so more services can be created that
         * share the same clients and converters.
         */
        public Retrofit getBaseRetrofit() {
            return baseRetrofit;
        }

        public Retrofit getNoAccessTokenRetrofit() {
            return noAccessTokenRetrofit;
        }

        public Retrofit getHasAccessTokenRetrofit() {
            return hasAccessTokenRetrofit;
        }
    }
}
