/*
 * Holds the number codes used by gateway features: device roles, trigger condition, comparison,
 * repeat and action kinds, the auto-linkage flag, sub-device search flags and category levels.
 * Codes are compared only by value, so separate groups reuse the same small numbers; the repeat
 * types and device types both start at 0.
 */
package cn.aldevia.sdk.core.constant;

public class GatewayConstant {

    public static final String KEY_ATTATCHED_GATEWAY_DEVTAG = "a";

    //网关相关错误码类型
    public static final byte ERROR_CODE_TYPE_GATEWAY = 6;

    public static final int DEVICE_TYPE_SINGLE_UNIT_DEVICE = 0;
    public static final int DEVICE_TYPE_GATEWAY_DEVICE = 1;
    public static final int DEVICE_TYPE_SUB_DEVICE = 2;

    /**策略条件类型*/
    int TRIGGER_CONDITION_TYPE_UNKNOWN = 0;
    int TRIGGER_CONDITION_TYPE_DELAY = 1;
    int TRIGGER_CONDITION_TYPE_REPEAT = 2;
    int TRIGGER_CONDITION_TYPE_DELAY_RANGE = 3;
    int TRIGGER_CONDITION_TYPE_LINKAGE = 4;
    int TRIGGER_CONDITION_TYPE_DATE = 5;
    int TRIGGER_CONDITION_TYPE_DATE_RANGE = 6;
    int TRIGGER_CONDITION_TYPE_DELAY_TRIGGER = 7;//延时触发器

    /***策略条件比较类型**/
    public static final byte TRIGGER_CONDITION_COMPARE_METHOD_GREATER_THAN = 0X00;
    public static final byte TRIGGER_CONDITION_COMPARE_METHOD_GREATER_EQUAL = 0X01;
    public static final byte TRIGGER_CONDITION_COMPARE_METHOD_LESS_THAN = 0X02;
    public static final byte TRIGGER_CONDITION_COMPARE_METHOD_LESS_EQUAL = 0X03;
    public static final byte TRIGGER_CONDITION_COMPARE_METHOD_EQUAL = 0X04;
    public static final byte TRIGGER_CONDITION_COMPARE_METHOD_NOT_EQUAL = 0X05;
    public static final byte TRIGGER_CONDITION_COMPARE_METHOD_IN_RANGE = 0X06;

    /**策略重复类型**/
    public static final int TRIGGER_CONDITION_REPEAT_TYPE_PER_HOUR = 0;
    public static final int TRIGGER_CONDITION_REPEAT_TYPE_PER_DAY = 1;
    public static final int TRIGGER_CONDITION_REPEAT_TYPE_PER_WEEK = 2;
    public static final int TRIGGER_CONDITION_REPEAT_TYPE_PER_MONTH = 3;
    public static final int TRIGGER_CONDITION_REPEAT_TYPE_PER_YEAR = 4;


    int TRIGGER_ACTION_TYPE_DATAPOINT = 1;
    int TRIGGER_ACTION_TYPE_CATEGORY = 2;
    int TRIGGER_ACTION_TYPE_LINKAGE = 3;

    /**策略是否自动触发：0-否，1-是*/
    public static final byte TRIGGER_TYPE_NO_LINKAGE = 0;
    public static final byte TRIGGER_TYPE_AUTO_LINKAGE = 1;


    /**
     * 搜索子设备标记位
     * */
    public static final byte FLAG_SEARCH_SUB_DEVICE_RETURN_WITH_SEND = 0;//返回上报
    public static final byte FLAG_SEARCH_SUB_DEVICE_ONLY_RETURN = 1;//仅返回
    public static final byte FLAG_SEARCH_SUB_DEVICE_ONLY_SEND = 2;//仅上报
    public static final byte FLAG_SEARCH_SUB_DEVICE_CANCEL_SEND = 3;//取消上报
    public static final byte FLAG_SEARCH_SUB_DEVICE_RETURN_WITH_CANCEL_SEND = 4;//返回并取消上报

    /**
     * The category levels are home (1), room (2) and zone (3), and 0 marks a category whose type
     * is not set.
     */
    public static final int CATEGORY_TYPE_UNKNOWN = 0;
    public static final int CATEGORY_TYPE_HOME = 1;
    public static final int CATEGORY_TYPE_ROOM = 2;
    public static final int CATEGORY_TYPE_ZONE = 3;
}
