/*
 * Defines a flat table of integer result codes for SDK code and its callers to compare against. It
 * holds outcomes raised locally by the SDK and codes returned by the backend, and it includes
 * success values as well as failures. Every member is a public static final int set from a
 * literal, so the class keeps no state and needs no instance or call order. The Java compiler
 * copies each value into the code that reads it, so a changed value only reaches callers once they
 * are recompiled. Six-digit values are grouped by leading digits per area, while the block between
 * the two banner lines holds seven-digit backend codes.
 */
package cn.aldevia.sdk.core.error;

/**
 * describe ： XLink 错误码
 */
public class XLinkErrorCodes {
    /**
     *  400xxx
     */
    public static final int ERROR_UNKNOWN = 400101; // 未知异常错误
    /**
     * The generic fallbacks, with ERROR_UNKNOWN above, take 400101 to 400105. Integer division by
     * 100 gives 4001 for each of them (400102 / 100 == 4001), so that one test selects the whole
     * group.
     */
    public static final int ERROR_API_UNKNOWN = 400102; // 后台接口未知错误
    public static final int ERROR_OTHER_EXCEPTION = 400103; // 其他异常错误
    /**
     * This table holds three timeout values that are unrelated as numbers: this one, TASK_TIMEOUT
     * (300101) and ERROR_API_ACCESS_DEVICE_TIMEOUT (4001064). A comparison against one of them
     * never matches the others, so timeout handling must list each value it means to cover.
     */
    public static final int ERROR_SOCKET_TIMEOUT = 400104; // 超时异常错误
    public static final int ERROR_OPERATION_NOT_SUPPORTED = 400105; // 操作不合法异常错误
    // device
    public static final int DEVICE_FAIL_LOCAL_NOT_CONNECTED = 400401; // 设备未连接，连接后再试
    /**
     * Local and cloud variants come in adjacent pairs with local first: 400401/400402 here and
     * 400403/400404 below. In each pair the cloud value is the local value plus one.
     */
    public static final int DEVICE_FAIL_CLOUD_NOT_CONNECTED = 400402; // 设备未连接，连接后再试
    public static final int DEVICE_FAIL_LOCAL_CLOSE_SESSION = 400403; // 设备未连接，连接后再试
    public static final int DEVICE_FAIL_CLOUD_CLOSE_SESSION = 400404; // 设备未连接，连接后再试
    /**
     * This is separate from the backend's ERROR_API_DEVICE_NOT_EXISTS (4041008). Checking one does
     * not catch a device reported missing by the other source.
     */
    public static final int DEVICE_FAIL_DEVICE_NOT_EXIST = 400405; // 设备不存在
    public static final int DEVICE_FAIL_DEVICE_ID_IS_ZERO = 400406; // 创建设备信息异常，请检查传入的参数是否正确
    // MQTT
    public static final int MQTT_FAIL_CLIENT_PARAMS_NOT_EXIST = 400201; // MQTT连接参数缺失
    public static final int MQTT_FAIL_CLIENT_NOT_EXIST = 400202; // MQTT客户端不存在
    public static final int MQTT_FAIL_CLIENT_DISCONNECTED = 400203; // MQTT客户端连接已断开
    public static final int MQTT_FAIL_CLIENT_INNER_ERROR = 400204; // MQTT客户端内部错误
    /**
     * The local-before-cloud pairing holds here too. Initialisation is 400205/400206 and
     * publishing is 400207/400208, so each cloud code is its local partner plus one.
     */
    public static final int MQTT_FAIL_LOCAL_CLIENT_INIT = 400205; // 本地MQTT客户端初始化异常
    public static final int MQTT_FAIL_CLOUD_CLIENT_INIT = 400206; // 云端MQTT客户端初始化异常
    public static final int MQTT_FAIL_LOCAL_PUBLISH = 400207; // 本地MQTT发布失败
    public static final int MQTT_FAIL_CLOUD_PUBLISH = 400208; // 云端MQTT发布失败
    // Protocol
    public static final int PROTOCOL_VERSION_NOT_SUPPORTED = 400301; // 协议版本不支持
    /**
     * Session, pairing and PIN data each have an adjacent encrypt/decrypt pair with encrypt first:
     * 400302/400303, 400304/400305 and 400308/400309.
     */
    public static final int PROTOCOL_FAIL_ENCRYPT_SESSION = 400302; // Session加密失败
    public static final int PROTOCOL_FAIL_DECRYPT_SESSION = 400303; // Session解密失败
    public static final int PROTOCOL_FAIL_ENCRYPT_PAIRING = 400304; // Pairing加密失败
    public static final int PROTOCOL_FAIL_DECRYPT_PAIRING = 400305; // Pairing解密失败
    /**
     * In the pairing-handshake pair, decrypt has the lower value: encrypt is 400307 and decrypt is
     * 400306. Code that finds one code of a pair by adding or subtracting one must treat this pair
     * on its own.
     */
    public static final int PROTOCOL_FAIL_ENCRYPT_PAIRING_HANDSHAKE = 400307; // Pairing握手加密失败
    public static final int PROTOCOL_FAIL_DECRYPT_PAIRING_HANDSHAKE = 400306; // Pairing握手解密失败
    public static final int PROTOCOL_FAIL_ENCRYPT_PIN_CODE = 400308; // PIN码加密失败
    public static final int PROTOCOL_FAIL_DECRYPT_PIN_CODE = 400309; // PIN码解密失败
    /**
     * The next three constants, 400310 to 400312, report protocol state that is absent: handshake,
     * pairing and session. They are kept apart from the encrypt and decrypt failures above.
     */
    public static final int PROTOCOL_FAIL_PAIRING_HANDSHAKE_NOT_EXIT = 400310; // Pairing握手不存在
    public static final int PROTOCOL_FAIL_PAIRING_NOT_EXIST = 400311; // Pairing不存在
    public static final int PROTOCOL_FAIL_SESSION_NOT_EXIST = 400312; // Session不存在
    /**
     * 400313 and 400314 are the two opposite states of cm, both filed under protocol failures.
     */
    public static final int PROTOCOL_FAIL_CLOUD_CM_CONNECTED = 400313; // cm已连接
    public static final int PROTOCOL_FAIL_CLOUD_CM_DISCONNECTED = 400314; // cm未连接
    /**
     * 400315 covers bad packet data and 400316 covers a parse failure. They are two separate
     * values, so a handler for one does not see the other.
     */
    public static final int PROTOCOL_FAIL_PACKET_DATA = 400315; // Packet数据异常
    public static final int PROTOCOL_FAIL_PARSE_DATA = 400316; // fail parse data
    // User
    public static final int USER_CLOUD_CM_DISCONNECTED = 400501; // 用户在线端传给后台的设备数据后台不在线
    public static final int USER_LOCAL_DISCONNECTED = 400502; // 用户离线端传给设备故障等原因不在线
    // 工厂相关 500xxx
    public static final int FACOTRY_FINISH_LOCAL_SUCCESS = 500400; // 取消设备配对成功
    public static final int FACTORY_START_LOCAL_SUCCESS = 500100; // 开启设备配对成功
    public static final int FACOTRY_FINISH_LOCAL_FAIL = 500401; // 取消设备配对失败
    public static final int FACTORY_START_LOCAL_FAIL_DEVICE_OFFLINE = 500201; // 开启设备配对失败，设备不在线
    public static final int FACTORY_START_LOCAL_FAIL_DEVICE_DISABLED = 500202; // 开启设备配对失败，设备不支持此功能
    public static final int FACTORY_RSSI_LOCAL_SUCCESS = 500600; // 获取设备的wifi信号强度成功
    public static final int FACTORY_RSSI_LOCAL_FAIL = 500601; // 获取设备的wifi信号强度失败
    /**
     * 500800 follows the same pattern as the other factory successes, ending in 00.
     */
    public static final int FACTORY_CUSTOM_LOCAL_SUCCESS = 500800;//自定义工厂测试命令成功
    // 配网相关 100xxx
    // Pairing握手 100xxx
    public static final int PAIRING_HANDSHAKE_LOCAL_SUCCESS = 100400; // 设备配对握手成功
    public static final int PAIRING_HANDSHAKE_LOCAL_FAIL_DH_PARAMS_INVALID = 100401; // 设备DH算法待交换的过程参数无法通过验证
    public static final int PAIRING_HANDSHAKE_LOCAL_FAIL_TICKET_VERIFY = 100402; // 设备使用AppTicket验证发送的校验签名失败
    public static final int PAIRING_HANDSHAKE_LOCAL_FAIL_PUBLIC_KEY_INVALID = 100403; // 设备验证的公钥为无效的公钥格式
    public static final int PAIRING_HANDSHAKE_LOCAL_FAIL_PIN_VERIFY = 100404; // 设备使用PIN码验证签名失败
    public static final int PAIRING_HANDSHAKE_LOCAL_FAIL_DEVICE_NOT_READY = 100405; // 设备处于非PIN模式，无法在线配网或使用PIN码配网
    // Pairing 100xxx
    public static final int PAIRING_LOCAL_SUCCESS = 100600; // 设备配网成功
    public static final int PAIRING_LOCAL_FAIL_REACH_PAIRING_LIMIT = 100601; // 用户数已达上限
    // Session握手 100xxx
    public static final int SESSION_HANDSHAKE_LOCAL_SUCCESS = 100900; // 设备会话握手成功
    public static final int SESSION_HANDSHAKE_LOCAL_FAIL_UNKNOWN_PAIRING_ID = 100901; // 设备无法验证未知的Pairing ID
    public static final int SESSION_HANDSHAKE_LOCAL_FAIL_VERIFY = 100902; // 设备验证校验签名失败
    public static final int SESSION_HANDSHAKE_LOCAL_FAIL_DH_PARAMS_INVALID = 100903; // 设备DH算法待交换的过程参数无法通过验证
    public static final int SESSION_HANDSHAKE_LOCAL_FAIL_PUBLIC_KEY_INVALID = 100904; // 设备验证的公钥为无效的公钥格式
    // 数据相关 101xxx
    public static final int GET_DATAPOINT_LOCAL_SUCCESS = 101500; // 获取设备数据成功
    /**
     * The two failure reasons here, flag not supported and unauthorised, come in the same order
     * for probing (110301, 110302). They differ in the hundreds digit and in the range, so the
     * values cannot be reused across the two.
     */
    public static final int GET_DATAPOINT_LOCAL_FAIL_FLAG_NOT_SUPPORTED = 101501; // 获取设备数据失败，设备不支持sdk flag
    public static final int GET_DATAPOINT_LOCAL_FAIL_UNAUTHORISED = 101502; // 获取设备数据失败，当前用户未配网至此设备
    public static final int GET_TICKET_LOCAL_SUCCESS = 101700; // 获取更新票据成功
    public static final int GET_TICKET_LOCAL_FAIL_UNKNOWN_TYPE = 101701; // 获取票据失败，目标ID类型未知
    /**
     * This constant is declared among the local data codes, but its value 202000 lies in the
     * 20xxxx range used by the cloud datapoint and subscription codes further down.
     */
    public static final int GET_TICKET_CLOUD_SUCCESS = 202000; // 从云端获取更新票据成功
    /**
     * 101301 is the general failure, and 101302 to 101304 give narrower causes. A handler that
     * checks only 101301 will not catch the specific ones.
     */
    public static final int SET_DATAPOINT_LOCAL_SUCCESS = 101300; // 控制设备成功
    public static final int SET_DATAPOINT_LOCAL_FAIL = 101301; // 控制设备失败
    public static final int SET_DATAPOINT_LOCAL_FAIL_UNAUTHORISED = 101302; // 控制设备失败，当前用户未配网至此设备
    public static final int SET_DATAPOINT_LOCAL_FAIL_DEVICE_FAULT = 101303; // 控制设备失败，未知故障
    public static final int SET_DATAPOINT_LOCAL_FAIL_TYPE_ERROR = 101304; // 控制设备失败，script格式错误
    /**
     * Probe codes sit in 110xxx rather than 101xxx. For this family, 110300 / 100 == 1103 is the
     * step test.
     */
    public static final int PROBE_LOCAL_SUCCESS = 110300; // 探测到设备
    public static final int PROBE_LOCAL_FAIL_FLAG_NOT_SUPPORTED = 110301; // 探测设备失败，设备不支持sdk flag
    public static final int PROBE_LOCAL_FAIL_UNAUTHORISED = 110302; // 探测设备失败，当前用户未配网至此设备
    // tasks
    public static final int TASK_TIMEOUT = 300101;// 任务执行超时
    public static final int TASK_CANCELED = 300102;// 任务被取消
    public static final int TASK_DEPENDENCE_TIMEOUT = 300103;// 任务的依赖导致超时，一般是连接
    // 云端数据相关
    public static final int GET_DATAPOINT_CLOUD_SUCCESS = 201000; // 从云端获取数据成功
    public static final int GET_DATAPOINT_CLOUD_FAIL = 201001; // 从云端获取数据失败
    public static final int SET_DATAPOINT_CLOUD_SUCCESS = 200800; // 向云端发送设置设备数据指令成功
    public static final int SET_DATAPOINT_CLOUD_FAIL = 200801; // 向云端发送设置设备数据指令失败
    /**
     * This shares its description with SET_DATAPOINT_CLOUD_FAIL but has its own value, 200802.
     * Only the constant name shows that the cause is authorisation.
     */
    public static final int SET_DATAPOINT_CLOUD_FAIL_UNAUTHORISED = 200802; // 向云端发送设置设备数据指令失败
    // 订阅设备相关
    public static final int SUBSCRIBE_DEVICE_SUCCESS = 201601; // 订阅设备成功
    public static final int SUBSCRIBE_DEVICE_FAIL = 201604; // 订阅设备失败
    public static final int SUBSCRIBE_DEVICE_FAIL_DEVICE_INFO_INVAILD = 201602; // 订阅设备失败：设备数据不合法
    public static final int SUBSCRIBE_DEVICE_FAIL_TICKET_INVAILD = 201603; // 订阅设备失败：票据不合法
    public static final int SUBSCRIBE_DEVICE_FAIL_DEVICE_MODE_LIMITED = 201605; // 订阅设备失败：订阅该状态的设备受限
    /**
     * Parameter codes 400601 to 400603 and the single 400701 continue the SDK's 400xxx range after
     * the user group at 4005xx.
     */
    public static final int PARAMS_INVALID = 400601;//参数校验失败
    public static final int PARAMS_NOT_EXIST = 400602;//缺少参数
    public static final int PARAMS_INVITE_CODE_NOT_EXIST = 400603; // 缺少参数: 邀请码账号
    public static final int CONFIG_WITHOUT_CROP_ID = 400701; // 未设置CropId
    ///////////////////////////////////////////后台对接返回错误码////////////////////////////////////////////
    /**
     * 4001xxx
     */
    public static final int ERROR_API_PARAM_NETIO_ERROR = 1001001; // 网络IO错误
    public static final int ERROR_API_SERVICE_EXCEPTION = 5031001; // 服务异常
    /**
     * Most backend codes begin with 4001 (arguments, state and conflicts), 4031 (mostly access and
     * permission) or 4041 (mostly records not found). The group is value / 1000; for example,
     * 4001001 / 1000 == 4001.
     */
    public static final int ERROR_API_PARAM_VALID_ERROR = 4001001; //参数校验错误
    public static final int ERROR_API_PARAM_MUST_NOT_NULL = 4001002; //参数不能为空
    /**
     * Verification codes come in not-found-then-wrong pairs: 4001003/4001004 for phone and
     * 4001028/4001029 for email.
     */
    public static final int ERROR_API_PHONE_VERIFYCODE_NOT_EXISTS = 4001003; //手机验证码不存在
    public static final int ERROR_API_PHONE_VERIFYCODE_ERROR = 4001004; //手机验证码错误
    /**
     * Phone and email already-registered use 4001005 and 4001006. The third-party variants 4001094
     * and 4001096 carry the same descriptions under separate values.
     */
    public static final int ERROR_API_REGISTER_PHONE_EXISTS = 4001005; //手机号码已经注册
    public static final int ERROR_API_REGISTER_EMAIL_EXISTS = 4001006; //邮箱已经注册
    /**
     * A wrong account password can arrive as 4001007 or as the administrator variant 4001079,
     * which has the same description. Too many retries is a separate value, 4001061.
     */
    public static final int ERROR_API_ACCOUNT_PASSWORD_ERROR = 4001007; //账号密码错误
    public static final int ERROR_API_ACCOUNT_VAILD_ERROR = 4001008; //账号校验错误
    /**
     * 4001009 and ERROR_API_USER_STATUS_ERROR (4001030) share a description but not a value, so a
     * status check must name both.
     */
    public static final int ERROR_API_MEMBER_STATUS_ERROR = 4001009; //用户状态错误
    /**
     * Token and session failures are spread across this value and 4031002, 4031003, 4031021 and
     * 4031022. Code that decides whether the user must sign in again has to list each one it
     * handles.
     */
    public static final int ERROR_API_REFRESH_TOKEN_ERROR = 4001010; //刷新Token错误
    public static final int ERROR_API_MEMBER_ROLE_TYPE_UNKOWN = 4001011; //用户角色类型错误
    public static final int ERROR_API_MEMBER_INVITE_NOT_ADMIN = 4001012; //非管理员角色人员无法进行账户分配
    public static final int ERROR_API_CAN_NOT_MODIFY_OTHER_MEMBER_INFO = 4001013; //不能修改其他人账户信息
    public static final int ERROR_API_CAN_NOT_DELETE_YOURSELF = 4001014; //不能删除自己
    public static final int ERROR_API_PRODUCT_LINK_TYPE_UNKOWN = 4001015; //产品连接类型错误
    public static final int ERROR_API_CAN_NOT_DELETE_RELEASE_PRODUCT = 4001016; //不能删除发布状态的产品
    public static final int ERROR_API_FIRMWARE_VERSION_EXISTS = 4001017; //固件版本号已存在
    public static final int ERROR_API_DATAPOINT_TYPE_UNKOWN = 4001018; //点的类型错误
    public static final int ERROR_API_DATAPOINT_INDEX_EXISTS = 4001019; //数据点名称已存在
    public static final int ERROR_API_CANT_NOT_DELETE_RELEASED_DATAPOINT = 4001020; //不能删除已经发布数据点
    public static final int ERROR_API_DEVICE_MAC_ADDRESS_EXISTS = 4001021; //设备MAC地址已存在
    public static final int ERROR_API_CAN_NOT_DELETE_ACTIVATED_DEVICE = 4001022; //不能删除已经激活的设备
    public static final int ERROR_API_PROPERTY_KEY_PROTECT = 4001023; //扩展属性key受保护
    public static final int ERROR_API_PROPERTY_LIMIT = 4001024; //扩展属性存在数量已经达到上限
    public static final int ERROR_API_PROPERTY_ADD_EXISTS = 4001025; //扩展属性key已经存在
    public static final int ERROR_API_PROPERTY_UPDATE_NOT_EXISTS = 4001026; //更新的扩展属性key不存在
    public static final int ERROR_API_PROPERTY_KEY_ERROR = 4001027; //扩展属性key错误
    public static final int ERROR_API_EMAIL_VERIFYCODE_NOT_EXISTS = 4001028; //邮箱验证码不存在
    public static final int ERROR_API_EMAIL_VERIFYCODE_ERROR = 4001029; //邮箱验证码错误
    public static final int ERROR_API_USER_STATUS_ERROR = 4001030; //用户状态错误
    public static final int ERROR_API_USER_PHONE_NOT_VAILD = 4001031; //用户手机不可用
    public static final int ERROR_API_USER_EMAIL_NOT_VAILD = 4001032; //用户邮箱不可用
    /**
     * Subscription state appears as 4001033 (already subscribed), 4001034 (not subscribed) and,
     * later, 4031010, which also reports the user has not subscribed the device.
     */
    public static final int ERROR_API_USER_HAS_SUBSCRIBE_DEVICE = 4001033; //用户已经订阅设备
    public static final int ERROR_API_USER_HAVE_NO_SUBSCRIBE_DEVICE = 4001034; //用户未订阅这个设备
    public static final int ERROR_API_UPGRADE_TASK_NAME_EXISTS = 4001035; //任务名称已存在
    public static final int ERROR_API_UPGRADE_TASK_STATUS_UNKOWN = 4001036; //任务状态未知
    public static final int ERROR_API_UPGRADE_TASK_HAVE_STARTING_VERSION = 4001037; //任务执行过程中时不能停止取消任务
    public static final int ERROR_API_DEVICE_ACTIVE_FAIL = 4001038; //激活设备失败
    public static final int ERROR_API_DEVICE_AUTH_FAIL = 4001039; //设备订阅成功，设备授权失败
    public static final int ERROR_API_SUBSCRIBE_AUTHORIZE_CODE_ERROR = 4001041; // 设备授权码不正确
    public static final int ERROR_API_EMPOWER_NAME_EXISTS = 4001042; //授权记录名称已存在
    public static final int ERROR_API_ALARM_RULE_NAME_EXISTS = 4001043; //安全联动任务名称已存在
    public static final int ERROR_API_DATA_TABLE_NAME_EXISTS = 4001045;// 数据表名称已存在
    public static final int ERROR_API_PRODUCT_FIRMWARE_FILE_SIZE_LIMIT = 4001046;//产品固件文件大小超过限制
    public static final int ERROR_API_APP_APN_LICENSE_FILE_SIZE_LIMIT = 4001047;// 应用Apn秘钥超过限制
    public static final int ERROR_API_APP_APN_IS_NOT_ENABLE = 4001048;//应用未开通APN
    public static final int ERROR_API_PRODUCT_CAN_NOT_REGISTER_DEVICE = 4001049; // 产品未发布，无法注册设备
    public static final int ERROR_API_MAIL_TEMPLATE_EXIST = 4001050; //模板名称存在
    public static final int ERROR_API_MAIL_TEPLATE_CONTENT_NOT_EXIST = 4001051; //模板内容不存在
    public static final int ERROR_API_SMS_IN_TODAY_REACH_LIMIT = 4001052; //该账户本天短信次数已达上限
    public static final int ERROR_API_DEVICE_IN_LATEST_VERSION = 4001053; //当前版本已经是最新倍本
    public static final int ERROR_API_DEVICE_NOT_ONLINE = 4001054; //设备不在线
    public static final int ERROR_API_DEVICE_UPGRADE_FAIL = 4001055; //设备升级通讯失败
    public static final int ERROR_API_TEMPLATE_VERIFYING = 4001056; //模板审核中
    public static final int ERROR_API_APPLICATION_TYPE_ERROR = 4001057;//申请类型错误
    public static final int ERROR_API_DATA_TABLE_TYPE_ERROR = 4001058;//数据表类型错误
    public static final int ERROR_API_IMAGE_EXCEED_LIMIT = 4001060;//图片超出最大限制
    public static final int ERROR_API_ACCOUNT_PASSWORD_RETRY_LIMIT = 4001061;//账号密码重试次数过多，请稍后重试
    public static final int ERROR_API_CORP_MEMEBER_ACCOUNT_ACTIVITED = 4001062;//企业成员账号已激活
    public static final int ERROR_API_USER_MAIL_ACTIVIED = 4001063;//用户邮箱已激活
    /**
     * Login authorisation failures exist for WeChat (4001065) and Weibo (4001066). Fetching user
     * info fails per provider as QQ 4001067, WeChat 4001068 and Weibo 4001069, with 4001070 as the
     * generic third-party case.
     */
    public static final int ERROR_API_WECHAT_LOGIN_AUTHORIZATION_FAIL = 4001065;// 微信登陆授权失败
    public static final int ERROR_API_WEIBO_LOGIN_AUTHORIZATION_FAIL = 4001066;// 微博登陆授权失败
    public static final int ERROR_API_GET_QQ_USER_INFO_FAIL = 4001067;// 获取QQ用户信息失败
    public static final int ERROR_API_GET_WECAHT_USER_INFO_FAIL = 4001068;// 获取微信用户信息失败
    public static final int ERROR_API_GET_WEIBO_USER_INFO_FAIL = 4001069;// 获取微博用户信息失败
    public static final int ERROR_API_GET_THIRD_PARTY_USER_INFO_FAIL = 4001070;// 获取第三方用户信息失败
    /**
     * Access-key problems use 4001071 and 4001072 here and 4041024 for a key that is not found,
     * declared much further down.
     */
    public static final int ERROR_API_INVALID_ACCESS_KEY = 4001071;// 无效的ak
    public static final int ERROR_API_ACCESS_KEY_ERROR = 4001072;// ak错误
    public static final int ERROR_API_DEVICE_AUTHORIZED = 4001073;// 设备已授权
    public static final int ERROR_API_DEVICE_UNAUTHORIZED = 4001074;// 设备未授权
    public static final int ERROR_API_INVALID_FORWARDING_URL = 4001075;// 无效的url
    public static final int ERROR_API_NOT_DEVICE_ADMIN = 4001076;// 您不是设备的管理者
    public static final int ERROR_API_INVALID_WECHAT_CONFIG_PARAMS = 4001077;// 无效的微信端授权页面配置参数
    public static final int ERROR_API_PRODUCTION_AUTHORIZING = 4001078; // 产品授权中
    public static final int ERROR_API_ADMINISTRATOR_ACCOUNT_PASSWORD_ERROR = 4001079; //账号密码错误
    public static final int ERROR_API_QUOTA_REACH_LIMIT = 4001080; // 已达到最大授权产品数量
    public static final int ERROR_API_ACCESS_MAIL_SP_ERROR = 4001081; // 不支持的邮箱
    public static final int ERROR_API_CLOUD_TRANSFER_TASK_NOT_EXIST = 4001082;// 数据转发任务不存在
    public static final int ERROR_API_CLOUD_TRANSFER_TASK_EXIST = 4001083;// 数据转发任务已存在
    public static final int ERROR_API_CLOUD_TRANSFER_TASK_CANCLED = 4001084;// 数据转发任务已取消
    public static final int ERROR_API_CLOUD_TRANSFER_TASK_FINISHED = 4001085;// 数据转发任务已结束
    public static final int ERROR_API_NOT_PC_PRODUCTION_CONNECTED_TYPE = 4001086;// 产品不属于PC产品类型
    public static final int ERROR_API_PRODUCTION_DISALLOW_ACTIE = 4001087; // 产品不允许开通
    public static final int ERROR_API_MAIL_DOMALN_NAME_REACH_LIMIT = 4001088; // 已达到邮件域名数量限制
    public static final int ERROR_API_UNKONW_SNAPSHOT_TYPE = 4001089; // 未知的快照类型
    public static final int ERROR_API_APPLICATION_PLUGIN_TYPE_EXIST = 4001090; // 应用插件类型已存在
    /**
     * The value 4001092 is declared before 4001091. In this block the order of declaration does
     * not follow the value, so a search by number must scan the whole class.
     */
    public static final int ERROR_API_APPLICATION_PLUGIN_EXIST = 4001092; // 应用插件已存在
    public static final int ERROR_API_PRODUCTION_PULISHED = 4001091; // 产品已发布
    public static final int ERROR_API_UNKNOW_LABLE_SEARCH_OPERATOR = 4001093; // 未知的标签搜索操作符
    public static final int ERROR_API_REGISTER_THIRDPARTY_PHONE_EXISTS = 4001094; //手机号码已经注册
    public static final int ERROR_API_ILLEGAL_URL = 4001095; // 非法的url
    public static final int ERROR_API_REGISTER_THIRDPARTY_EMAIL_EXISTS = 4001096; //邮箱已经注册
    public static final int ERROR_API_SEND_DEVICE_PROBE_PACKET_FAIL = 4001098; // 发送设备探测包失败
    public static final int ERROR_API_CUSTOM_USER_ROLE_USING = 4001099; // 自定义用户角色使用中
    public static final int ERROR_API_SPLASHWND_IMG_COUNT_REACH_LIMIT = 4001100; // 开机闪屏图片数量已达到上限
    public static final int ERROR_API_XFILE_MAX_COUNT = 4001101; // 文件管理数量已达到上限
    public static final int ERROR_API_SIMPLE_PASSWORD = 4001102; // 密码过于简单
    public static final int ERROR_API_QR_CODE_COUNT_EXCEED_LIMIT = 4001103; // 二维码数量超过限制
    public static final int ERROR_API_UNKNOWN_BROADCAST_MSG_TYPE = 4001104; // 未知的广播消息类型
    public static final int ERROR_API_UNKNOWN_BROADCAST_MSG_ACTION = 4001105; // 未知的广播消息动作
    public static final int ERROR_API_UNKNOW_BROADCAST_MSG_DESTINATION = 4001106; // 未知的广播消息目标
    public static final int ERROR_API_USER_PASSWORD_INITIALIZED = 4001108; // 用户密码已初始化
    /**
     * The general bound case uses 4001109, while the custom, QQ, WeChat and Weibo variants take
     * 4001125 to 4001128.
     */
    public static final int ERROR_API_THIRD_PARTY_ACCOUNT_BOUND = 4001109; // 第三方账号已绑定至其他账号
    public static final int ERROR_API_CUSTOM_THIRD_PARTY_ACCOUNT_BOUND = 4001125; // 第三方账号已绑定至其他账号
    public static final int ERROR_API_QQ_ACCOUNT_BOUND = 4001126; // QQ账号已绑定至其他账号
    public static final int ERROR_API_WECHAT_ACCOUNT_BOUND = 4001127; // 微信账号已绑定至其他账号
    public static final int ERROR_API_WEIBO_ACCOUNT_BOUND = 4001128; // 微博账号已绑定至其他账号
    /**
     * Each deprecated THIRD_PARTY_OPEN_ID_EXIST constant has the same value as the ACCOUNT_BOUND
     * constant above it (4001125 to 4001128), so comparisons give the same result whichever name
     * is used. Java rejects two case labels with equal values in one switch, so only one name from
     * each pair can appear there.
     */
    @Deprecated
    public static final int ERROR_API_THIRD_PARTY_OPEN_ID_EXIST_OTHER = 4001125; // 第三方账号已绑定至其他账号
    @Deprecated
    public static final int ERROR_API_THIRD_PARTY_OPEN_ID_EXIST_QQ = 4001126; // QQ账号已绑定至其他账号
    @Deprecated
    public static final int ERROR_API_THIRD_PARTY_OPEN_ID_EXIST_WX = 4001127; // 微信账号已绑定至其他账号
    @Deprecated
    public static final int ERROR_API_THIRD_PARTY_OPEN_ID_EXIST_WB = 4001128; // 微博账号已绑定至其他账号
    public static final int ERROR_API_UNKNOWN_QR_CODE = 4001129; // 未知的二维码
    public static final int ERROR_API_HOME_INVITATION_STATE_ERROR = 4001131; // 邀请已接受或已拒绝
    /**
     * This value is declared among 4001xxx codes but belongs to the 4031xxx group, since 4031016 /
     * 1000 == 4031.
     */
    public static final int ERROR_API_HOME_VISTOR_EXPIRED = 4031016;//访客信息过期错误
    public static final int ERROR_API_USER_PASSWORD_UNINITIALIZED = 4001124; // 用户密码未初始化
    public static final int ERROR_API_UNKNOWN_HOME_INVITATION = 4001130; // 未知的家庭邀请
    public static final int ERROR_API_DEVICE_NOT_IN_HOME = 4001140; //设备不在帐号关联的家里
    public static final int ERROR_API_DEVICE_DISALLOW_MODIFIED_IN_FIRWARE_UPGRADE_TASK = 4001142; //固件升级任务创建后不允许进行修改
    public static final int ERROR_API_NOT_RUNNING_WECHAT_DEVICE_AUTHORIZED_TASK = 4001146; // 没有正在执行中的设备授权任务
    public static final int ERROR_API_DEVICE_SN_EXIST = 4001148; // 设备sn已存在
    /**
     * Subscription being refused has two values: 4031013 here and the policy-driven 4001141 a few
     * lines down.
     */
    public static final int ERROR_API_DEVICE_DISALLOW_SUBSCRIPTION = 4031013; // 不允许订阅
    public static final int ERROR_API_SHARE_INVALID = 4031012;//母帐号无权分配给该分享用户该权限
    public static final int ERROR_API_REQUIRE_HOME_ADMINISTRATOR_RIGHTS = 4031014; // 不是管理员
    public static final int ERROR_API_REQUIRE_HOME_CREATOR_RIGHTS_ = 4031015; // 不是创建者
    /**
     * The share state codes are 4031008 and 4031009. The two deprecated share-not-pending values,
     * 4001216 and 4001218, appear later and equal neither of them.
     */
    public static final int ERROR_API_SHARE_CANCELED = 4031008;//分享已被拒绝
    public static final int ERROR_API_SHARE_ACCEPTED = 4031009;//分享已被接受
    public static final int ERROR_API_HOME_SUPER_ADMINISTATER_DISALLOWED_DELETE = 4001132; // 不允许删除管理员
    public static final int ERROR_API_SCAN_POLICY_CAUSE_SUBSCRIPTION_FAIL = 4001141; // 订阅策略限制
    public static final int ERROR_API_UNKNOWN_UPGARDE_TASK_TYPE = 4001138; // 未知的升级任务类型
    public static final int ERROR_API_UNKNOWN_USER_GENDER = 4001115; // 用户性别未知
    public static final int ERROR_API_UNKNOWN_DEVICE_FIRMWARE_TYPE = 4001112; // 未知的设备固件类型
    public static final int ERROR_API_UNKNOWN_DEVICE_UPGRADE_TASK_TYPE = 4001113; // 设备升级未知
    public static final int ERROR_API_DEVICE_ID_NOT_MATCH_ACCESS_TOKEN = 4001114; // 设备id不匹配access token
    public static final int ERROR_API_USER_ZONE_SETTING_ERROR = 4001116; // 用户为最高层级无需设置、或用户层级设置错误
    public static final int ERROR_API_DEVICE_ZONE_SETTING_ERROR = 4001122; // 此设备无法设置层级、或设备层级设置错误
    public static final int ERROR_API_DEVICE_GEOGRAPHIC_POSITION_NOT_EXIST = 4001111; // 用户经纬度信息未同步
    public static final int ERROR_API_DEALER_DISABLED = 4001117; // 经销商被禁用
    public static final int ERROR_API_KEY_ACCOUNT_DISABLED = 4001118; // 密钥账号被禁用
    public static final int ERROR_API_PUSH_TASKS_NOT_EXIST = 4001119; // 推送任务不存在
    public static final int ERROR_API_PUSH_TASK_OPENED = 4001123; // 推送任务已开启
    /**
     * Unregistered or missing accounts are reported as 4041002, 4041003 and 4041011. The last two
     * share one description.
     */
    public static final int ERROR_API_MEMBER_ACCOUNT_NO_EXISTS = 4041002; //账号不存在
    public static final int ERROR_API_MEMBER_NOT_EXISTS = 4041003; //用户未注册
    public static final int ERROR_API_USER_NOT_INVITER = 4041047;// 用户账号未邀请
    public static final int ERROR_API_MEMBER_INVITE_EMAIL_NOT_EXISTS = 4041004; //用户未邀请
    public static final int ERROR_API_URL_NOT_FOUND = 4041001; //Url没找到
    public static final int ERROR_API_CORP_NOT_EXISTS = 4041010; //企业未注册
    public static final int ERROR_API_USER_NOT_EXISTS = 4041011; //用户未注册
    public static final int ERROR_API_USER_PROPERTY_NOT_EXISTS = 4041012; //用户扩展属性不存在
    public static final int ERROR_API_UPGRADE_TASK_NOT_EXISTS = 4041013; //固件升级任务不存在
    public static final int ERROR_API_EMPOWER_NOT_EXISTS = 4041014; //授权任务不存在
    public static final int ERROR_API_ALARM_RULE_NOT_EXISTS = 4041015; //告警规则不存在
    public static final int ERROR_API_DATA_TABLE_NOT_EXISTS = 4041016; //数据表不存在
    public static final int ERROR_API_DATA_NOT_EXISTS = 4041017; //数据不存在
    public static final int ERROR_API_SHARE_NOT_EXISTS = 4041018; //分享动态码不存在
    public static final int ERROR_API_CORP_EMAIL_NOT_EXISTS = 4041019; //企业邮箱不存在
    public static final int ERROR_API_APP_NOT_EXISTS = 4041020; //应用不存在
    public static final int ERROR_API_PRODUCTION_FORWARDING_RULES_NOT_EXIST = 4041021; //产品转发规则不存在
    public static final int ERROR_API_MAIL_TEMPLATE_NOT_EXIST = 4041022; //邮件模板不存在
    public static final int ERROR_API_THIRD_PARTY_USER_AUTHORIZED_URL_NOT_EXIST = 4041023; //第三方用户授权地址不存在
    public static final int ERROR_API_WECHAT_AUTHORIZED_CONFIG_NOT_EXIST = 4041025; // 微信授权配置不存在
    public static final int ERROR_API_KEY_ACCOUNT_NOT_EXIST = 4041031; // 密钥账户不存在
    public static final int ERROR_API_DEALER_NOT_EXIST = 4041030; // 经销商不存在
    public static final int ERROR_API_MEMBER_ROLE_NOT_EXIST = 4041029; // 角色不存在
    public static final int ERROR_API_KEY_ACCOUNT_ORGANIZATION_NOT_EXIST = 4041046; // 密钥账户组织不存在
    public static final int ERROR_API_AUTHORIZED_RECORD_NOT_EXIST = 4041041; // 产品授权记录不存在
    public static final int ERROR_API_HOME_INVITED_RECORD_NOT_EXIST = 4041042; // 家庭邀请记录不存在
    public static final int ERROR_API_SPLASHWND_IMG_NOT_EXIST = 4041027; // 闪屏图片不存在
    public static final int ERROR_API_SPLASHWND_IMG_EXIST = 4041028; // 闪屏图片名称已存在
    public static final int ERROR_API_PUSH_TASK_NOT_EXIST = 4041032; // 自定义角色推送任务不存在
    public static final int ERROR_API_KEY_ACCOUNT_USER_NAME_NOT_EXIST = 4041045; // 平台账号不存在
    public static final int ERROR_API_APPLICATAION_PROVIDER_NOT_EXIST = 4041037; // 应用提供商不存在
    /**
     * This sits in the 4041xxx group although it reports a limit. The similar quota code
     * ERROR_API_QUOTA_REACH_LIMIT is 4001080.
     */
    public static final int ERROR_API_PRODUCTION_QUOTA_EXCEED_LIMIT = 4041033; // 已达到产品授权数量上限
    public static final int ERROR_API_IMPORT_AUTHORIZED_RECORD_NOT_EXIST = 4041034; // 未找到可导入的产品授权记录
    public static final int ERROR_API_HOME_MEMBER_NOT_EXIST = 4041035; // 没有找到家庭成员
    public static final int ERROR_API_HOME_NOT_EXIST = 4041036; // 没有找到家庭
    public static final int ERROR_API_DEVICE_UNDER_DEALER_NOT_EXIST = 4041039; // 经销商没有找到设备
    public static final int ERROR_API_PRODUCTION_EXTEND_PROPERTY_NOT_EXIST = 4041048; // 产品扩展属性不存在
    public static final int ERROR_API_PRODUCTION_SUB_DEVICE_NOT_SUPPORTED = 4041049; // 产品不支持子设备
    public static final int ERROR_API_SUPERIOR_DEALER_CODE_NOT_EXIST = 4041050; // 上级经销商编码不存在
    public static final int ERROR_API_CERTIFICATE_NOT_EXIST = 4041051; // 证书不存在
    /**
     * This is declared among not-found codes but has the 4001xxx value 4001177. Its not-found
     * partner is 4041045.
     */
    public static final int ERROR_API_KEY_ACCOUNT_USER_NAME_EXIST = 4001177; // 平台账号已存在
    public static final int ERROR_API_PUSH_MSG_DISALLOW_DELTE = 4041038; // 推送消息不可删除
    /**
     * The corporate transfer-task case (4001120) is separate from the general transfer-task codes
     * 4001082 to 4001085.
     */
    public static final int ERROR_API_CORP_CLOUD_TRANSFER_TASK_NOT_EXIST = 4001120; // 企业数据转发任务不存在
    public static final int ERROR_API_FIRMWARE_NOT_EXISTS = 4041006; //固件不存在
    public static final int ERROR_API_PRODUCT_NOT_EXISTS = 4041005; //产品不存在
    public static final int ERROR_API_DEVICE_NOT_EXISTS = 4041008; //设备不存在
    public static final int ERROR_API_DATAPOINT_NOT_EXISTS = 4041007; //数据点不存在
    public static final int ERROR_API_DEVICE_PROPERTY_NOT_EXISTS = 4041009; //扩展属性key不存在
    public static final int ERROR_API_EXPORT_TASK_NOT_EXIST = 4041043; //导出任务不存在错误
    public static final int ERROR_API_VIRTUAL_DEVICE_INFO_NOT_EXISTS = 4041044; //虚拟设备信息不存在
    /**
     * Access codes 4031001 to 4031007 are declared close together, except 4031003, which appears
     * further down with the token codes.
     */
    public static final int ERROR_API_NEED_ACCESS_TOKEN = 4031002; // 需要 AccessToken
    public static final int ERROR_API_NEED_CORP_API = 4031004; // 需要企业 API
    public static final int ERROR_API_NEED_CORP_ADMIN_MEMBER = 4031005; // 需要企业管理员 API
    public static final int ERROR_API_INVALID_ACCESS = 4031001; // 无效的访问
    public static final int ERROR_API_NEED_DATA_PERMISSION = 4031006; // 需要数据权限
    public static final int ERROR_API_ACCESS_DEVICE_TIMEOUT = 4001064; // 访问设备超时
    public static final int ERROR_API_INVALID_ACCESS_PRIVATE_DATA = 4031007; // 无效的私有数据访问
    public static final int ERROR_API_SNAPSHOT_RULES_NOT_EXIST = 4041026; // 快照规则不存在
    public static final int ERROR_API_THIRD_PARTY_USER_VERIFICATION_FAIL = 4001059; // 第三方用户验证失败
    public static final int ERROR_API_USER_NOT_SUBSCRIBE_DEVICE = 4031010;// 当前用户未配网此设备，请先配网再操作
    public static final int ERROR_API_USER_IN_OTHER_HOME = 4001135; // 用户已经存在于另一个家庭中
    public static final int ERROR_API_HOME_MEMBERS_REACH_LIMIT = 4001136; // 家庭成员数量已达上限
    public static final int ERROR_API_USER_IN_HOME_MEMBERS_LIST = 4001134; // 用户已经在该家庭中
    public static final int ERROR_API_DEVICE_HOME_EXSIT = 4001191; // 该设备已经绑定到一个家庭中
    public static final int ERROR_API_REQUIRE_HOME_SUPER_ADMINISTRATOR_RIGHTS = 4031017; // 需要主管理员的权限
    public static final int ERROR_API_APPLICATION_PLUGIN_VERIFICATION_FAIL = 4031011; // 插件验证失败
    public static final int ERROR_API_HOME_CREATOR_DISALLOWED_EXIT = 4001133; // 创建者不允许退出
    public static final int ERROR_API_NOT_HOME_INVITER = 4001134; // 不是家庭邀请者
    public static final int ERROR_API_INVALID_APPLICATION_PROVIDER_ID_SIGNATURE = 4031018; // 无效的应用提供商ID签名
    public static final int ERROR_API_CORP_ALIAS_EXIST = 4001192; // 别名不唯一
    public static final int ERROR_API_HOME_ROOM_NOT_EXIST = 4041052; // 没有找到房间
    public static final int ERROR_API_HOME_ZONE_NOT_EXIST = 4041053; // 没有找到区域
    public static final int ERROR_API_DEVICES_NOT_IN_HOME_ROOM = 4001203; // 设备不在房间里
    public static final int ERROR_API_ACCESS_KEY_NOT_EXIST = 4041024; // ak不存在
    /**
     * Sign-in related results here are 4031022, 4031003 and 4031021, each a distinct value.
     */
    public static final int ERROR_API_ACCESS_TOKEN_REFRESH = 4031022; // 会话信息已失效，请重新登陆
    public static final int ERROR_API_ACCESS_TOKEN_INVALID = 4031003; // token无效
    public static final int ERROR_API_ACCESS_TOKEN_EXPIRED = 4031021; // 用户登录会话过期，请重新登陆
    /**
     * The two deprecated share-not-pending constants, 4001216 and 4001218, do not equal any other
     * constant in this class.
     */
    @Deprecated
    public static final int ERROR_API_SHARE_NOT_PENDING = 4001216; // 分享不在等待分享阶段（已接收或被拒绝）
    @Deprecated
    public static final int ERROR_API_SHARE_NOT_PENDING2 = 4001218; // 分享不在等待分享阶段
    public static final int ERROR_API_REQUIRE_KEY_ACCOUNT_ASSIGN_USER_ADMINISTRATOR_RIGHTS = 4031020; // 当前用户密钥账号没有分配用户管理权限，无法进行分享操作
    public static final int ERROR_API_OAUTH_TOKEN_NOT_ACCESSIBLE = 4031019; // OAuth2.0 认证 Access Token 过期或被禁用
    /**
     * Voice-template codes run from 4001193 to 4001197. The two count-limit codes differ only in
     * value and name.
     */
    public static final int ERROR_API_VOICE_TEMPLATE_DATAPOINT_COUNT_EXCEED_FIVE = 4001193; // 语音模板关联数据点超过五个
    public static final int ERROR_API_DATAPOINT_VOICE_TEMPLATE_COUNT_EXCEED_THREE = 4001194; // 语音模板关联数据点超过三个
    public static final int ERROR_API_DEVICE_AUTHORIZED_CODE_VERIFIED_FAIL = 4001097;// 设备认证码验证失败
    public static final int ERROR_API_VOICE_TEMPLATE_EXIST = 4001195; // 语音模板已存在
    public static final int ERROR_API_VOICE_TEMPLATE_NOT_EXIST = 4001196; // 语音模板不存在
    public static final int ERROR_API_ILLEGAL_VOICE_TEMPLATE = 4001197; // 非法的语音模板
    /**
     * Home room and zone codes include 4001198 to 4001203 here and the not-found values 4041052
     * and 4041053 above.
     */
    public static final int ERROR_API_REPEAT_HOME_ROOM_NAME = 4001198; // 重复的房间名称
    public static final int ERROR_API_REPEAT_HOME_ROOM_ZONE_NAME = 4001199; // 重复的房间内区域名称
    public static final int ERROR_API_HOME_ROOM_COUNT_EXCEED_LIMIT = 4001200; // 房间数量超出上限
    public static final int ERROR_API_HOME_ZONE_COUNT_EXCEED_LIMIT = 4001201; // 区域数量超出上限
    public static final int ERROR_API_DEVICE_DISALLOW_UNSUBSCRIPTION = 4001202; // 设备不允许被取消订阅
    public static final int ERROR_API_NOT_THIRD_PARTY_USER = 4001107; // 不是第三方用户
    /**
     * OAuth codes take 4001161 to 4001171 and are spread over the next stretch, often declared in
     * descending order.
     */
    public static final int ERROR_API_UNKNOWN_OAUTH_VERSION = 4001171; // 非法的OAuth version
    public static final int ERROR_API_EXPORT_TASK_EXPIRED = 4001174; // 导出任务已过期或已删除
    public static final int ERROR_API_EXPORT_TASK_UNFINISHED = 4001173; // 导出任务未完成, 请稍后访问
    public static final int ERROR_API_UNKNOWN_EXPORT_TASK_STATE = 4001172; // 导出任务的状态不合法
    public static final int ERROR_API_UNKNOWN_EXTEND_PROPERTY = 4001175; // 未知的扩展属性
    public static final int ERROR_API_SALE_INFOMATION_NOT_EXIST = 4001176; // 销售信息不存在
    public static final int ERROR_API_UNKNOWN_DATAPOINT_SOURCE = 4001178; // 未知的数据点来源
    public static final int ERROR_API_DEALER_ACCOUNT_EXIST = 4001179; // 经销商账号已存在
    public static final int ERROR_API_UNKNOWN_COMPOSITE_QUERY = 4001180; // 未知的组合查询
    public static final int ERROR_API_UNKNOWN_DEVICE_LOG_TYPE = 4001182; // 未知的设备日志类型
    public static final int ERROR_API_NOT_APPLICATION_DATAPOINT = 4001183; // 不是应用数据点
    public static final int ERROR_API_NOT_BULETOOTH_CONNECTED_TYPE = 4001184; // 产品不属于蓝牙连接类型
    public static final int ERROR_API_THIRD_PARTY_ACCOUNT_URL_VERIFICATION_FAIL = 4001185; // 第三方账号url验证失败
    public static final int ERROR_API_SUB_DEVICE_FUNCTION_CONFIG_NOT_SET = 4001186; // 子设备功能配置未设置
    public static final int ERROR_API_ERROR_SUB_DEVICE_GATEWAY_FUNCTION_CONFIG = 4001187; // 子设备网关功能配置错误
    public static final int ERROR_API_UNKNOWN_GATEWAY_FUNCTION_TYPE = 4001188; // 未知的网关功能类型
    public static final int ERROR_API_UNKNOWN_CONSUMABLES_DATA_TYPE = 4001189; // 未知的耗材数据类型
    public static final int ERROR_API_FACEBOOK_USER_EXIST = 4001170; // 该fb账号已经在x-link平台绑定了
    public static final int ERROR_API_TWITTER_USER_EXIST = 4001169; //该Twitter账号已经在X-Link平台绑定了
    public static final int ERROR_API_INVALID_OAUTH_ACCESS_TOKEN = 4001168; //提供第三方校验的Token不合法
    public static final int ERROR_API_UNKNOWN_SNAPSHOT_STATISTICAL_RULES_STATE = 4001167; // 未知的快照统计规则状态
    public static final int ERROR_API_ERROR_PHONE_AREA_CODE = 4001181; // 手机区号错误
    public static final int ERROR_API_SNAPSHOT_STATISTICAL_RULES_NOT_EXIST = 4041040; // 快照统计规则不存在
    public static final int ERROR_API_OAUTH_AUTHORIZATION_FAIL = 4001166; // 第三方oauth授权失败
    public static final int ERROR_API_INVALID_OAUTH_AUTHORIZED_CODE = 4001164; // 非法的OAuth authorized code
    public static final int ERROR_API_INVALID_OAUTH_REQUEST_TYPE = 4001165; // 无效的OAuth请求类型
    public static final int ERROR_API_INVALID_OAUTH_SCOPE_LIST = 4001163; // 无效的OAuth应用权限列表
    public static final int ERROR_API_INVALID_OAUTH_URL = 4001162; // 无效的OAuth参数url
    public static final int ERROR_API_INVALID_OAUTH_AUTHORIZED_APPLICATION = 4001161; // 无效的OAuth授权应用
    public static final int ERROR_API_SNAPSHOT_STATISTICAL_RULES_EXIST = 4001160; // 快照统计规则已存在
    public static final int ERROR_API_UNKNOWN_SNAPSHOT_STATISTICAL_RULES = 4001159; // 未知的快照统计类型
    /**
     * From 4001158 down to 4001149 each constant is one below the one before it. This is the
     * reverse of the usual order of values.
     */
    public static final int ERROR_API_UNKNOWN_SORT_TYPE = 4001158; // 未知的排序方法
    public static final int ERROR_API_SNAPSHOT_STATISTICAL_RULES_NOT_SUPPORTED = 4001157; // 数据未被快照
    public static final int ERROR_API_ERROR_CAPTCHA = 4001156; // 验证码错误
    public static final int ERROR_API_UNKNOWN_CAPTCHA = 4001155; // 未知的验证码类型
    public static final int ERROR_API_REQUIRE_CAPTCHA = 4001154; // 需要提供验证码
    public static final int ERROR_API_ILLEGAL_SMART_CONNECTED_COMMAND = 4001153; // 非法的智联指令
    public static final int ERROR_API_UNKNOWN_SNAPSHOT_STATISTICAL_MODE = 4001152; // 未知的快照统计模式
    public static final int ERROR_API_SNAPSHOT_STATISTICAL_RULES_NOT_CONTAINS_DATAPOINT = 4001151; // 快照统计规则不能包含该数据点
    public static final int ERROR_API_SNAPSHOT_STATISTICAL_RULES_EXCEED_LIMIT = 4001150; // 快照统计规则超出上限
    public static final int ERROR_API_UNKNOWN_STATISTICAL_GRANULARITY_OF_SNAPSHOT_STATISTICAL_RULES = 4001149; // 未知的快照统计规则的统计颗粒度
    public static final int ERROR_API_THIRD_PARTY_ACCOUNT_UNBOUND_FAIL = 4001110; // 第三方账号解绑失败
    /**
     * A device duplicate can be reported as 4001021 (MAC), 4001148 (sn) or 4001147 when both
     * match.
     */
    public static final int ERROR_API_REPEAT_DEVICE_MAC_SN = 4001147; // 适用于工厂导入设备:mac和sn同时存在
    public static final int ERROR_API_APPLICATION_UNAUTHORIZED = 4001144; // 应用未授权
    public static final int ERROR_API_UNKNOWN_APPLICATION_STATE = 4001145; // 应用状态未知
    public static final int ERROR_API_UNKNOWN_ACCOUNT_TYPE_RECORDED_BY_DEALER = 4001143; // 未知经销商所记录的用户类型
    public static final int ERROR_API_DISALLOWED_MULTI_ADMINISTRATOR = 4001139; // 家庭不允许存在多个管理员
    public static final int ERROR_API_UNSTARTED_APPLICATION = 4001137; // 应用未开通
    public static final int ERROR_API_DEVICE_AUTHORIZED_COUNT_REACH_LIMIT = 4001190; // 设备授权数已达上限
    /**
     * Device activation problems use 4001121 (not activated) and 4001038 (activation failed). They
     * are separate values.
     */
    public static final int ERROR_API_DEVICE_UNACTIVATED = 4001121; // 设备未激活
    ///////////////////////////////////////////后台对接返回错误码////////////////////////////////////////////

}
