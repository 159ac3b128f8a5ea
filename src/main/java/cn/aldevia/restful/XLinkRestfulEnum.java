package cn.aldevia.restful;

/**
 * Groups the enums whose codes are exchanged with the server API. Every enum stores one int or
 * String code, set in its constructor and returned by getValue. Codes are chosen per constant and
 * do not follow ordinal(), so send getValue rather than the ordinal or name. No enum here maps a
 * code back to a constant, so decoding a response needs a loop over values().
 */
public class XLinkRestfulEnum {

    /**
     * 用户源类型
     */
    public enum UserSource {
        //来源编号 1 为官网用户, 2 android app, 3 ios app, 4为微信登录，5为QQ登录，6为新浪微博登录，7为facebook登录，8为twitter登录， 10其他来源
        WEB(1), ANDROID(2), IOS(3), WEIXIN(4), QQ(5), WEIBO(6), FACEBOOK(7), TWITTER(8), OTHER(10);
        /**
         * OTHER has code 10 while its ordinal is 8, since code 9 is skipped.
         */
        private int value;

        UserSource(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 用户状态
     */
    public enum UserStatus {
        /**
         * Codes start at 1; no constant has the code 0.
         */
        ENABLE(1), DISABLE(2);
        private int value;

        UserStatus(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 终端使用的语言
     */
    public enum LocalLang {
        /**
         * Codes are lowercase with a hyphen, so name() and getValue differ: ZH_CN sends zh-cn.
         */
        ZH_CN("zh-cn"), EN_US("en-us");
        private String value;

        LocalLang(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 终端的操作系统
     */
    public enum OperateSystem {
        /**
         * ANDROID here carries a String code, while UserSource.ANDROID carries the int 2.
         */
        IOS("ios"), ANDROID("android"), OTHERS("others");
        private String value;

        OperateSystem(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 消息类型
     */
    public enum MessageType {
        /**
         * 设备告警
         */
        DEVICE_ALARM(1),
        /**
         * 设备通知
         */
        DEVICE_NOTIFY(2),
        /**
         * 系统广播
         */
        SYSTEM_BROADCAST(3),
        /**
         * 点对点消息
         */
        P2P(4),
        /**
         * 家庭共享消息
         */
        FAMILY_MESSAGE(5);
        /**
         * Codes run 1 to 5 in declaration order, each one above its ordinal.
         */
        private int value;

        MessageType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 消息提醒类型
     */
    public enum MessageInformType {
        WARNING_TONE(1), SHOCK(2);
        private int value;

        MessageInformType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 设备订阅来源
     */
    public enum SubscribeSource {
        /* 未知来源 */
        UNKNOWN(0),

        /* 扫外网添加 */
        OUTER_NET_SCAN(1),

        /* 用户分享 */
        USER_SHARE(2),

        /* 扫二维码 */
        QR_CODE(3),

        /* 家庭分享 */
        HOME_FAMILY(4),

        /* 手动添加(特指手动绑定) */
        MANUALLY_ADD(5),

        /* 接入方微信公众号绑定订阅 */
        WECHAT_PUBLIC(6);

        /**
         * UNKNOWN takes 0 and the other sources 1 to 6, so the code equals the ordinal here;
         * adding a constant mid-list would shift ordinals but not codes.
         */
        private int value;

        SubscribeSource(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 数据源, 惟一标识一个字段是客户端采集的, 还是服务端动态计算算法或REST API 接口上报的
     */
    public enum DataPointSource {
        /**
         * 未知
         */
        UNKNOWN(-1),
        /**
         * 设备上报的数据点
         */
        DEVICE_POST(1),
        /**
         * 第三方 (APP/Server 通过服务端REST API 或调用服务端RPC接口上报的)
         */
        DYNAMIC_CALC(2),
        /**
         * APP 客户端或第三方机器通过设备用户或设备开发者帐号直接调用平台设备SDK 修改的
         */
        APPLICATION_SET(3);
        /**
         * UNKNOWN is -1 rather than 0, unlike SubscribeSource.UNKNOWN, so a code of 0 matches no
         * constant here.
         */
        private int value;

        DataPointSource(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 订阅角色, 主要区别管理员和普通用户的权限
     */
    public enum DeviceSubscribeRole {
        /* 管理员 */
        ADMIN(0),
        /* 普通用户 */
        USER(1);

        /**
         * ADMIN is 0 here but 2 in OwnerType and HomeUserType, so a role code must be read with
         * the enum it came from.
         */
        private int value;

        DeviceSubscribeRole(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 分享状态
     */
    public enum ShareStatus {
        /**
         * Share states travel as lowercase words, while InvitationStatus sends its states as the
         * ints 0 to 4.
         */
        PENDING("pending"),
        ACCEPT("accept"),
        DENY("deny"),
        OVERTIME("overtime"),
        CANCEL("cancel"),
        INVALID("invalid"),
        UNSUBSCRIBED("unsubscribed");

        private String value;

        ShareStatus(String className) {
            this.value = className;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 共享方式
     */
    public enum ShareMode {
        /**
         * ACCOUNT sends "app", not its own name, so name() cannot stand in for getValue.
         */
        ACCOUNT("app"), QR_CODE("qrcode"), EMAIL("email");

        private String value;

        ShareMode(String className) {
            this.value = className;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 点数据类型
     */
    public enum DataPointType {
        /**
         * Codes run 1 to 9 in declaration order; the unsigned types come last at 8 and 9 rather
         * than beside their signed forms.
         */
        BOOLEAN(1), BYTE(2), SHORT(3), INT(4), FLOAT(5), STRING(6), BYTE_ARRAY(7), U_SHORT(8), U_INT(9);

        private int value;

        DataPointType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * invite type
     */
    public enum InvitationType {
        /** 用户id */
        USER_ID(1),

        /** 二维码 */
        QR_CODE(2);

        /**
         * USER_ID is 1 and QR_CODE is 2, while in SubscribeSource QR_CODE is 3.
         */
        private int value;

        InvitationType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * invitation accept status
     */
    public enum InvitationStatus {
        /**
         * pending accept
         */
        PENDING(0),

        /**
         * accepted
         */
        ACCEPT(1),

        /**
         * server side denied
         */
        DENY(2),

        /**
         * overdue
         */
        INVALID(3),

        /**
         * cancelled by inviter
         */
        CANCEL(4);

        /**
         * A Java int field left at its default of 0 matches PENDING.
         */
        private int value;

        InvitationStatus(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Home user type enum
     */
    public enum HomeUserType {
        SUPER_ADMIN(1),
        ADMIN(2),
        USER(3),
        VISITOR(4);

        private int value;

        HomeUserType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * 数据点权限
     */
    public enum DeviceAuthority {
        /**
         * Each code equals its constant's name: R, W or RW.
         */
        R("R"), W("W"), RW("RW");
        private String value;

        DeviceAuthority(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 排序规则
     */
    public enum Sort {
        /**
         * Codes are lowercase, while the constant names are upper case.
         */
        DESC("desc"), ASC("asc");
        private String value;

        Sort(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    public enum OauthVersion {
        /**
         * Versions are sent as dotted strings such as "2.0"; the constant names use underscores
         * because a Java identifier cannot contain a dot.
         */
        V1_0("1.0"), V2_0("2.0");
        private String value;

        OauthVersion(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 用户终端消息的创建者类型
     */
    public enum MessageCreatorType {
        USER(1),
        DEVICE(2);

        private int value;

        MessageCreatorType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * COMPANY is 1 and USER is 2, whereas MessageCreatorType above gives USER the code 1, so a
     * creator code must be decoded with its own enum.
     */
    public enum CreatorType {
        /**
         * 公司
         */
        COMPANY(1),

        /**
         * 用户
         */
        USER(2);

        private int value;

        CreatorType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 通知类型
     */
    public enum NotifyType {
        /* 通知 */
        NOTIFY(1),
        /* 预警 */
        WARNING(2);

        private int value;

        NotifyType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 设备所属用户类型
     */
    public enum OwnerType {
        /* 普通用户 */
        USER(1),
        /* 管理员 */
        ADMIN(2),
        /* 公司号 */
        DEVICE(3);

        /**
         * USER is 1 and ADMIN is 2 here, whereas HomeUserType gives ADMIN 2 after SUPER_ADMIN 1
         * and puts USER at 3.
         */
        private int value;

        OwnerType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 终端消息的类型
     */
    public enum InboxMessageType {
        /**
         * A single constant, NORMAL with code 1; BroadcastMessageType below likewise has only TEXT
         * with code 1.
         */
        NORMAL(1);

        private int value;

        InboxMessageType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 广播消息的类型
     */
    public enum BroadcastMessageType {
        TEXT(1);

        private int value;

        BroadcastMessageType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 广播消息的动作类型
     */
    public enum BroadcastActionType {
        /** 地址 */
        URL(1),

        /** 自定义命令，如"ACTION_VIEW" */
        COMMAND(2);

        private int value;

        BroadcastActionType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 角色
     */
    public enum PluginRole {
        /* 拥有角色*/
        MEMBER(1),
        USER(2),
        DEVICE(3),
        DEALER(4);

        private int value;

        PluginRole(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Granularity codes rise with period length, from HOUR at 1 up to YEAR at 5.
     */
    public enum StatisticFineness {
        /* 小时 */
        HOUR(1),
        /* 天 */
        DAY(2),
        /* 周 */
        WEEK(3),
        /* 月 */
        MONTH(4),
        /* 年*/
        YEAR(5);

        private int value;

        StatisticFineness(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Constant names are lowercase, so name() returns max, min, avg or sum, while getValue returns
     * the int 1 to 4.
     */
    public enum StatisticMode {
        /* 最大值 */
        max(1),
        /* 最小值 */
        min(2),
        /* 平均值 */
        avg(3),
        /* 求和 */
        sum(4);

        private int value;

        StatisticMode(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }
    }

}
