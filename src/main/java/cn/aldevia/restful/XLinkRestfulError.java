/*
 * Defines the numeric result codes a REST service reports, and turns failed Retrofit responses
 * into a throwable error object that carries a message and one of those codes. The two-argument
 * parseError reads the error body through the Retrofit instance's converter into ErrorWrapper. The
 * one-argument overload calls it with the Retrofit from XLinkRestful.getBaseRetrofit(). When
 * nothing can be read, it builds the error from the HTTP status line instead. Callers can compare
 * the code with the constants to choose how to react.
 */
package cn.aldevia.restful;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Holds only static members: the code constants, the wrapper type the error body is read into, and
 * the two parsing helpers.
 */
public class XLinkRestfulError {

    /**
     * This is the only three-digit code here; every other constant has seven digits, so compare
     * codes with == rather than by range.
     */
    public static final int PARAM_SUCCESS                                   = 200; // 成功

    /**
     * No method shown here produces this code, so whichever layer detects a missing network has to
     * set it.
     */
    public static final int PARAM_NETIO_ERROR                               = 1001001; //无网络返回的异常结果

    /**
     * Codes in this group start with 4001; the numbers are not in declaration order, so search by
     * value rather than by position.
     */
    public static final int PARAM_VALID_ERROR                               = 4001001; // 参数验证失败
    public static final int PARAM_MUST_NOT_NULL                             = 4001002; // 必要参数未传入
    public static final int PHONE_VERIFYCODE_NOT_EXISTS                     = 4001003; // 验证码未请求或不存在
    public static final int PHONE_VERIFYCODE_ERROR                          = 4001004; // 验证码错误
    public static final int REGISTER_PHONE_EXISTS                           = 4001005; // 手机号已注册
    public static final int REGISTER_EMAIL_EXISTS                           = 4001006; // 邮箱已注册
    public static final int REGISTER_THIRDPARTY_PHONE_EXISTS                = 4001094; // 第三方手机号已注册
    public static final int REGISTER_THIRDPARTY_EMAIL_EXISTS                = 4001096; // 第三方邮箱已注册

    /**
     * These four codes all concern a third-party open ID already bound to another account; a
     * caller that only needs to know "taken" must check all four.
     */
    public static final int THIRD_PARTY_OPEN_ID_EXIST_OTHER                 = 4001125; // 第三方 OPEN ID 已被其它第三方账号占用
    public static final int THIRD_PARTY_OPEN_ID_EXIST_QQ                    = 4001126; // QQ OPEN ID 已被其它 QQ 第三方账号占用
    public static final int THIRD_PARTY_OPEN_ID_EXIST_WX                    = 4001127; // WX OPEN ID 已被其它 WX 第三方账号占用
    public static final int THIRD_PARTY_OPEN_ID_EXIST_WB                    = 4001128; // WB OPEN ID 已被其它 WB 第三方账号占用

    public static final int ACCOUNT_PASSWORD_ERROR                          = 4001007; // 密码错误
    public static final int ACCOUNT_VAILD_ERROR                             = 4001008; // 用户名或密码错误
    public static final int MEMBER_STATUS_ERROR                             = 4001009; // 用户状态异常
    public static final int REFRESH_TOKEN_ERROR                             = 4001010; // Refresh Token 错误
    public static final int ACCOUNT_PASSWORD_RETRY_LIMIT                    = 4001061; // 密码重试次数超限,请在30分钟后尝试
    public static final int MEMBER_ROLE_TYPE_UNKOWN                         = 4001011; // Role类型未知
    public static final int MEMBER_INVITE_NOT_ADMIN                         = 4001012; // 邀请非管理账号加入公司
    public static final int CAN_NOT_MODIFY_OTHER_MEMBER_INFO                = 4001013; // 不能修改其他成员的资料信息
    public static final int CAN_NOT_DELETE_YOURSELF                         = 4001014; // 不能删除自己
    public static final int PRODUCT_LINK_TYPE_UNKOWN                        = 4001015; // 接入方式未知
    public static final int CAN_NOT_DELETE_RELEASE_PRODUCT                  = 4001016; // 该产品已发布，不可删除
    public static final int FIRMWARE_VERSION_EXISTS                         = 4001017; // 固件已经存在该版本
    public static final int DATAPOINT_TYPE_UNKOWN                           = 4001018; // 数据点类型未知
    public static final int DATAPOINT_INDEX_EXISTS                          = 4001019; // 数据点序号已经存在
    public static final int CANT_NOT_DELETE_RELEASED_DATAPOINT              = 4001020; // 已发布的数据点无法删除
    public static final int DEVICE_MAC_ADDRESS_EXISTS                       = 4001021; // 该mac地址已存在
    public static final int CAN_NOT_DELETE_ACTIVATED_DEVICE                 = 4001022; // 该设备已激活，不可删除
    public static final int PROPERTY_KEY_PROTECT                            = 4001023; // 该自定义属性Key值已被系统内置，无法修改或删除
    public static final int PROPERTY_LIMIT                                  = 4001024; // 自定义属性的个数已超过系统设定的最大值
    public static final int PROPERTY_ADD_EXISTS                             = 4001025; // 已经存在相同Key值的自定义属性
    public static final int PROPERTY_UPDATE_NOT_EXISTS                      = 4001026; // 该自定义属性不存在
    public static final int PROPERTY_KEY_ERROR                              = 4001027; // 键值只能以字母开头，只能包含字母数字下划线
    public static final int EMAIL_VERIFYCODE_NOT_EXISTS                     = 4001028; // 邮箱验证码未请求或不存在
    public static final int EMAIL_VERIFYCODE_ERROR                          = 4001029; // 邮箱验证码错误

    public static final int USER_STATUS_ERROR                               = 4001030; // 用户状态异常，无法操作
    public static final int USER_PHONE_NOT_VAILD                            = 4001031; // 手机号码输入有误
    public static final int USER_EMAIL_NOT_VAILD                            = 4001032; // 邮箱输入有误
    public static final int USER_HAS_SUBSCRIBE_DEVICE                       = 4001033; // 用户已经订阅此设备
    public static final int USER_HAVE_NO_SUBSCRIBE_DEVICE                   = 4001034; // 用户未订阅此设备
    public static final int UPGRADE_TASK_NAME_EXISTS                        = 4001035; // 升级任务名称重复
    public static final int UPGRADE_TASK_STATUS_UNKOWN                      = 4001036; // 升级任务状态未知
    public static final int UPGRADE_TASK_HAVE_STARTING_VERSION              = 4001037; // 升级固件不能包含启用状态版本
    public static final int DEVICE_ACTIVE_FAIL                              = 4001038; // 激活设备失败
    public static final int DEVICE_AUTH_FAIL                                = 4001039; // 产品校验失败
    public static final int SUBSCRIBE_AUTHORIZE_CODE_ERROR                  = 4001041; // 授权码无效
    public static final int EMPOWER_NAME_EXISTS                             = 4001042; // 活动名称重复
    public static final int ALARM_RULE_NAME_EXISTS                          = 4001043; // 告警规则名称重复
    public static final int DATA_TABLE_NAME_EXISTS                          = 4001045; // 数据表名称已经存在
    public static final int PRODUCT_FIRMWARE_FILE_SIZE_LIMIT                = 4001046; // 固件文件大小不超过50M
    public static final int APP_APN_LICENSE_FILE_SIZE_LIMIT                 = 4001047; // APN授权文件大小不超过5M
    public static final int APP_APN_IS_NOT_ENABLE                           = 4001048; // 请于APN配置中启用该APP
    public static final int PRODUCT_CAN_NOT_REGISTER_DEVICE                 = 4001049; // 该产品不允许注册设备
    public static final int NOT_DEVICE_ADMIN                                = 4001076; // 非设备管理员
    public static final int SHARE_NOT_PENDING                               = 4001216; // 共享请求非pending状态，无法删除（删除非pending状态共享请求，返回422）
    public static final int SHARE_NOT_PENDING2                              = 4001218; // 共享请求非pending状态，无法响应



    /**
     * The codes from here to APP_NOT_EXISTS mix the 4031 and 4041 prefixes, so prefix alone does
     * not separate a permission failure from a missing resource.
     */
    public static final int URL_NOT_FOUND                                   = 4041001; // 未找到此端点
    public static final int ACCESS_TOKEN_REFRESH                            = 4031022; // Access Token 需要刷新
    public static final int ACCESS_TOKEN_EXPIRED                            = 4031021; // Access Token 过期
    public static final int INVALID_ACCESS                                  = 4031001; // 无权限访问
    public static final int NEED_ACCESS_TOKEN                               = 4031002; // 需要登录授权
    public static final int ACCESS_TOKEN_INVALID                            = 4031003; // Access Token 无效
    public static final int NEED_CORP_API                                   = 4031004; // 非企业服务接口
    public static final int NEED_CORP_ADMIN_MEMBER                          = 4031005; // 需要企业管理账号
    public static final int NEED_DATA_PERMISSION                            = 4031006; // 没有数据授权
    public static final int MEMBER_ACCOUNT_NO_EXISTS                        = 4041002; // 账号不存在
    public static final int MEMBER_NOT_EXISTS                               = 4041003; // 用户不存在
    public static final int MEMBER_INVITE_EMAIL_NOT_EXISTS                  = 4041004; // 被邀请人账号不存在
    public static final int PRODUCT_NOT_EXISTS                              = 4041005; // 该产品不存在
    public static final int FIRMWARE_NOT_EXISTS                             = 4041006; // 该固件不存在
    public static final int DATAPOINT_NOT_EXISTS                            = 4041007; // 该数据点不存在
    public static final int DEVICE_NOT_EXISTS                               = 4041008; // 该设备不存在
    public static final int DEVICE_PROPERTY_NOT_EXISTS                      = 4041009; // 该产品暂无自定义属性
    public static final int CORP_NOT_EXISTS                                 = 4041010; // 该企业不存在
    public static final int USER_NOT_EXISTS                                 = 4041011; // 该用户不存在
    public static final int USER_PROPERTY_NOT_EXISTS                        = 4041012; // 该用户自定义属性不存在
    public static final int UPGRADE_TASK_NOT_EXISTS                         = 4041013; // 该升级任务不存在
    public static final int EMPOWER_NOT_EXISTS                              = 4041014; // 活动信息不存在
    public static final int ALARM_RULE_NOT_EXISTS                           = 4041015; // 该告警规则不存在
    public static final int DATA_TABLE_NOT_EXISTS                           = 4041016; // 该数据表不存在
    public static final int DATA_NOT_EXISTS                                 = 4041017; // 该数据不存在
    public static final int SHARE_NOT_EXISTS                                = 4041018; // 该共享没有关联账号信息
    public static final int CORP_EMAIL_NOT_EXISTS                           = 4041019; // 通过邮箱验证企业终端用户失败
    public static final int APP_NOT_EXISTS                                  = 4041020; // APP不存在

    /**
     * This is the only code in the 5031 group.
     */
    public static final int SERVICE_EXCEPTION                               = 5031001; // 服务异常



    /**
     * These share codes use the 4031 prefix even though they concern share state, so handling all
     * 4031 codes as permission problems would catch them too.
     */
    public static final int SHARE_ACCEPTED                                  =  4031009;// 非共享账号或授权账号，无法删除
    public static final int SHARE_CANCELED                                  =  4031008;//共享请求已取消
    public static final int SHARE_INVALID                                  = 4031012;//共享已经失效



    /**
     * The converter fills this type from the error body, so its field names must match the keys in
     * the server's JSON.
     */
    public static class ErrorWrapper {

        /**
         * Stays null if the body has no matching object; the two-argument parseError then returns
         * null.
         */
        public Error error;

        /**
         * Extends Throwable so a parsed error can be thrown or passed to failure callbacks like
         * any exception.
         */
        public static class Error extends Throwable{

            /**
             * For errors read from the body this is a service code such as 4031021; for the
             * fallback built from the status line it is the plain HTTP status, such as 500, and
             * matches none of the seven-digit constants.
             */
            public int code;
            /**
             * Kept next to the Throwable message so converters that fill fields directly still
             * have a readable text.
             */
            public String msg;

            /**
             * Passing msg to super makes getMessage() return the same text as the msg field.
             */
            public Error(String msg, int code) {
                super(msg);
                this.msg = msg;
                this.code = code;
            }

            /**
             * For example, message "Not Found" with code 404 prints as "Not Found (404)".
             */
            @Override
            public String toString() {
                return msg + " (" + code + ")";
            }
        }
    }

    /**
     * Returns null when reading the body throws IOException, or when the body parses but carries
     * no error object; callers of this overload must handle both null cases.
     */
    public static ErrorWrapper.Error parseError(Retrofit retrofit, Response<?> response) {
        // The empty annotation array asks Retrofit for its default body converter for
        // ErrorWrapper, with no per-method annotations to influence the choice.
        Converter<ResponseBody, ErrorWrapper> converter =
                retrofit.responseBodyConverter(ErrorWrapper.class, new Annotation[0]);

        ErrorWrapper errorWrapper;
        try {
            // The error body is a one-shot stream, so after this call it cannot be read again for
            // the same response.
            errorWrapper = converter.convert(response.errorBody());
        } catch (IOException e) {
            // The IOException is dropped here; the caller learns only that no error was parsed.
            return null;
        }

        return errorWrapper.error;
    }

    /**
     * Never returns null, because a fallback error is built from the status line whenever the body
     * yields none.
     */
    public static ErrorWrapper.Error parseError(Response<?> response) {
        // This depends on XLinkRestful.getBaseRetrofit() returning the instance whose converter
        // matches the server's error format; a different converter would leave the body unread.
        ErrorWrapper.Error error = parseError(XLinkRestful.getBaseRetrofit(), response);
        if (error == null) {
            // The fallback uses the HTTP reason phrase and status code; for example, a 503 reply
            // with an unreadable body gives "Service Unavailable (503)", not SERVICE_EXCEPTION.
            error = new ErrorWrapper.Error(response.message(), response.code());
        }
        return error;
    }
}
