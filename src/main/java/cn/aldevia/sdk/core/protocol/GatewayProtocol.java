/*
 * Collects the gateway protocol's fixed vocabulary as compile-time constants: short packet type
 * codes, topic templates for the cloud link and the local session link, and int topic ids with a
 * subscription count. Most operations come as a request code and a result code defined as request
 * + 1, so each result follows its request when that number changes. Topic strings carry a braced
 * {device_id} or {session_id} token that a caller must substitute to get a concrete topic. Many
 * distinct operations share one template, so the topic string alone never identifies the operation
 * a message carries.
 */
package cn.aldevia.sdk.core.protocol;

/**
 * Holds only public static final fields and no methods. Primitive and String constants set from
 * constant expressions are inlined into the classes that read them, so any changed value here
 * takes effect only after those readers are recompiled.
 */
public class GatewayProtocol {

	/**
	 * Search request is 18 and its result 19; from here through 31 each request sits on an even
	 * code and its result on the next odd one.
	 */
	public static final short PACKET_TYPE_GATEWAY_DEVICE_SEARCH                            = 18;
	/**
	 * Derived rather than written out, so 18 + 1 gives 19 and moving the request code moves the
	 * result with it.
	 */
	public static final short PACKET_TYPE_GATEWAY_DEVICE_SEARCH_RESULT                      = PACKET_TYPE_GATEWAY_DEVICE_SEARCH + 1;

	/**
	 * Pair request 20 with result 21, directly after the search result's 19, leaving no gap.
	 */
	public static final short PACKET_TYPE_GATEWAY_DEVICE_PAIR                              = 20;
	public static final short PACKET_TYPE_GATEWAY_DEVICE_PAIR_RESULT                       = PACKET_TYPE_GATEWAY_DEVICE_PAIR + 1;

	/**
	 * Handshake request 22, result 23.
	 */
	public static final short PACKET_TYPE_GATEWAY_DEVICE_HANDSHAKE                         = 22;
	public static final short PACKET_TYPE_GATEWAY_DEVICE_HANDSHAKE_RESULT                  = PACKET_TYPE_GATEWAY_DEVICE_HANDSHAKE + 1;

	/**
	 * Unpair request 24, result 25.
	 */
	public static final short PACKET_TYPE_GATEWAY_DEVICE_UNPAIR                            = 24;
	public static final short PACKET_TYPE_GATEWAY_DEVICE_UNPAIR_RESULT                     = PACKET_TYPE_GATEWAY_DEVICE_UNPAIR + 1;

	/**
	 * Attribute get request 26, result 27.
	 */
	public static final short PACKET_TYPE_GATEWAY_ATTRIBUTE_GET                            = 26;
	public static final short PACKET_TYPE_GATEWAY_ATTRIBUTE_GET_RESULT                     = PACKET_TYPE_GATEWAY_ATTRIBUTE_GET + 1;

	/**
	 * Attribute set request 28, result 29.
	 */
	public static final short PACKET_TYPE_GATEWAY_ATTRIBUTE_SET                            = 28;
	public static final short PACKET_TYPE_GATEWAY_ATTRIBUTE_SET_RESULT                     = PACKET_TYPE_GATEWAY_ATTRIBUTE_SET + 1;

	/**
	 * Status get request 30, result 31, the last pair that starts on an even code.
	 */
	public static final short PACKET_TYPE_GATEWAY_STATUS_GET                               = 30;
	public static final short PACKET_TYPE_GATEWAY_STATUS_GET_RESULT                        = PACKET_TYPE_GATEWAY_STATUS_GET + 1;

	/**
	 * Event code 32 has no + 1 result partner; the devices query below takes 33 directly.
	 */
	public static final short PACKET_TYPE_GATEWAY_EVENT                                    = 32;
	/**
	 * Derived as one below the gateway event, so it evaluates to 31 and shifts whenever the event
	 * code does.
	 */
	public static final short PACKET_TYPE_CLOUD_GATEWAY_EVENT                              = PACKET_TYPE_GATEWAY_EVENT - 1;

	/**
	 * Devices get 33 with result 34; this pair starts on an odd code because 32 is already the
	 * event.
	 */
	public static final short PACKET_TYPE_GATEWAY_DEVICES_GET                              = 33;
	public static final short PACKET_TYPE_GATEWAY_DEVICES_GET_RESULT                       = PACKET_TYPE_GATEWAY_DEVICES_GET + 1;

	/**
	 * Ticket variant of the devices query: request 35, result 36.
	 */
	public static final short PACKET_TYPE_GATEWAY_DEVICES_TICKET_GET                       = 35;
	public static final short PACKET_TYPE_GATEWAY_DEVICES_TICKET_GET_RESULT                = PACKET_TYPE_GATEWAY_DEVICES_TICKET_GET + 1;

	// 用户触发对设备的控制行为，不能发给云端，只上报事件。相对应PACKET_TYPE_GATEWAY_CLOUD_PASSTHROUGH_DEVICE_REQUEST
	public static final short PACKET_TYPE_GATEWAY_CLOUD_PASSTHROUGH_RESPONSE               = 28;

	// 云端下发gateway模组的控制请求
	public static final short PACKET_TYPE_GATEWAY_CLOUD_PASSTHROUGH_MODULE_REQUEST         = PACKET_TYPE_GATEWAY_CLOUD_PASSTHROUGH_RESPONSE - 1;

	// 云端下发设备的控制请求
	public static final short PACKET_TYPE_GATEWAY_CLOUD_PASSTHROUGH_DEVICE_REQUEST         = PACKET_TYPE_GATEWAY_CLOUD_PASSTHROUGH_RESPONSE - 2;


	/**
	 * Category add 53 with result 54. The category codes span 53 to 70 but are not declared in
	 * numeric order.
	 */
	public static final short PACKET_TYPE_GATEWAY_CATEGORY_ADD                             = 53;
	public static final short PACKET_TYPE_GATEWAY_CATEGORY_ADD_RESULT                      = PACKET_TYPE_GATEWAY_CATEGORY_ADD + 1;

	/**
	 * Category remove 55, result 56.
	 */
	public static final short PACKET_TYPE_GATEWAY_CATEGORY_REMOVE                          = 55;
	public static final short PACKET_TYPE_GATEWAY_CATEGORY_REMOVE_RESULT                   = PACKET_TYPE_GATEWAY_CATEGORY_REMOVE + 1;

	/**
	 * Category update is 59 (result 60), while get, declared after it, is 57 (result 58), so in
	 * numeric order the pairs run add, remove, get, update.
	 */
	public static final short PACKET_TYPE_GATEWAY_CATEGORY_UPDATE                          = 59;
	public static final short PACKET_TYPE_GATEWAY_CATEGORY_UPDATE_RESULT                   = PACKET_TYPE_GATEWAY_CATEGORY_UPDATE + 1;

	public static final short PACKET_TYPE_GATEWAY_CATEGORY_GET                             = 57;
	public static final short PACKET_TYPE_GATEWAY_CATEGORY_GET_RESULT                      = PACKET_TYPE_GATEWAY_CATEGORY_GET + 1;

	/**
	 * Category device add 63 with result 64; codes 61 and 62 are not given to any constant in this
	 * class.
	 */
	public static final short PACKET_TYPE_GATEWAY_CATEGORY_DEVICE_ADD                      = 63;
	public static final short PACKET_TYPE_GATEWAY_CATEGORY_DEVICE_ADD_RESULT               = PACKET_TYPE_GATEWAY_CATEGORY_DEVICE_ADD + 1;

	/**
	 * Category device remove 65, result 66.
	 */
	public static final short PACKET_TYPE_GATEWAY_CATEGORY_DEVICE_REMOVE                   = 65;
	public static final short PACKET_TYPE_GATEWAY_CATEGORY_DEVICE_REMOVE_RESULT            = PACKET_TYPE_GATEWAY_CATEGORY_DEVICE_REMOVE + 1;

	/**
	 * Category device get 67, result 68.
	 */
	public static final short PACKET_TYPE_GATEWAY_CATEGORY_DEVICE_GET                      = 67;
	public static final short PACKET_TYPE_GATEWAY_CATEGORY_DEVICE_GET_RESULT               = PACKET_TYPE_GATEWAY_CATEGORY_DEVICE_GET + 1;

	/**
	 * Datapoint set 69 with result 70, the highest category code.
	 */
	public static final short PACKET_TYPE_GATEWAY_CATEGORY_DATAPOINT_SET                   = 69;
	public static final short PACKET_TYPE_GATEWAY_CATEGORY_DATAPOINT_SET_RESULT            = PACKET_TYPE_GATEWAY_CATEGORY_DATAPOINT_SET + 1;


	/**
	 * Pass-through started on the gateway side uses 102 with result 103.
	 */
	public static final short PACKET_TYPE_GATEWAY_PASS_THROUGH_FROM_GATEWAY                = 102;
	public static final short PACKET_TYPE_GATEWAY_PASS_THROUGH_FROM_GATEWAY_RESULT         = PACKET_TYPE_GATEWAY_PASS_THROUGH_FROM_GATEWAY + 1;

	/**
	 * Pass-through started on the SDK side uses 104 with result 105; 106 and 107 are not given to
	 * any constant before set time.
	 */
	public static final short PACKET_TYPE_GATEWAY_PASS_THROUGH_FROM_SDK                    = 104;
	public static final short PACKET_TYPE_GATEWAY_PASS_THROUGH_FROM_SDK_RESULT             = PACKET_TYPE_GATEWAY_PASS_THROUGH_FROM_SDK + 1;

	/**
	 * Set time 108 with result 109, the highest packet type code in this class.
	 */
	public static final short PACKET_TYPE_GATEWAY_SET_TIME                                 = 108;
	public static final short PACKET_TYPE_GATEWAY_SET_TIME_RESULT                          = PACKET_TYPE_GATEWAY_SET_TIME + 1;


	/**
	 * Trigger get is declared first but numbered 89 (result 90); add, remove and update come
	 * before it numerically at 83, 85 and 87.
	 */
	public static final short PACKET_TYPE_GATEWAY_TRIGGER_GET                              = 89;
	public static final short PACKET_TYPE_GATEWAY_TRIGGER_GET_RESULT                       = PACKET_TYPE_GATEWAY_TRIGGER_GET + 1;

	/**
	 * Trigger add 83, result 84, the lowest trigger code.
	 */
	public static final short PACKET_TYPE_GATEWAY_TRIGGER_ADD                              = 83;
	public static final short PACKET_TYPE_GATEWAY_TRIGGER_ADD_RESULT                       = PACKET_TYPE_GATEWAY_TRIGGER_ADD + 1;

	/**
	 * Trigger remove 85, result 86.
	 */
	public static final short PACKET_TYPE_GATEWAY_TRIGGER_REMOVE                           = 85;
	public static final short PACKET_TYPE_GATEWAY_TRIGGER_REMOVE_RESULT                    = PACKET_TYPE_GATEWAY_TRIGGER_REMOVE + 1;

	/**
	 * Trigger update 87, result 88.
	 */
	public static final short PACKET_TYPE_GATEWAY_TRIGGER_UPDATE                           = 87;
	public static final short PACKET_TYPE_GATEWAY_TRIGGER_UPDATE_RESULT                    = PACKET_TYPE_GATEWAY_TRIGGER_UPDATE + 1;

	/**
	 * Execute 91 with result 92 follows get's 89 and 90, closing a continuous run of
	 * single-trigger codes from 83 to 92.
	 */
	public static final short PACKET_TYPE_GATEWAY_TRIGGER_EXECUTE                          = 91;
	public static final short PACKET_TYPE_GATEWAY_TRIGGER_EXECUTE_RESULT                   = PACKET_TYPE_GATEWAY_TRIGGER_EXECUTE + 1;

	/**
	 * List-trigger variants continue that run: add is 93 with result 94.
	 */
	public static final short PACKET_TYPE_GATEWAY_TRIGGER_ADD_LIST_TRIGGER                 = 93;
	public static final short PACKET_TYPE_GATEWAY_TRIGGER_ADD_LIST_TRIGGER_RESULT          = PACKET_TYPE_GATEWAY_TRIGGER_ADD_LIST_TRIGGER + 1;

	/**
	 * List-trigger delete 95, result 96.
	 */
	public static final short PACKET_TYPE_GATEWAY_TRIGGER_DELETE_LIST_TRIGGER              = 95;
	public static final short PACKET_TYPE_GATEWAY_TRIGGER_DELETE_LIST_TRIGGER_RESULT       = PACKET_TYPE_GATEWAY_TRIGGER_DELETE_LIST_TRIGGER + 1;

	/**
	 * List-trigger update 97 with result 98, the end of the trigger range.
	 */
	public static final short PACKET_TYPE_GATEWAY_TRIGGER_UPDATE_LIST_TRIGGER              = 97;
	public static final short PACKET_TYPE_GATEWAY_TRIGGER_UPDATE_LIST_TRIGGER_RESULT       = PACKET_TYPE_GATEWAY_TRIGGER_UPDATE_LIST_TRIGGER + 1;

	//####################################################################
	/* 云到设备topic */
	//####################################################################
	/**
	 * 设备上报事件
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_DEVICE_EVENT = "$v/{device_id}";
	/**
	 * 设备请求获取云端的当前时间
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_SET_TIME = "$r/{device_id}";
	/**
	 * Every cloud operation in this block that has a result answers on "$s/{device_id}", and every
	 * request in it goes out on "$r/{device_id}".
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_SET_TIME_RESULT = "$s/{device_id}";

	/**
	 * 设备报告状态并请求更新trigger
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_TRIGGER_GET = "$r/{device_id}";
	/**
	 * The same strings as the time request and result above. Since this many operations share
	 * "$r/{device_id}" and "$s/{device_id}", code routing these messages cannot pick the operation
	 * from the topic and must use something carried in the message itself.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_TRIGGER_GET_RESULT = "$s/{device_id}";
	/**
	 * 设备请求增加trigger
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_TRIGGER_ADD = "$r/{device_id}";
	/**
	 * Each trigger constant is its own field; editing this literal changes only trigger add, not
	 * the siblings that hold an equal string.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_TRIGGER_ADD_RESULT = "$s/{device_id}";
	/**
	 * 设备请求移除trigger
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_TRIGGER_REMOVE = "$r/{device_id}";
	/**
	 * Trigger remove reuses the shared request and result templates.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_TRIGGER_REMOVE_RESULT = "$s/{device_id}";
	/**
	 * 设备请求更新trigger
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_TRIGGER_UPDATE = "$r/{device_id}";
	/**
	 * Trigger update reuses the shared request and result templates.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_TRIGGER_UPDATE_RESULT = "$s/{device_id}";
	/**
	 * 设备请求执行trigger
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_TRIGGER_EXECUTE = "$r/{device_id}";
	/**
	 * Trigger execute reuses the same pair, as do all the category operations that follow.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_TRIGGER_EXECUTE_RESULT = "$s/{device_id}";

	/**
	 * 设备请求分类
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_CATEGORY_GET = "$r/{device_id}";
	/**
	 * Category operations on the cloud link share the trigger block's request and result
	 * templates, so category and trigger traffic travel on identical topics.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_CATEGORY_GET_RESULT = "$s/{device_id}";
	/**
	 * 增加分类
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_CATEGORY_ADD = "$r/{device_id}";
	/**
	 * Category add uses the shared templates.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_CATEGORY_ADD_RESULT = "$s/{device_id}";
	/**
	 * 移除分类
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_CATEGORY_REMOVE = "$r/{device_id}";
	/**
	 * Category remove uses the shared templates.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_CATEGORY_REMOVE_RESULT = "$s/{device_id}";
	/**
	 * 更新分类
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_CATEGORY_UPDATE = "$r/{device_id}";
	/**
	 * Category update uses the shared templates.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_CATEGORY_UPDATE_RESULT = "$s/{device_id}";
	/**
	 * 增加设备
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_CATEGORY_DEVICE_ADD = "$r/{device_id}";
	/**
	 * Category device add and remove use the same two templates as category-level changes, so a
	 * change to device membership and a change to the category itself cannot be told apart by
	 * topic.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_CATEGORY_DEVICE_ADD_RESULT = "$s/{device_id}";
	/**
	 * 移除设备
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_CATEGORY_DEVICE_REMOVE = "$r/{device_id}";
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_CATEGORY_DEVICE_REMOVE_RESULT = "$s/{device_id}";

	/**
	 * 更新分类的datapoint
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_CATEGORY_DATAPOINT_SET = "$r/{device_id}";
	/**
	 * Datapoint set on a category uses the same request and result pair.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_CATEGORY_DATAPOINT_SET_RESULT = "$s/{device_id}";
	/**
	 * 获取分类中的设备
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_CATEGORY_DEVICE_GET = "$r/{device_id}";
	/**
	 * Category device lookup uses the same request and result pair, the last cloud operation on
	 * "$r/{device_id}".
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_CATEGORY_DEVICE_GET_RESULT = "$s/{device_id}";

	//####################################################################
	/* 设备到云topic */
	//####################################################################
	/**
	 * 请求家庭云端配对状态，和子设备列表的device_id
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_DEVICES_GET = "$q/{device_id}";
	/**
	 * Requests in this block go on "$q/{device_id}" instead of "$r/{device_id}", yet results still
	 * come back on "$s/{device_id}", the result template of the block above.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_DEVICES_GET_RESULT = "$s/{device_id}";

	/**
	 * 请求家庭云端配对状态，和子设备列表的device_id，和ticket
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_DEVICES_TICKET_GET = "$q/{device_id}";
	/**
	 * The ticket variant uses exactly the same request and result strings as the plain devices
	 * query.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_DEVICES_TICKET_GET_RESULT = "$s/{device_id}";

	/**
	 * 查询子设备属性
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_DEVICE_ATTRIBUTE_GET = "$q/{device_id}";
	/**
	 * Attribute get uses the "$q" request and "$s" result pair.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_DEVICE_ATTRIBUTE_GET_RESULT = "$s/{device_id}";

	/**
	 * 设置子设备的一个或多个属性
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_DEVICE_ATTRIBUTE_SET = "$q/{device_id}";
	/**
	 * Attribute set uses the "$q" request and "$s" result pair.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_DEVICE_ATTRIBUTE_SET_RESULT = "$s/{device_id}";

	/**
	 * 获取子设备状态
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_DEVICE_STATUS_GET = "$q/{device_id}";
	/**
	 * Status get uses the "$q" request and "$s" result pair.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_DEVICE_STATUS_GET_RESULT = "$s/{device_id}";

	/**
	 * 查询子设备列表
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_DEVICE_SEARCH = "$q/{device_id}";
	/**
	 * Search uses the "$q" request and "$s" result pair.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_DEVICE_SEARCH_RESULT = "$s/{device_id}";

	/**
	 * 配对子设备
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_DEVICE_PAIR = "$q/{device_id}";
	/**
	 * Pair uses the "$q" request and "$s" result pair.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_DEVICE_PAIR_RESULT = "$s/{device_id}";

	/**
	 * 解绑子设备
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_DEVICE_UNPAIR = "$q/{device_id}";
	/**
	 * Unpair uses the "$q" request and "$s" result pair.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_DEVICE_UNPAIR_RESULT = "$s/{device_id}";

	/**
	 * gateway 与 子设备通信握手
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_DEVICE_HANDSHAKE = "$q/{device_id}";
	/**
	 * Handshake completes the "$q" block; every request in it shares "$q/{device_id}" and every
	 * result shares "$s/{device_id}".
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_DEVICE_HANDSHAKE_RESULT = "$s/{device_id}";

	/**
	 * 请求控制gateway模组，控制结果上报gateway事件
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_PASSTHROUGH_MODULE_REQUEST = "$r/{device_id}";

	/**
	 * 请求控制gateway的子设备，控制结果上报子设备事件
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_PASSTHROUGH_DEVICE_REQUEST = "$q/{device_id}";

	/**
	 * 用户触发了对设备的控制，设备不执行任何控制操作，只上报事件
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_PASSTHROUGH_RESPONSE = "$s/{device_id}";

	/**
	 * 设备上报事件
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_EVENT = "$xlink/gateway/session/{device_id}/event";
	/**
	 * gateway模组透传
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_PASS_THROUGH = "$xlink/gateway/{device_id}/module";
	/**
	 * This result template puts a "session" segment before the device id, which the pass-through
	 * request template above lacks, so request and result differ in shape and not only in their
	 * last segment; the cloud event template shares that "session" segment.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CLOUD_PASS_THROUGH_RESULT = "$xlink/gateway/session/{device_id}/result";

	//####################################################################
	/* session设备协议区域TOPIC */
	//####################################################################
	public static final int TOPIC_ID_SESSION_DEVICE_GATEWAY_MODULE_INCREMENT         = 12;
	/**
	 * Subdevice topic id 13 sits between the module id 12 and the result id 14.
	 */
	public static final int TOPIC_ID_SESSION_DEVICE_GATEWAY_SUBDEVICE                = 13;
	public static final int TOPIC_ID_SESSION_DEVICE_GATEWAY_RESULT_INCREMENT         = 14;
	/**
	 * The count, 15, is one more than the largest id here, 14; an array sized by it has indices 0
	 * to 14, which covers each id in this block.
	 */
	public static final int TOPIC_COUNT_SESSION_SUBSCRIBED                           = 15;

	/**
	 * gateway事件topic
	 */
	public static final String PACKET_GATEWAY_TOPIC_DEVICE_EVENT = "$xlink/gateway/{session_id}/event";

	// 设置时间
	public static final String PACKET_GATEWAY_TOPIC_SET_TIME = "$xlink/gateway/{session_id}/module";
	/**
	 * Local set time pairs the module request template with the session result template, whereas
	 * cloud set time uses "$r/{device_id}" and "$s/{device_id}".
	 */
	public static final String PACKET_GATEWAY_TOPIC_SET_TIME_RESULT = "$xlink/gateway/session/{session_id}/result";


	// topic for trigger
	/**
	 * 获取触发规则
	 */
	public static final String PACKET_GATEWAY_TOPIC_TRIGGER_GET = "$xlink/gateway/{session_id}/module";
	/**
	 * Each local trigger and category operation sends on ".../{session_id}/module" and receives
	 * results on ".../session/{session_id}/result". The result path puts "session" before the id,
	 * while the local event template does not.
	 */
	public static final String PACKET_GATEWAY_TOPIC_TRIGGER_GET_RESULT = "$xlink/gateway/session/{session_id}/result";

	/**
	 * 增加触发规则
	 */
	public static final String PACKET_GATEWAY_TOPIC_TRIGGER_ADD = "$xlink/gateway/{session_id}/module";
	/**
	 * Trigger add shares the module request and session result templates.
	 */
	public static final String PACKET_GATEWAY_TOPIC_TRIGGER_ADD_RESULT = "$xlink/gateway/session/{session_id}/result";

	/**
	 * 移除触发规则
	 */
	public static final String PACKET_GATEWAY_TOPIC_TRIGGER_REMOVE = "$xlink/gateway/{session_id}/module";
	/**
	 * Trigger remove shares the module request and session result templates.
	 */
	public static final String PACKET_GATEWAY_TOPIC_TRIGGER_REMOVE_RESULT = "$xlink/gateway/session/{session_id}/result";

	/**
	 * 更新触发规则
	 */
	public static final String PACKET_GATEWAY_TOPIC_TRIGGER_UPDATE = "$xlink/gateway/{session_id}/module";
	/**
	 * Trigger update shares the module request and session result templates.
	 */
	public static final String PACKET_GATEWAY_TOPIC_TRIGGER_UPDATE_RESULT = "$xlink/gateway/session/{session_id}/result";

	/**
	 * 增加条件触发规则
	 */
	public static final String PACKET_GATEWAY_TOPIC_TRIGGER_ADD_LIST_TRIGGER = "$xlink/gateway/{session_id}/module";
	/**
	 * List-trigger add shares the module request and session result templates.
	 */
	public static final String PACKET_GATEWAY_TOPIC_TRIGGER_ADD_LIST_TRIGGER_RESULT = "$xlink/gateway/session/{session_id}/result";

	/**
	 * 更新条件触发规则
	 */
	public static final String PACKET_GATEWAY_TOPIC_TRIGGER_UPDATE_LIST_TRIGGER = "$xlink/gateway/{session_id}/module";
	/**
	 * List-trigger update result, spelled UPDAET in its name, holds the same session result string
	 * as every other local result.
	 */
	public static final String PACKET_GATEWAY_TOPIC_TRIGGER_UPDAET_LIST_TRIGGER_RESULT = "$xlink/gateway/session/{session_id}/result";

	/**
	 * 删除条件触发规则
	 */
	public static final String PACKET_GATEWAY_TOPIC_TRIGGER_DELETE_LIST_TRIGGER = "$xlink/gateway/{session_id}/module";
	/**
	 * List-trigger delete shares the module request and session result templates.
	 */
	public static final String PACKET_GATEWAY_TOPIC_TRIGGER_DELETE_LIST_TRIGGER_RESULT = "$xlink/gateway/session/{session_id}/result";

	/**
	 * 执行触发规则
	 */
	public static final String PACKET_GATEWAY_TOPIC_TRIGGER_EXECUTE = "$xlink/gateway/{session_id}/module";
	/**
	 * Trigger execute shares the module request and session result templates.
	 */
	public static final String PACKET_GATEWAY_TOPIC_TRIGGER_EXECUTE_RESULT = "$xlink/gateway/session/{session_id}/result";

	/**
	 * 增加分类
	 */
	public static final String PACKET_GATEWAY_TOPIC_CATEGORY_ADD = "$xlink/gateway/{session_id}/module";
	/**
	 * Category add on the local link uses the same module and result templates as the trigger
	 * operations.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CATEGORY_ADD_RESULT = "$xlink/gateway/session/{session_id}/result";
	/**
	 * 移除分类
	 */
	public static final String PACKET_GATEWAY_TOPIC_CATEGORY_REMOVE = "$xlink/gateway/{session_id}/module";
	/**
	 * Category remove uses the module and result templates.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CATEGORY_REMOVE_RESULT = "$xlink/gateway/session/{session_id}/result";
	/**
	 * 更新分类
	 */
	public static final String PACKET_GATEWAY_TOPIC_CATEGORY_UPDATE = "$xlink/gateway/{session_id}/module";
	/**
	 * Category update uses the module and result templates.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CATEGORY_UPDATE_RESULT = "$xlink/gateway/session/{session_id}/result";
	/**
	 * 获取分类列表
	 */
	public static final String PACKET_GATEWAY_TOPIC_CATEGORY_GET = "$xlink/gateway/{session_id}/module";
	/**
	 * Category list retrieval uses the module and result templates.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CATEGORY_GET_RESULT = "$xlink/gateway/session/{session_id}/result";
	/**
	 * 增加设备
	 */
	public static final String PACKET_GATEWAY_TOPIC_CATEGORY_DEVICE_ADD = "$xlink/gateway/{session_id}/module";
	/**
	 * Category device add uses the module and result templates.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CATEGORY_DEVICE_ADD_RESULT = "$xlink/gateway/session/{session_id}/result";
	/**
	 * 移除设备
	 */
	public static final String PACKET_GATEWAY_TOPIC_CATEGORY_DEVICE_REMOVE = "$xlink/gateway/{session_id}/module";
	/**
	 * Category device remove uses the module and result templates.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CATEGORY_DEVICE_REMOVE_RESULT = "$xlink/gateway/session/{session_id}/result";

	/**
	 * 更新分类的datapoint
	 */
	public static final String PACKET_GATEWAY_TOPIC_CATEGORY_DATAPOINT_SET = "$xlink/gateway/{session_id}/module";
	/**
	 * Category datapoint set uses the module and result templates.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CATEGORY_DATAPOINT_SET_RESULT = "$xlink/gateway/session/{session_id}/result";
	/**
	 * 获取分类中的设备
	 */
	public static final String PACKET_GATEWAY_TOPIC_CATEGORY_DEVICE_GET = "$xlink/gateway/{session_id}/module";
	/**
	 * Category device lookup is the last local operation on the module request template before the
	 * subdevice group.
	 */
	public static final String PACKET_GATEWAY_TOPIC_CATEGORY_DEVICE_GET_RESULT = "$xlink/gateway/session/{session_id}/result";

	/**
	 * 子设备列表
	 */
	public static final String PACKET_GATEWAY_TOPIC_DEVICES_GET = "$xlink/gateway/{session_id}/subdevice";
	/**
	 * From here the request template switches to the "/subdevice" segment, but results keep the
	 * one "/result" template used by module operations, so a result topic alone does not show
	 * whether it answers a module or a subdevice request.
	 */
	public static final String PACKET_GATEWAY_TOPIC_DEVICES_GET_RESULT = "$xlink/gateway/session/{session_id}/result";

	/**
	 * 子设备ticket列表
	 */
	public static final String PACKET_GATEWAY_TOPIC_DEVICES_TICKET_GET = "$xlink/gateway/{session_id}/subdevice";
	/**
	 * The ticket list uses the same subdevice request and result strings as the plain device list.
	 */
	public static final String PACKET_GATEWAY_TOPIC_DEVICES_TICKET_GET_RESULT = "$xlink/gateway/session/{session_id}/result";

	/**
	 * 子设备属性获取
	 */
	public static final String PACKET_GATEWAY_TOPIC_DEVICE_ATTRIBUTE_GET = "$xlink/gateway/{session_id}/subdevice";
	/**
	 * Attribute get uses the subdevice request template.
	 */
	public static final String PACKET_GATEWAY_TOPIC_DEVICE_ATTRIBUTE_GET_RESULT = "$xlink/gateway/session/{session_id}/result";

	/**
	 * 子设备属性设置
	 */
	public static final String PACKET_GATEWAY_TOPIC_DEVICE_ATTRIBUTE_SET = "$xlink/gateway/{session_id}/subdevice";
	/**
	 * Attribute set uses the subdevice request template.
	 */
	public static final String PACKET_GATEWAY_TOPIC_DEVICE_ATTRIBUTE_SET_RESULT = "$xlink/gateway/session/{session_id}/result";

	/**
	 * 子设备搜索
	 */
	public static final String PACKET_GATEWAY_TOPIC_DEVICE_SEARCH = "$xlink/gateway/{session_id}/subdevice";
	/**
	 * Search uses the subdevice request template.
	 */
	public static final String PACKET_GATEWAY_TOPIC_DEVICE_SEARCH_RESULT = "$xlink/gateway/session/{session_id}/result";

	/**
	 * 子设备配对
	 */
	public static final String PACKET_GATEWAY_TOPIC_DEVICE_PAIR = "$xlink/gateway/{session_id}/subdevice";
	/**
	 * Pair uses the subdevice request template.
	 */
	public static final String PACKET_GATEWAY_TOPIC_DEVICE_PAIR_RESULT = "$xlink/gateway/session/{session_id}/result";

	/**
	 * 子设备解绑
	 */
	public static final String PACKET_GATEWAY_TOPIC_DEVICE_UNPAIR = "$xlink/gateway/{session_id}/subdevice";
	/**
	 * Unpair uses the subdevice request template.
	 */
	public static final String PACKET_GATEWAY_TOPIC_DEVICE_UNPAIR_RESULT = "$xlink/gateway/session/{session_id}/result";

	/**
	 * 子设备状态获取
	 */
	public static final String PACKET_GATEWAY_TOPIC_DEVICE_STATUS_GET = "$xlink/gateway/{session_id}/subdevice";
	/**
	 * Status get uses the subdevice request template.
	 */
	public static final String PACKET_GATEWAY_TOPIC_DEVICE_STATUS_GET_RESULT = "$xlink/gateway/session/{session_id}/result";

	/**
	 * 子设备与gateway握手
	 */
	public static final String PACKET_GATEWAY_TOPIC_DEVICE_HANDSHAKE = "$xlink/gateway/{session_id}/subdevice";
	/**
	 * Handshake is the last operation on the subdevice request template.
	 */
	public static final String PACKET_GATEWAY_TOPIC_DEVICE_HANDSHAKE_RESULT = "$xlink/gateway/session/{session_id}/result";

	/**
	 * gateway模组透传
	 */
	public static final String PACKET_GATEWAY_TOPIC_LOCAL_PASS_THROUGH = "$xlink/gateway/{session_id}/module";
	/**
	 * Local pass-through goes back to the module request template. Its result template is the one
	 * shared by every local operation in this class.
	 */
	public static final String PACKET_GATEWAY_TOPIC_LOCAL_PASS_THROUGH_RESULT = "$xlink/gateway/session/{session_id}/result";
}
